package com.gmail.bigmeapps.formulafeedingandcare;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

// The EU consent dialog of a free user, its kept choice, its reset and its pro choice.
@RunWith(RobolectricTestRunner.class)
public class EuConsentTest {

    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        BillingClient.OWNED_PURCHASES.clear();
    }

    @Test
    public void consentDialogOfAFreeUser() throws Exception {
        controller = TestSupport.launch();
        TestSupport.addBaby(controller.get(), "Ann", "2026-01-02");
        assertNull(consentDialog());

        // the second launch asks; the choice is kept, so the third launch does not
        relaunch();
        consentDialog().findViewById(R.id.eu_consent_personalized_button).performClick();
        assertNull(consentDialog());
        relaunch();
        assertNull(consentDialog());

        // "reset consent" asks again; its pro choice opens the pro dialog, which finds the
        // purchase the account owns
        shadowOf(controller.get()).clickMenuItem(R.id.action_reset_eu_consent);
        BillingClient.OWNED_PURCHASES.add(new Purchase("premium_version"));
        consentDialog().findViewById(R.id.eu_consent_pro_button).performClick();
        TestSupport.settle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("ProVersionDialogFragment"));
        assertNull(consentDialog());

        // a pro user is not asked again
        relaunch();
        assertNull(consentDialog());
    }

    private void relaunch() throws Exception {
        controller.pause().stop().destroy();
        controller = TestSupport.launch();
    }

    // the consent dialog if it shows
    private static Dialog consentDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.eu_consent_pro_button) != null) {
            return dialog;
        }
        return null;
    }
}
