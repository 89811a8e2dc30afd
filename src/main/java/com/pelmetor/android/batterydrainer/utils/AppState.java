/*
 * Acts as the app-wide Application object and holds helpers that screens call with their own
 * Activity. Saved reports live in one private preferences file per numeric id, and a separate
 * counter file bounds which ids get scanned. Other helpers show a one-time permission explanation,
 * store boolean options, and open share and store-rating screens. Flows that return to the calling
 * activity use the request codes declared here, so its result callbacks can tell them apart.
 */
package com.pelmetor.android.batterydrainer.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.pelmetor.android.batterydrainer.R;
import com.pelmetor.android.batterydrainer.ui.DrainReport;

import java.util.ArrayList;
import java.util.List;

public class AppState extends Application {

    /**
     * Distinct request codes so the calling activity's permission and activity-result callbacks
     * can tell which flow returned.
     */
    public static final int REQUEST_PERMISSIONS = 3001;
    public static final int REQUEST_STORE_RATE = 3002;
    public static final int REQUEST_SHARE_APP = 3003;
    public static final int REQUEST_BLUETOOTH = 3004;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    // ---------------------------------------------------------------------------------------------
    // SAVED REPORTS
    // ---------------------------------------------------------------------------------------------

    public List<DrainReport> loadAllReports(Activity activity) {

        List<DrainReport> reportList = new ArrayList<DrainReport>();

        // Scans ids 0 through counter-1; the counter is re-read from preferences on each pass of
        // the loop.
        for (int i = 0; i < getNextReportId(); i++) {
            SharedPreferences prefs = getSharedPreferences( String.valueOf(i), Context.MODE_PRIVATE);
            // A file whose "id" key is missing reads as -1 and is skipped, so gaps in the id range
            // produce no entry.
            if (prefs != null && prefs.getInt("id", -1) != -1) {
                reportList.add(new DrainReport(prefs));
            }
        }
        return reportList;
    }

    // Helper unique reports ID counter
    public int getNextReportId() {
        SharedPreferences prefs = getSharedPreferences("prefs_report_id_counter", Context.MODE_PRIVATE);
        return prefs.getInt("NEXT_ID", 0);
    }

    /**
     * Stores id + 1 rather than adding to the stored value, so passing 4 makes the next id 5
     * regardless of the current counter.
     */
    public void increaseReportId(int id) {
        SharedPreferences prefs = getSharedPreferences("prefs_report_id_counter", Context.MODE_PRIVATE);
        prefs.edit().putInt("NEXT_ID", id + 1).apply();
    }

     // ---------------------------------------------------------------------------------------------
     // REQUIRED PERMISSIONS CHECKING ON API>=23
     // ---------------------------------------------------------------------------------------------

    /** Prompts a dialog with the permissions needed for this app and asks for them */
    public void checkFirstTimePermissionAlert(final Activity activity) {

        // The flag lives in its own preferences file, so clearing the option or report files does
        // not bring the dialog back.
        SharedPreferences prefs = getSharedPreferences("prefs_first_time_permission", Context.MODE_PRIVATE);
        boolean firstTime = prefs.getBoolean("firstTime", true);

        if (firstTime) {

            // The flag is cleared before the dialog is shown, so the dialog appears at most once
            // even if the app closes before OK is pressed.
            prefs.edit().putBoolean("firstTime", false).apply();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Requested permissions");
            builder.setMessage("This app will request permissions for: storing preferences, location, and controlling the camera flash." +
                               "\n\nPlease enable all of them to benefit the full functionality of Intensor.")
                    .setCancelable(false)
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runtime permission requests only exist above API 22, so older
                            // devices just close the dialog.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                askPermissions(activity);
                            }
                            dialog.cancel();
                        }
                    });
            builder.create().show();
        }
    }



    /**
     * Activity.requestPermissions was added in API 23, and the only caller checks the version
     * first.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void askPermissions(Activity activity) {

        String[] permissions = {
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.WAKE_LOCK",
                "android.permission.VIBRATE",
                "android.permission.CHANGE_WIFI_STATE",
                "android.permission.ACCESS_WIFI_STATE",
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.INTERNET",
                "android.permission.BLUETOOTH",
                "android.permission.BLUETOOTH_ADMIN",
                "android.permission.CAMERA",
                "android.permission.FLASHLIGHT"
        };
        // The whole list is requested in a single call; the answer arrives in the activity's
        // permission-result callback with code 3001.
        activity.requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    // ---------------------------------------------------------------------------------------------
    // SHARED PROPERTIES PREFERENCES
    // ---------------------------------------------------------------------------------------------

    // Save options in global app preferences
    public void saveOption(String key, boolean value) {
        this.getSharedPreferences("prefs_options", MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public boolean readOption(String key) {

        SharedPreferences prefs = this.getSharedPreferences("prefs_options", MODE_PRIVATE);
        // The stored value is only used when the key exists; a missing key falls through to the
        // fixed defaults below.
        boolean value = prefs.getBoolean(key, true);

        if (!prefs.contains(key)) {
            // Missing keys default to true for "screenOn" and "cpu" and to false for every other
            // key.
            return key.equals("screenOn") || key.equals("cpu");
        }

        return value;
    }

    // ---------------------------------------------------------------------------------------------
    // SHARE APP
    // ---------------------------------------------------------------------------------------------


    public void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The subject and body come from string resources, with the store page address appended to
        // the body text.
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_title));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_text) +
                        " https://play.google.com/store/apps/details?id=com.pelmetor.android.batterydrainer" );
        // Wraps the send intent in a chooser so the user picks the target app; the result returns
        // with REQUEST_SHARE_APP.
        activity.startActivityForResult(Intent.createChooser(intent, "Share via"), REQUEST_SHARE_APP);
    }

    // ---------------------------------------------------------------------------------------------
    // STORE RATING FUNCTIONS
    // ---------------------------------------------------------------------------------------------

    public void rateApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Tries the store app's own URI scheme first, then falls back to the web page, and shows a
        // toast only if neither can be opened.
        intent.setData(Uri.parse("market://details?id=com.pelmetor.android.batterydrainer"));
        if (!startGooglePlay(activity, intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelmetor.android.batterydrainer"));
            if (!startGooglePlay(activity, intent)) {
                Toast.makeText(activity, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private boolean startGooglePlay(Activity activity, Intent intent) {

        try {
            // Adding the same flag again on the fallback attempt changes nothing, since flags are
            // OR-ed in.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivityForResult(intent, REQUEST_STORE_RATE);
            return true;
        } catch (ActivityNotFoundException e) {
            // Reports failure instead of throwing, which lets rateApp try the next URI.
            return false;
        }
    }


}
