/*
 * Builds share links and share text: topic and document URLs on fixed hosts, a source tag appended
 * as a query parameter, and a Spanned body for sharing. That body is either an HTML layout or a
 * plain-text summary. buildShareContent strips self-closing img tags from the HTML before
 * converting it.
 */
package unnamed;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ShareUtil
{
	/**
	 * Builds the share page URL for the given text.
	 * 
	 * The URL cannot contain spaces. URL encoding normally replaces
	 * spaces with + signs.
	 * 
	 * When reading the data on the server, the + signs are translated back into
	 * spaces.
	 * 
	 */
	public static String buildTopicUrl(String text)
	{
		String urlstr = null;
		if (!TextUtils.isEmpty(text))
		{
			String query = null;
			try
			{
				query = URLEncoder.encode(text, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			if (query != null)
				urlstr = "http://www.topics.example/" + query;
		}

		return urlstr;
	}

	public static String buildDocUrl(String docId)
	{
		if (TextUtils.isEmpty(docId))
			return null;

		String urlstr = "http://www.articles.example/n/" + docId;
		return urlstr;
	}

	public static String appendShareSource(String url, int sourceCode)
	{
		if (TextUtils.isEmpty(url))
			return null;

		// An unknown code leaves params empty, so only a bare separator is appended, and "x"
		// becomes "x?".
		String params = "";
		// Codes 1 to 5 map to s=a1 through s=a5; CODE_99, whose value is 6, maps to s=a99.
		if (sourceCode == ShareSource.CODE_1)
			params = "s=a1";
		else if (sourceCode == ShareSource.CODE_2)
			params = "s=a2";
		else if (sourceCode == ShareSource.CODE_3)
			params = "s=a3";
		else if (sourceCode == ShareSource.CODE_4)
			params = "s=a4";
		else if (sourceCode == ShareSource.CODE_5)
			params = "s=a5";
		else if (sourceCode == ShareSource.CODE_99)
			params = "s=a99";

		// The parameter joins with & when the URL already has a query and with ? otherwise, so
		// /n/1?x=1 with code 2 gives /n/1?x=1&s=a2.
		if (url.contains("?"))
			return url + "&" + params;
		else
			return url + "?" + params;
	}

	public static final class ShareSource
	{
		public static final int CODE_1 = 1;
		public static final int CODE_2 = CODE_1 + 1;
		public static final int CODE_3 = CODE_2 + 1;
		public static final int CODE_4 = CODE_3 + 1;
		public static final int CODE_5 = CODE_4 + 1;
		public static final int CODE_99 = CODE_5 + 1;

		@SuppressWarnings("unused")
		private static final int[] ALL_CODES = new int[] { CODE_1, CODE_2,
				CODE_3, CODE_4, CODE_5, CODE_99 };

		protected ShareSource()
		{
		}
	}

	/**
	 * @param content
	 *            if content == null or title == null, a plain-text summary of
	 *            the non-empty arguments is returned instead
	 * @param title
	 *            if title != null && content != null, content will be appended after the title
	 * @return Spanned, could be regarded as html::body
	 */
	public static Spanned buildShareContent(String content, String title,
			String source, String docUrl)
	{
		// The HTML form needs both content and title; if either is null, the plain-text branch is
		// taken.
		if (content != null && title != null)
		{
			String html = null;
			if (content != null && title != null)
			{
				StringBuilder sb = new StringBuilder();
				sb.append("<html>");

				sb.append("<p>").append(docUrl).append("</p>");
				sb.append("<h1>");
				sb.append(title);
				sb.append("</h1><h4>");
				sb.append(source);
				sb.append("</h4><h4>");
				sb.append("<BR/></p>");

				// Only the content up to and including the first "/p>" is kept, so just its first
				// paragraph is shared; when that marker is absent or at index 0, the whole content
				// is appended.
				int index = content.indexOf("/p>");
				if (index > 0)
				{
					sb.append(content.substring(0, index + 3));
				}
				else
					sb.append(content);

				sb.append("<p>Shared from Daily Reader</p>");
				sb.append("</body></html>");
				html = sb.toString();
			}

			Spanned spannedContent = null;
			if (html != null)
			{
				// img tags are removed before Html.fromHtml, so the converted text carries no
				// images.
				html = removeImgTags(html);
				spannedContent = Html.fromHtml(html);
			}

			return spannedContent;
		}
		else
		{
			// Each non-empty part goes on its own line, with labels for the source and the URL;
			// the CRLF breaks are turned into <br/> so that Html.fromHtml keeps them.
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(title))
				sb.append(title + "\r\n");

			if (!TextUtils.isEmpty(content))
				sb.append(content + "\r\n");

			if (!TextUtils.isEmpty(source))
				sb.append("Source: " + source + "\r\n");

			if (!TextUtils.isEmpty(docUrl))
				sb.append("URL: " + docUrl + "\r\n");

			return Html.fromHtml(sb.toString().replace("\r\n", "<br/>"));
		}
	}

	private static String removeImgTags(String html)
	{
		while (true)
		{
			// Each pass finds the first "<img", cuts through the next "/>" and removes every
			// identical copy of that tag; the loop stops once no img is left or one has no closing
			// "/>".
			int start = html.indexOf("<img", 0);
			if (start == -1)
			{
				break;
			}

			int end = html.indexOf("/>", start);
			if (end == -1)
			{
				break;
			}

			end = end + 2;
			String tag = html.substring(start, end);
			html = html.replace(tag, "");
		}

		return html;
	}
}
