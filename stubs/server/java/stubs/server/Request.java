/*
 * Part of the backend stand-in (see BackendStandIn): one parsed request to the stand-in that
 * replaces the app's shop server in tests. It gathers the parameters from the query string, from
 * PHP-style /key/value/ path segments, from form bodies (application/x-www-form-urlencoded, as
 * Retrofit and Volley post them) and from multipart/form-data bodies (fields and uploaded files).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Request {
    final List<String> segments = new ArrayList<>();
    final Map<String, String> params = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    /** "https" for a request that came over TLS, else "http". */
    final String scheme;

    Request(HttpExchange ex) throws IOException {
        scheme = ex instanceof HttpsExchange ? "https" : "http";
        for (String s : ex.getRequestURI().getPath().split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** Takes the segments after the route's own as key/value pairs: /id/5/state/x -> id=5, state=x. */
    void pathPairs(int from) {
        for (int i = from; i + 1 < segments.size(); i += 2) {
            String v = segments.get(i + 1);
            params.put(segments.get(i), v.endsWith(".html") ? v.substring(0, v.length() - 5) : v);
        }
    }

    String str(String key) {
        return params.getOrDefault(key, "");
    }

    long num(String key) {
        try {
            return (long) Double.parseDouble(str(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    double dec(String key) {
        try {
            return Double.parseDouble(str(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void form(String text) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Splits the body at each "--boundary"; every part holds headers, a blank line, then its content. */
    private void multipart(byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so offsets match bytes
        String delimiter = "--" + boundary;
        int start = all.indexOf(delimiter);
        while (start >= 0) {
            int partStart = start + delimiter.length();
            if (all.startsWith("--", partStart)) break; // closing delimiter
            int next = all.indexOf(delimiter, partStart);
            if (next < 0) break;
            String part = all.substring(partStart, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                String name = attribute(head, "name");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (attribute(head, "filename") != null) files.put(name, bytes);
                else if (name != null) params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }
}
