/*
 * Tests the about screen. Its HTML texts must render without tags. The rate button must fall back
 * from a market link to a web link to a toast, depending on which viewers the package manager
 * knows. Share must open a chooser around a send intent. Each test builds a fresh activity. handle
 * registers viewers, and those change what resolves for later clicks in the same test.
 */
package com.pelmetor.android.batterydrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheHtmlTexts() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String title = ((TextView) about.findViewById(R.id.textView)).getText().toString();
        String help = ((TextView) about.findViewById(R.id.textViewHelp1)).getText().toString();
        assertTrue(title.contains("Intensor Battery Drainer PRO"));
        // No angle brackets left means the strings were parsed as HTML, not shown raw.
        assertFalse(title.contains("<") || help.contains("<"));
        assertTrue(help.contains("START"));
    }

    @Test
    public void rateTriesTheMarketThenTheWebThenSaysSo() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // With this set, startActivity throws when nothing resolves the intent, as on a device
        // without a matching app. That throw is what drives the fallback chain.
        shadowOf(about.getApplication()).checkActivities(true);
        about.findViewById(R.id.bRate).performClick();
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());
        // With neither scheme handled, both attempts fail. Only the toast shows and nothing is
        // recorded as started.
        assertNull(shadowOf(about).getNextStartedActivity());

        // Only https resolves now, so the market attempt still fails and the web link starts,
        // under request code 3002.
        handle("https");
        about.findViewById(R.id.bRate).performClick();
        ShadowActivity.IntentForResult web = shadowOf(about).getNextStartedActivityForResult();
        assertEquals("https://play.google.com/store/apps/details?id=com.pelmetor.android.batterydrainer", web.intent.getDataString());
        assertEquals(3002, web.requestCode);

        // Once market resolves as well, it is tried first and wins over the web link.
        handle("market");
        about.findViewById(R.id.bRate).performClick();
        ShadowActivity.IntentForResult market = shadowOf(about).getNextStartedActivityForResult();
        assertEquals("market://details?id=com.pelmetor.android.batterydrainer", market.intent.getDataString());
        // Delivering a result for that intent is what brings the thank-you toast.
        shadowOf(about).receiveResult(market.intent, Activity.RESULT_OK, null);
        assertEquals("Thank you for rating this app!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsTheChooserWithTheInvite() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.bShare).performClick();
        ShadowActivity.IntentForResult share = shadowOf(about).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, share.intent.getAction());
        Intent invite = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals(about.getString(R.string.invite_text)
                        + " https://play.google.com/store/apps/details?id=com.pelmetor.android.batterydrainer",
                invite.getStringExtra(Intent.EXTRA_TEXT));
        // A cancelled result still gives the thank-you toast, so the message does not depend on
        // whether the user actually shared.
        shadowOf(about).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Thank you for sharing this app with your friends!", ShadowToast.getTextOfLatestToast());
    }

    /** Installs a viewer for links of the given scheme. */
    private static void handle(String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity intents only match filters that declare CATEGORY_DEFAULT, so without
        // it the viewer would never resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // There is one component per scheme, so handling both schemes in one test adds two
        // viewers.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer." + scheme);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // If the same scheme is handled twice, the component is not added a second time.
        packages.addActivityIfNotPresent(viewer);
        packages.addIntentFilterForActivity(viewer, filter);
    }
}
