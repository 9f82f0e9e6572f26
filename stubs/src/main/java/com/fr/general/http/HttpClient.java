// Stand-in for the report designer's com.fr.general.http.HttpClient: posts the parameters to the path and reads the answer.
package com.fr.general.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpClient {
    private final String path;
    private final Map<String, String> params;
    private int code;
    private byte[] body;

    public HttpClient(String path, Map<String, String> params) {
        this.path = path;
        this.params = params;
    }

    /**
     * Sends the request once; a server that cannot be reached answers code -1 and text "-1".
     */
    private void send() {
        if (body != null) {
            return;
        }
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();
            code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            body = bytes.toByteArray();
        } catch (Exception e) {
            code = -1;
            body = "-1".getBytes();
        }
    }

    public int getResponseCode() {
        send();
        return code;
    }

    public byte[] getResponseBytes() {
        send();
        return body;
    }

    public String getResponseText(String charset) throws Exception {
        return new String(getResponseBytes(), charset);
    }
}
