package com.telvator.telvator.utils

object HtmlUtils {

    /**
     * A whole HTML page around the content, linking each stylesheet in the head and each script at
     * the end of the body.
     */
    fun structHtml(content: String, cssList: List<String>, jsList: List<String>, charset: String): String {
        val sb = StringBuilder()
        sb.append("<!DOCTYPE html><html><head>")
        sb.append("<meta charset=\"").append(charset).append("\">")
        sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">")
        for (css in cssList) {
            sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(css).append("\"/>")
        }
        sb.append("</head><body>")
        sb.append(content)
        for (js in jsList) {
            sb.append("<script type=\"text/javascript\" src=\"").append(js).append("\"></script>")
        }
        sb.append("</body></html>")
        return sb.toString()
    }
}
