/*
 * Shared helpers for the app's tests. waitFor is the base: it idles the main looper, checks a
 * condition and sleeps, for up to 15 seconds. settle and shownPage build on it. texts flattens the
 * visible text of a view tree so assertions can use contains. logIn writes the stored userId, and
 * upgradeOffer finds the showing alert dialog.
 */
package com.example.yikangjie.yiyaojiedemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;

/**
 * Test helpers: the stub backend answers on OkHttp's threads, so tests run the main looper until
 * the reply has been handled.
 */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Each round runs the ready main-looper messages and then checks. Between rounds it sleeps 20
     * ms so OkHttp threads can post replies, and it throws AssertionError once 15 seconds have
     * passed. A condition that is already true returns on the first round, and an exception from
     * the condition propagates.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until every request the app sent has been answered and its reply handled. */
    public static void settle() throws Exception {
        // Reads the app's shared client by reflection, so renaming the CLIENT field breaks this
        // helper.
        Field field = HttpRequest.class.getDeclaredField("CLIENT");
        field.setAccessible(true);
        final OkHttpClient client = (OkHttpClient) field.get(null);
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        // Zero running calls means every callback has run, but the messages they posted may have
        // been queued after the last idle inside waitFor; this final idle handles them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible page of the ViewPager with this id, once it shows the given text. */
    public static View shownPage(Activity activity, int pagerId, String text) throws Exception {
        // A one-element array lets the lambda store its find. When several children match, the
        // last one wins.
        final View[] page = new View[1];
        waitFor(() -> {
            // Moves the clock forward 50 ms each round so delayed posts run as well.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ViewGroup pager = activity.findViewById(pagerId);
            for (int i = 0; pager != null && i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && texts(child).contains(text)) {
                    page[0] = child;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    /** The upgrade offer, if it shows: the main tabs show their own loading dialogs beside it. */
    public static AlertDialog upgradeOffer() {
        // Returns the first showing AlertDialog among the dialogs shown so far, or null. Loading
        // dialogs of other types are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Logs in as a user of the stub backend's seed data, the way LoginActivity keeps it. */
    public static void logIn(String userId) {
        // commit writes synchronously, so the value is present before the next screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("userdata", Context.MODE_PRIVATE)
                .edit().putString("userId", userId).commit();
    }

    /** The visible texts of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Anything not VISIBLE hides its whole subtree, so a visible child inside a gone parent is
        // never reached.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so no blank lines appear; buttons, being TextViews, contribute
        // their labels.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
