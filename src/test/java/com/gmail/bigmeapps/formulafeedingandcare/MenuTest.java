/*
 * Clicks the share and feedback menu items of MainActivity and inspects the intents the shadow
 * activity records as started: a plain-text ACTION_SEND carrying the Play Store link for the app's
 * package, and an ACTION_SENDTO with a mailto URI. It then makes Robolectric check that started
 * activities resolve, so the feedback item finds no mail app and falls back to a toast.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The main menu's share and feedback items. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Test
    public void shareAndFeedbackMail() throws Exception {
        MainActivity activity = TestSupport.launchWithBaby("Ann");
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.action_app_share);
        // getNextStartedActivity pops the intents in order, so each click is followed by exactly
        // one read.
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        shadow.clickMenuItem(R.id.action_feedback);
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // with no mail app to answer, a toast says so
        shadowOf(activity.getApplication()).checkActivities(true);
        shadow.clickMenuItem(R.id.action_feedback);
        assertEquals(activity.getString(R.string.no_mail_clients), ShadowToast.getTextOfLatestToast());
    }
}
