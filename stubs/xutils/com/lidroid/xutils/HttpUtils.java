/*
 * Stand-in for xUtils 2's HttpUtils (xUtils 2 is not served by Maven Central): the members this app
 * calls, written from its callers. send really posts the form; the callbacks run on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    private static final int TIMEOUT = 15000;

    /**
     * Calls onStart at once, then posts params as a url-encoded form on a thread of its own:
     * onSuccess with the reply's text on a 2xx reply, onFailure otherwise.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callBack.onStart();
        // Each send makes one attempt on a new thread and returns nothing, whereas xUtils 2 runs
        // sends on its own thread pool and returns an HttpHandler that can cancel the request.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String text;
                HttpException failure = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod(method.name());
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(params.toFormBody().getBytes(StandardCharsets.UTF_8));
                    }
                    code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    text = in == null ? "" : readAll(in);
                    if (code < 200 || code >= 300) {
                        failure = new HttpException(code, connection.getResponseMessage());
                    }
                } catch (IOException e) {
                    failure = new HttpException(e);
                    text = String.valueOf(e.getMessage());
                }
                final HttpException error = failure;
                final String result = text;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) {
                            callBack.onSuccess(new ResponseInfo<T>((T) result));
                        } else {
                            callBack.onFailure(error, result);
                        }
                    }
                });
            }
        }).start();
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
