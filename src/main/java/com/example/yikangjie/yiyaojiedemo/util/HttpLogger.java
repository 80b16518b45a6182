/*
 * Logs each OkHttp exchange to Logcat at debug level under TAG. Before the call proceeds, it
 * writes the request line and, when a body exists, its type, length, other headers and decoded
 * text, unless Content-Encoding marks the body as encoded. After the response arrives, it logs the
 * status, elapsed milliseconds, every header and the full body text. The response body is read
 * from a clone of its buffer, so the returned response can still be consumed by the caller.
 */
package com.example.yikangjie.yiyaojiedemo.util;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class HttpLogger implements Interceptor {

    public static String TAG = "Http";

    private boolean isEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        Connection connection = chain.connection();
        // chain.connection() is null in application interceptors, so HTTP/1.1 is reported in that
        // case.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        //输出请求Url
        String requestStartMessage = "--> " + request.method() + ' '
                + request.url() + ' ' + protocol;
        //如果有请求内容
        if (hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        Log.d(TAG, requestStartMessage);

        //有请求内容时进行输出
        if (hasRequestBody) {
            //输出请求内容的类型
            if (requestBody.contentType() != null) {
                Log.d(TAG, "Content-Type: " + requestBody.contentType());
            }
            //输出请求内容的长度
            if (requestBody.contentLength() != -1) {
                Log.d(TAG, "Content-Length: " + requestBody.contentLength());
            }


            //输出请求头部
            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    Log.d(TAG, name + ": " + headers.value(i));
                }
            }

            //输出请求内容
            if (!isEncoded(request.headers())) {
                Buffer buffer = new Buffer();
                // The body is written into a separate buffer for logging; the request itself is
                // still passed unchanged to proceed.
                requestBody.writeTo(buffer);
                Charset charset = Charset.forName("UTF-8");
                MediaType contentType = requestBody.contentType();
                if (contentType != null) {
                    // Falls back to UTF-8 when the content type carries no charset parameter.
                    charset = contentType.charset(Charset.forName("UTF-8"));
                }

                Log.d(TAG, "");
                Log.d(TAG, "body:" + buffer.readString(charset));

                Log.d(TAG, "--> END " + request.method()
                        + " (" + requestBody.contentLength() + "-byte body)");
            } else {
                Log.d(TAG, "--> END " + request.method() + " (encoded body omitted)");
            }
        }

        long startNs = System.nanoTime();
        // Elapsed time covers everything downstream of this interceptor, including the network and
        // any later interceptors.
        Response response = chain.proceed(request);
        //得到总共花费时间
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        //获取response的body的内容，用于输出返回内容
        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        if (contentLength != -1) {
            String bodySize = contentLength + "-byte";
        }

        //输出得到的response的code以及message
        String responseStartMessage = "<-- " + response.code() + ' ' + response.message() + ' '
                + response.request().url() + " (" + tookMs + "ms";
        Log.d(TAG, responseStartMessage);


        //获取response的头部信息
        Headers headers = response.headers();
        for (int i = 0, count = headers.size(); i < count; i++) {
            Log.d(TAG, headers.name(i) + ": " + headers.value(i));
        }

        Buffer buffer = null;
        BufferedSource source = responseBody.source();
        // Requesting Long.MAX_VALUE bytes pulls the whole body into the source's buffer without
        // consuming it.
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        buffer = source.buffer();

        Charset charset = Charset.forName("UTF-8");
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(Charset.forName("UTF-8"));
            } catch (UnsupportedCharsetException e) {
                Log.d(TAG, "");
                Log.d(TAG, "Couldn't decode the response body; charset is likely malformed.");
                Log.d(TAG, "<-- END HTTP");
                // An unknown charset name ends logging early but still returns the response
                // untouched.
                return response;
            }
        }

        //输出请求返回的内容
        if (contentLength != 0) {
            Log.d(TAG, "");
            // clone() reads a copy, leaving the buffered bytes for whoever reads the response body
            // next.
            Log.d(TAG, buffer.clone().readString(charset));
        }

        Log.d(TAG, "<-- END HTTP (" + buffer.size() + "-byte body)");

        return response;
    }
}
