/*
 * Shows an about screen whose title and help text come from HTML string resources, with rate and
 * share buttons that hand off to the application-wide AppState object. Those AppState helpers
 * receive this activity, and when the launched screen returns, onActivityResult matches the
 * request code against AppState's constants to pick a thank-you toast.
 */
package com.pelmetor.android.batterydrainer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetor.android.batterydrainer.utils.AppState;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tx = (TextView)this.findViewById(R.id.textView);
        // Html.fromHtml renders the markup in the string resource as styled text, so tags show up
        // as formatting rather than literally.
        tx.setText(Html.fromHtml(this.getString(R.string.about_title)));
        tx = (TextView)this.findViewById(R.id.textViewHelp1);
        tx.setText(Html.fromHtml(this.getString(R.string.about_help1)));
    }

    public void onClick (View view){
        switch (view.getId()){
            case R.id.bRate:
                ((AppState) getApplicationContext()).rateApp(this);
                break;
            case R.id.bShare:
                ((AppState) getApplicationContext()).shareApp(this);
                break;
        }
    }

    /**
     * Only the request code is checked, so the matching toast appears whenever that screen
     * returns.
     */
    protected void onActivityResult(int requestCode,int resultCode, Intent dataIntent){
        // Returned from the rating link, or from the share link
        if (requestCode == AppState.REQUEST_STORE_RATE){
            Toast.makeText(this, "Thank you for rating this app!", Toast.LENGTH_SHORT).show();
        }else if (requestCode == AppState.REQUEST_SHARE_APP){
            Toast.makeText(this, "Thank you for sharing this app with your friends!", Toast.LENGTH_SHORT).show();
        }
    }
}
