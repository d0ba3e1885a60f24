/*
 * Sends one multipart/form-data POST, written by hand over HttpURLConnection, and returns the
 * response as text. Each part opens with "--" and a random boundary, all text fields go before all
 * files, and the body closes with the boundary followed by "--". The finally block disconnects the
 * connection whether the call returns or throws.
 */
package com.telvator.telvator.chongxie

import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

object UploadUtil {

    private const val LINE_END = "\r\n"
    private const val PREFIX = "--"
    private const val TIMEOUT = 20 * 1000

    /**
     * Posts the fields and files as multipart/form-data and returns the response body. A null
     * field is sent empty. Throws IOException when the request fails or the answer is not 200.
     */
    @Throws(IOException::class)
    fun post(url: String, params: Map<String, String?>, files: Map<String, File>): String {
        // A random UUID as the boundary makes it unlikely that the boundary also appears inside a
        // field or a file.
        val boundary = UUID.randomUUID().toString()
        val conn = URL(url).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = TIMEOUT
            conn.readTimeout = TIMEOUT
            conn.doInput = true
            // doOutput is what allows a request body to be written.
            conn.doOutput = true
            conn.useCaches = false
            conn.requestMethod = "POST"
            conn.setRequestProperty("Charset", "UTF-8")
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            // Closing the stream at the end of this block finishes the body before the response is
            // read.
            DataOutputStream(conn.outputStream).use { out ->
                for ((name, value) in params) {
                    out.write((PREFIX + boundary + LINE_END).toByteArray(Charsets.UTF_8))
                    out.write(("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END).toByteArray(Charsets.UTF_8))
                    out.write(("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END).toByteArray(Charsets.UTF_8))
                    out.write((value ?: "").toByteArray(Charsets.UTF_8))
                    out.write(LINE_END.toByteArray(Charsets.UTF_8))
                }
                for ((name, file) in files) {
                    out.write((PREFIX + boundary + LINE_END).toByteArray(Charsets.UTF_8))
                    out.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.name + "\"" + LINE_END).toByteArray(Charsets.UTF_8))
                    out.write(("Content-Type: application/octet-stream" + LINE_END + LINE_END).toByteArray(Charsets.UTF_8))
                    // The file's bytes are copied as they are, with no text encoding.
                    file.inputStream().use { it.copyTo(out) }
                    out.write(LINE_END.toByteArray(Charsets.UTF_8))
                }
                // The boundary followed by "--" tells the server that no parts follow.
                out.write((PREFIX + boundary + PREFIX + LINE_END).toByteArray(Charsets.UTF_8))
                out.flush()
            }
            // Reading the status sends the request if it is not already sent, and it blocks until
            // the answer arrives.
            val code = conn.responseCode
            if (code != HttpURLConnection.HTTP_OK) {
                throw IOException("upload to $url failed: HTTP $code")
            }
            // The whole response is read into memory as UTF-8.
            return conn.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }
}
