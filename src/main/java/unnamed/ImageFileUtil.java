/*
 * File helpers for images. One wraps a URL in an image-proxy query. The other copies a file or an
 * app asset to a destination path, and does nothing when the destination already exists.
 */
package unnamed;

import com.jalrelia.yidian.HipuApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageFileUtil
{

	public static String buildImageProxyUrl(String url)
	{
		String imageProxyUrl = "http://img.media.example/image.php?";
		imageProxyUrl += ("url=" + url);
		return imageProxyUrl;
	}

	public static void copyToFile(String sourcePath, String dstPath)
	{
		File dstFile = new File(dstPath);
		boolean exists = dstFile.exists();
		// An existing destination is never overwritten; the method returns without opening the
		// source.
		if (!exists)
		{
			InputStream inStream = null;
			FileOutputStream dstOutputStream = null;
			try
			{
				dstFile.createNewFile();

				dstOutputStream = new FileOutputStream(dstPath);
				int byteReads;
				byte[] buffer = new byte[4960];

				String assertPrefix = "file:///android_asset/";

				if (sourcePath.startsWith(assertPrefix))
				{
					String name = sourcePath.substring(assertPrefix.length());
					inStream = HipuApplication.getInstance()
							.getApplicationContext().getResources().getAssets()
							.open(name);
				}
				else
					inStream = new FileInputStream(sourcePath);

				if (inStream != null)
				{
					// Copies in chunks of up to the buffer size until read reports the end of the
					// stream.
					while ((byteReads = inStream.read(buffer)) > 0)
					{
						dstOutputStream.write(buffer, 0, byteReads);
					}

					dstOutputStream.flush();
					dstOutputStream.close();

					inStream.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// On an I/O failure both streams are closed and the partly written destination is
				// deleted, so a later call tries the copy again.
				closeQuietly(dstOutputStream);
				closeQuietly(inStream);
				dstFile.delete();
			}
		}
	}

	private static void closeQuietly(Closeable c)
	{
		if (c == null)
			return;
		try
		{
			c.close();
		}
		catch (IOException ignored)
		{
		}
	}
}
