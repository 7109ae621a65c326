/*
 * Hashes strings to hex text, as a CRC32 checksum or an MD5 digest, both computed over the
 * string's bytes in the platform default charset.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class HashUtil
{
	private static final String TAG = HashUtil.class.getSimpleName();

	public static String crc32Hex(String content)
	{
		String result = null;

		// Null or empty input yields null. Long.toHexString drops leading zeros, so a result can
		// be shorter than eight characters.
		if (content != null && content.length() > 0)
		{
			CRC32 crc32 = new CRC32();
			crc32.update(content.getBytes());
			result = Long.toHexString(crc32.getValue());
		}

		return result;
	}

	public static String md5Hex(String content)
	{
		String md5 = "";
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = md.digest(content.getBytes());
			if (md5Bytes == null)
			{
				md5 = "";
			}
			else
			{
				if (md5Bytes == null)
				{
					throw new IllegalArgumentException("byte array must not be null");
				}
				// Each byte becomes two lowercase hex digits, high nibble first, so the 16-byte
				// digest gives 32 characters and byte 0x0f yields "0f".
				StringBuffer hex = new StringBuffer(md5Bytes.length * 2);
				for (int i = 0; i < md5Bytes.length; i++)
				{
					hex.append(Character.forDigit((md5Bytes[i] & 0xf0) >> 4, 16));
					hex.append(Character.forDigit(md5Bytes[i] & 0x0f, 16));
				}
				md5 = hex.toString();
			}
		}
		catch (NoSuchAlgorithmException e)
		{

		}
		// If MD5 is unavailable the empty string is returned.
		return md5;
	}
}
