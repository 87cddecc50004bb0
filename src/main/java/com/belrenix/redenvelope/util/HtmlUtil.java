package com.belrenix.redenvelope.util;

/**
 * 把红包内容包装成完整的 HTML 页面，供 WebView 显示
 */
public class HtmlUtil {

	/**
	 * The content is put in the body as it is, so HTML in it renders. Line breaks typed as plain
	 * text are kept, and pictures are fitted to the screen width.
	 */
	public static String getHtml(String content) {
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>");
		html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>");
		html.append("<style>body{margin:0;padding:0;white-space:pre-wrap;word-wrap:break-word;}");
		html.append("img{max-width:100%;height:auto;}</style></head><body>");
		html.append(content == null ? "" : content);
		html.append("</body></html>");
		return html.toString();
	}
}
