// Stand-in for PictureSelector 2.2.x (not served by Maven Central): only the members the app calls.
package com.luck.picture.lib.tools;

import java.util.Locale;

public class DateUtils {
    // milliseconds as minutes:seconds, e.g. 75000 -> "01:15"
    public static String timeParse(long duration) {
        long seconds = Math.round(duration / 1000.0);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
