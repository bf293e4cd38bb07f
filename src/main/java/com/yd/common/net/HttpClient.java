/*
 * Blocking HttpURLConnection requests run on the TaskExecutor, and each result is posted to the
 * main looper. doGet has a text variant and a byte variant, and doPost sends a URL-encoded form.
 * All three go through request(), which treats a null body as GET and any other body as POST,
 * reads the whole response and throws on a non-2xx status. Every outcome reaches exactly one
 * listener callback on the main thread, so listeners may touch views.
 */
package com.yd.common.net;

import android.os.Handler;
import android.os.Looper;

import com.yd.config.http.HttpCallbackBytesListener;
import com.yd.config.http.HttpCallbackStringListener;
import com.yd.config.util.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Runs HTTP requests with HttpURLConnection on the TaskExecutor and answers on the main looper.
 * A status outside 2xx reaches onError; redirects are followed as HttpURLConnection does by
 * default.
 */
public class HttpClient {

    private static HttpClient instance;

    /**
     * All callbacks are posted here, so listeners never run on the worker thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    /**
     * GET请求，返回文本
     */
    public void doGet(final String url, final HttpCallbackStringListener listener) {
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The body is always decoded as UTF-8, whatever charset the server declares.
                    deliver(listener, new String(request(url, null), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    deliver(listener, e);
                }
            }
        });
    }

    /**
     * GET请求，返回字节（图片、文件）
     */
    public void doGet(final String url, final HttpCallbackBytesListener listener) {
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The whole response is held in memory before it is handed over.
                    final byte[] data = request(url, null);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(data);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * POST请求，参数以application/x-www-form-urlencoded提交，返回文本
     */
    public void doPost(final String url, final Map<String, String> form, final HttpCallbackStringListener listener) {
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    StringBuilder body = new StringBuilder();
                    // The order of pairs follows the map's iteration, which is unspecified for a
                    // HashMap. With form {"data": "a b"} the body is "data=a+b".
                    for (Map.Entry<String, String> entry : form.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }
                    // The body bytes are not null, so request() sends this as a POST.
                    byte[] data = request(url, body.toString().getBytes(StandardCharsets.UTF_8));
                    deliver(listener, new String(data, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    deliver(listener, e);
                }
            }
        });
    }

    /**
     * 同步执行请求：body为null时GET，否则POST表单
     */
    private byte[] request(String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (body != null) {
                conn.setRequestMethod("POST");
                // setDoOutput must be on before getOutputStream, or the body cannot be written.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
            }
            // Reading the status completes the request; for a POST the body has already been
            // flushed by closing the stream.
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                // A 404, for example, throws here with the code and URL in its message, and the
                // caller turns that into onError.
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toByteArray();
            }
        } finally {
            // The connection is always released, including when the status check throws.
            conn.disconnect();
        }
    }

    private void deliver(final HttpCallbackStringListener listener, final String response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(response);
            }
        });
    }

    private void deliver(final HttpCallbackStringListener listener, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(e);
            }
        });
    }
}
