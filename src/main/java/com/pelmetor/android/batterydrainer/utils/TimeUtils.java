package com.pelmetor.android.batterydrainer.utils;

public class TimeUtils {


    /**
     * Display a certain amount of milliseconds in a HH:MM:SS format
     * @param milli elapsed milliseconds
     * @return timer as String in HH:MM:SS format
     */
    public static String getTimeAsHHMMSS(long milli) {

        String finalTimerString = "";
        String secondsString = "";
        String minutesString = "";
        String hoursString = "";

        // 1000 * 60 * 60 = 3,600,000 fits in an int; milli is long, so the division is done in
        // long.
        int hours = (int) (milli / (1000 * 60 * 60));
        int minutes = (int) (milli / (1000 * 60) % 60);
        int seconds = (int) (milli / 1000) % 60;

        if (hours < 10)
            hoursString = "0" + hours;
        else
            hoursString = String.valueOf(hours);

        if (minutes < 10)
            minutesString = "0" + minutes;
        else
            minutesString = String.valueOf(minutes);

        if (seconds < 10)
            secondsString = "0" + seconds;
        else
            secondsString = String.valueOf(seconds);

        // Get final timer
        finalTimerString = hoursString + ":" + minutesString;
        finalTimerString = finalTimerString + ":" + secondsString;

        return finalTimerString;

    }
}
