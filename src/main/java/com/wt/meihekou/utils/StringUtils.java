package com.wt.meihekou.utils;

/**
 * Wraps an HTML fragment from the server into a page for a WebView: the page fits the screen
 * width and its images are scaled down to that width.
 */
public class StringUtils {

    private static final String HEAD = "<head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
            + "<style>img{max-width:100%;width:auto;height:auto;}</style>"
            + "</head>";

    public static String getHtmlData(String bodyHTML) {
        return "<html>" + HEAD + "<body>" + bodyHTML + "</body></html>";
    }

    /**
     * As getHtmlData, with the body text in the given size (px) and colour (e.g. "#3A3A3A").
     */
    public static String getHtmlDataSetFontSizeAndColor(String bodyHTML, int fontSize, String color) {
        return "<html>" + HEAD + "<body style=\"font-size:" + fontSize + "px;color:" + color + ";\">"
                + bodyHTML + "</body></html>";
    }
}
