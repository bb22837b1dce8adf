// Stand-in for the app's back end (stubs/server): one request as the endpoints see it. Reads the
// fields Retrofit 1 sends, form-urlencoded or multipart/form-data (file parts kept as Uploads),
// plus any query string.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class Req {
    /** A file part of a multipart request. */
    public static class Upload {
        public String fileName;
        public String contentType;
        public byte[] data;
    }

    public final String path;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, Upload> files = new LinkedHashMap<>();

    Req(HttpExchange ex) throws IOException {
        path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            int b = type.indexOf("boundary=");
            if (b >= 0) parseMultipart(body, type.substring(b + 9).replace("\"", "").split(";")[0].trim());
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The field's value, trimmed; null when absent. */
    public String get(String name) {
        String v = fields.get(name);
        return v == null ? null : v.trim();
    }

    /** The field's value, or "" when absent. */
    public String text(String name) {
        String v = get(name);
        return v == null ? "" : v;
    }

    public boolean blank(String name) {
        return text(name).isEmpty();
    }

    public Double number(String name) {
        try {
            return Double.valueOf(text(name));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void parseForm(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next boundary
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            String name = param(head, "name");
            String fileName = param(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    Upload u = new Upload();
                    u.fileName = fileName;
                    u.data = data;
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) u.contentType = line.substring(13).trim();
                    }
                    files.put(name, u);
                } else {
                    fields.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String param(String head, String key) {
        for (String part : head.split("[;\r\n]")) {
            part = part.trim();
            if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
