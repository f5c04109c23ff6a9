package com.utils;

public class ROITA_TimeUtils {

    // A duration in milliseconds as "mm:ss", or "h:mm:ss" from an hour up.
    public static String toFormattedTime(int timeInMillis) {
        int seconds = timeInMillis / 1000 % 60;
        int minutes = timeInMillis / (60 * 1000) % 60;
        int hours = timeInMillis / (60 * 60 * 1000);
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }
}
