/*
 * Stand-in for the app's own HTTP server (portal and account API): one parsed request.
 * Reads the query string and a form (application/x-www-form-urlencoded) or multipart/form-data
 * body, as both client backends send them, into one parameter map plus the uploaded file parts.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns one HttpExchange into a parsed request. The constructor takes the endpoint from the raw
 * path, then reads the query string and the body into the shared params map, where a repeated key
 * keeps every value in arrival order, and puts the file parts of a multipart body into files. The
 * body is read once, in the constructor, and every later accessor only reads that state. str gives
 * the first value of a key, and has, num and integer build on it. list merges a key's plain,
 * "key[]" and numbered "key[n]" entries, the numbered ones sorted by index. tokens collects the
 * non-empty auth tokens, skipping the text "null", from the parameters first and the headers
 * second.
 */
class Request {

    /** One file part of a multipart body. */
    static class Part {
        final String field, fileName, contentType;
        final byte[] data;

        Part(String field, String fileName, String contentType, byte[] data) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final String method;
    /** Endpoint relative to api/v1/, e.g. "wire/getPosts". */
    final String path;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    final List<Part> files = new ArrayList<>();
    final String headerToken, headerToken2;
    /** Scheme and host the client used, for the URLs the server hands out. */
    final String base;

    Request(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = endpoint(exchange.getRequestURI().getRawPath());
        parseForm(exchange.getRequestURI().getRawQuery());
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/"))
            parseMultipart(body, type);
        else if (body.length > 0 && (type == null || type.toLowerCase().contains("urlencoded")))
            parseForm(new String(body, StandardCharsets.UTF_8));
        headerToken = exchange.getRequestHeaders().getFirst("auth_token");
        headerToken2 = exchange.getRequestHeaders().getFirst("auth.token");
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null)
            host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
        base = "http://" + host + "/";
    }

    /**
     * The Retrofit backend encodes the endpoint before it goes into the path, and Retrofit encodes
     * it again, so the path is decoded until it no longer changes. Everything up to "v1/" (or
     * "api/") is the base URL.
     */
    static String endpoint(String rawPath) {
        String p = rawPath == null ? "" : rawPath;
        for (int i = 0; i < 5 && p.contains("%"); i++) {
            String d = percentDecode(p);
            if (d.equals(p))
                break;
            p = d;
        }
        int v1 = p.lastIndexOf("/v1/");
        if (v1 >= 0)
            p = p.substring(v1 + 4);
        else if (p.startsWith("/api/"))
            p = p.substring(5);
        while (p.startsWith("/"))
            p = p.substring(1);
        while (p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        return p;
    }

    private static String percentDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            add(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void add(String key, String value) {
        params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    private void parseMultipart(byte[] body, String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find())
            return;
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0)
                break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next)
                break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next delimiter
            byte[] data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            String name = headerValue(headers, "name"), fileName = headerValue(headers, "filename");
            Matcher ct = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)").matcher(headers);
            String type = ct.find() ? ct.group(1).trim() : null;
            if (name != null) {
                if (fileName != null)
                    files.add(new Part(name, fileName, type, data));
                else
                    add(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ---- parameter access ----

    String str(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    String str(String name, String fallback) {
        String value = str(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    boolean has(String name) {
        return str(name) != null;
    }

    long num(String name, long fallback) {
        String value = str(name);
        if (value == null)
            return fallback;
        try {
            return Long.parseLong(value.trim().replaceAll("^\\[|\\]$", ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    int integer(String name, int fallback) {
        return (int) num(name, fallback);
    }

    /**
     * A list parameter in any of the forms the backends send: "key[]" repeated (Ion), "key[0]",
     * "key[1]"... (Retrofit), or the plain key (repeated, or a list printed as "[a, b]").
     */
    List<String> list(String name) {
        List<String> out = new ArrayList<>();
        List<String> plain = params.get(name);
        if (plain != null)
            for (String v : plain) {
                if (v.startsWith("[") && v.endsWith("]") && !v.startsWith("[\"")) {
                    for (String s : v.substring(1, v.length() - 1).split(","))
                        if (!s.trim().isEmpty())
                            out.add(s.trim());
                } else
                    out.add(v);
            }
        List<String> brackets = params.get(name + "[]");
        if (brackets != null)
            out.addAll(brackets);
        TreeMap<Integer, List<String>> indexed = new TreeMap<>();
        Pattern p = Pattern.compile(Pattern.quote(name) + "\\[(\\d+)\\]");
        for (Map.Entry<String, List<String>> e : params.entrySet()) {
            Matcher m = p.matcher(e.getKey());
            if (m.matches())
                indexed.put(Integer.parseInt(m.group(1)), e.getValue());
        }
        for (List<String> v : indexed.values())
            out.addAll(v);
        return out;
    }

    List<Part> filesNamed(String... fields) {
        List<Part> out = new ArrayList<>();
        for (Part p : files)
            for (String f : fields)
                if (p.field.equals(f) || p.field.equals(f + "[]") || p.field.startsWith(f + "["))
                    out.add(p);
        return out;
    }

    /** Tokens in the order they are tried: query/form auth_token, auth.token, then the headers. */
    List<String> tokens() {
        List<String> out = new ArrayList<>();
        for (String t : new String[]{str("auth_token"), str("auth.token"), headerToken, headerToken2})
            if (t != null && !t.isEmpty() && !t.equals("null"))
                out.add(t);
        return out;
    }
}
