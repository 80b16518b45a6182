/*
 * Sends a POST to the stub backend's reset path as each test starts, and throws when the reply
 * status is anything but 200.
 */
package com.example.yikangjie.yiyaojiedemo;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Puts the stub backend back to its seed data before each test (surefire's listener), so that no
 * test depends on what an earlier one left there.
 */
public class ResetBackend extends RunListener {
    @Override
    public void testStarted(Description description) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://app.example/__test/reset").openConnection();
        connection.setRequestMethod("POST");
        // getResponseCode is what sends the request. Any other status throws rather than letting
        // the test run on data left by an earlier one.
        if (connection.getResponseCode() != 200) {
            throw new IllegalStateException("stub backend reset failed");
        }
        connection.disconnect();
    }
}
