/*
 * Builds OkHttp requests on one shared client and runs them asynchronously. sendRequest and both
 * uploadFiles go through enqueue, which packs the reply into a Message for the Handler given to
 * the constructor. post goes through deliver instead, which posts the outcome to a main-looper
 * Handler for a ResultCallback. The tag set with setTag stays on the instance and picks the
 * message code for later text requests.
 */
package com.example.yikangjie.yiyaojiedemo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.example.yikangjie.yiyaojiedemo.base.ResultCallback;
import com.example.yikangjie.yiyaojiedemo.util.HttpLogger;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts form data and files to the backend with OkHttp off the main thread and hands each reply
 * to the caller on the main thread: to its Handler as a Message (what 101 for text, 104 or 105 when
 * the tag "viewPager" or "live" is set, 102 with the bytes under "image", 103 for uploads; text
 * under "value"), or to a ResultCallback.
 */
public class HttpRequest {
    /**
     * Shared by every instance, so all requests use one connection pool and pass through
     * HttpLogger.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(new HttpLogger()).build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Null when the one-argument constructor is used; only post works then, because enqueue calls
     * obtainMessage on it.
     */
    private final Handler handler;
    private String tag = "";

    public HttpRequest(Context context, Handler handler) {
        this.handler = handler;
    }

    public HttpRequest(Context context) {
        this(context, null);
    }

    /**
     * Returns a new instance on every call; only the static client is shared.
     */
    public static HttpRequest getInstance(Context context) {
        return new HttpRequest(context);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * kind 1 posts the form and replies with text, kind 2 downloads the url and replies with bytes.
     */
    public void sendRequest(String url, int kind, Map<String, Object> params) {
        // kind 2 issues a GET whose reply always gets code 102 whatever the tag; every other kind
        // value posts the form.
        if (kind == 2) {
            enqueue(new Request.Builder().url(url).build(), 102);
            return;
        }
        // Example: after setTag("live") a text request replies with code 105; with the default
        // empty tag it replies with 101.
        int what = "viewPager".equals(tag) ? 104 : "live".equals(tag) ? 105 : 101;
        enqueue(new Request.Builder().url(url).post(form(params)).build(), what);
    }

    public void uploadFiles(String url, Map<String, Object> params, String field, List<File> files) {
        MultipartBody.Builder body = multipart(params);
        // Every file is added as its own part under the same field name; an empty list sends only
        // the form fields.
        for (File file : files) {
            addFile(body, field, file);
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), 103);
    }

    public void uploadFiles(String url, Map<String, Object> params, Map<String, File> files) {
        MultipartBody.Builder body = multipart(params);
        for (Map.Entry<String, File> entry : files.entrySet()) {
            addFile(body, entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), 103);
    }

    /**
     * Posts the form; the body of a successful reply goes to onSuccess, a failure's message to
     * onError.
     */
    public void post(String url, Map<String, Object> params, final ResultCallback callback) {
        CLIENT.newCall(new Request.Builder().url(url).post(form(params)).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // String.valueOf turns a null exception message into the text "null", so onError
                // always receives a string.
                deliver(callback, false, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                // A non-2xx reply still has its body read: a 404 with body x reaches onError as
                // "404 x".
                deliver(callback, response.isSuccessful(), response.isSuccessful() ? body : response.code() + " " + body);
            }
        });
    }

    private void deliver(final ResultCallback callback, final boolean success, final String text) {
        // OkHttp calls back on its own threads, so the result is posted to the main looper before
        // the callback runs.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(text);
                } else {
                    callback.onError(text);
                }
            }
        });
    }

    private FormBody form(Map<String, Object> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value is sent as its String.valueOf text, so a null value goes out as "null";
            // an empty map gives an empty form.
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return form.build();
    }

    private MultipartBody.Builder multipart(Map<String, Object> params) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            body.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return body;
    }

    private void addFile(MultipartBody.Builder body, String field, File file) {
        // The part's filename is the local file's name, and its type is always
        // application/octet-stream.
        body.addFormDataPart(field, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
    }

    private void enqueue(Request request, final int what) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged and the Handler gets no message, so a caller waiting on
                // one is never told.
                Log.e(HttpLogger.TAG, call.request().url() + " failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message message = handler.obtainMessage(what);
                Bundle data = new Bundle();
                // The status code is not checked here, so an error reply's body is delivered like
                // a success; the body is read on the OkHttp thread before the Message is sent.
                if (what == 102) {
                    data.putByteArray("image", response.body().bytes());
                } else {
                    data.putString("value", response.body().string());
                }
                message.setData(data);
                handler.sendMessage(message);
            }
        });
    }
}
