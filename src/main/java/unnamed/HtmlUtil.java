/*
 * Unescapes the server text's entities and returns it as an HTML page. Text that already has an
 * html tag is returned as is; other text is wrapped in a page declaring UTF-8 and a device-width
 * viewport.
 */
package unnamed;

/**
 * 把服务端返回的内容转成可在WebView中显示的HTML页面
 */
public class HtmlUtil {

	public static String toHtml(String content) {
		if (content == null) {
			return "";
		}
		// &amp; is replaced last, so "&amp;lt;" becomes the literal text "&lt;" rather than a "<".
		String html = content.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
		if (html.toLowerCase().contains("<html")) {
			return html;
		}
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/></head><body>"
				+ html + "</body></html>";
	}
}
