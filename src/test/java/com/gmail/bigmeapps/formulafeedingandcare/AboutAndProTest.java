/*
 * Checks the about dialog and the pro-version flow by driving MainActivity's menu. Purchases reach
 * the app in two ways: through BillingClient.OWNED_PURCHASES before the pro dialog opens, or
 * through a direct call to the billing manager's onPurchasesUpdated. The checks read the IS_PRO
 * flag in PersistentStorage, which dialog shows and which of its layouts is visible, and whether
 * the activity finishes and starts MainActivity again.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import static com.gmail.bigmeapps.formulafeedingandcare.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The about dialog and the pro version on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndProTest {

    @After
    public void unpay() {
        // OWNED_PURCHASES is static, so a purchase left by one test would make later tests start
        // as pro.
        BillingClient.OWNED_PURCHASES.clear();
    }

    // free: "remove ads" opens the pro dialog, which shows the error screen as the store sells nothing
    @Test
    public void aboutRemoveAdsOpensProDialogWithError() throws Exception {
        MainActivity activity = TestSupport.launchWithBaby("Ann");
        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog about = TestSupport.dialog(activity, "AppAboutsDialogFragment");
        // With IS_PRO unset, the about dialog shows the free-version text.
        assertEquals(activity.getString(R.string.free_version),
                ((TextView) about.findViewById(R.id.free_paid_version_tv)).getText().toString());
        click(about.getButton(DialogInterface.BUTTON_POSITIVE));

        AlertDialog pro = TestSupport.dialog(activity, "ProVersionDialogFragment");
        // With nothing to sell, the pro dialog ends on its error layout, and the waiting layout is
        // hidden.
        assertEquals(View.VISIBLE, pro.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, pro.findViewById(R.id.screen_wait).getVisibility());
        assertFalse(PersistentStorage.getInstance(activity).getBooleanProperty(MainActivity.IS_PRO));
    }

    // recreated (as on a rotation) with the about dialog open, "remove ads" opens the pro dialog
    @Test
    public void aboutAnswersTheRecreatedScreen() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.launch();
        TestSupport.addBaby(controller.get(), "Ann", "2026-01-02");
        shadowOf(controller.get()).clickMenuItem(R.id.action_about);
        // Lets pending work run so the dialog fragment is shown before the recreate; the fragment
        // manager then brings the dialog back on the new activity.
        TestSupport.settle();
        controller.recreate();
        // The old activity is destroyed by the recreate, so the dialog must be looked up on the
        // one the controller now holds.
        MainActivity activity = controller.get();
        click(TestSupport.dialog(activity, "AppAboutsDialogFragment").getButton(DialogInterface.BUTTON_POSITIVE));
        // Only the presence of the pro fragment is checked, and it is looked up on the new
        // activity's fragment manager.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ProVersionDialogFragment"));
    }

    // a purchase the account owns is restored: pro is stored and OK restarts the main screen
    @Test
    public void ownedPurchaseIsRestored() throws Exception {
        MainActivity activity = TestSupport.launchWithBaby("Ann");
        // The purchase is owned before the pro menu item is picked, so the dialog finds it when it
        // opens.
        BillingClient.OWNED_PURCHASES.add(new Purchase("premium_version"));
        shadowOf(activity).clickMenuItem(R.id.action_pro);
        AlertDialog pro = TestSupport.dialog(activity, "ProVersionDialogFragment");
        assertEquals(View.VISIBLE, pro.findViewById(R.id.purchase_restored_layout).getVisibility());
        assertTrue(PersistentStorage.getInstance(activity).getBooleanProperty(MainActivity.IS_PRO));

        click(pro.findViewById(R.id.purchase_restored_ok_button));
        // The OK button finishes this activity and starts MainActivity anew, as the next started
        // intent shows.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // the billing client reports the premium purchase: pro is stored and the restarted app says so
    @Test
    public void purchaseUpdateStoresProAndRestarts() throws Exception {
        MainActivity activity = TestSupport.launchWithBaby("Ann");
        activity.getBillingManager().onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Collections.singletonList(new Purchase("premium_version")));
        assertTrue(PersistentStorage.getInstance(activity).getBooleanProperty(MainActivity.IS_PRO));
        assertTrue(activity.isFinishing());

        // The restart intent is built into a real activity, so the toast and isPro come from its
        // start-up.
        Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        TestSupport.settle();
        assertEquals(activity.getString(R.string.app_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(MainActivity.isPro);
    }
}
