package com.gmail.bigmeapps.formulafeedingandcare.euconsent;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.gmail.bigmeapps.formulafeedingandcare.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Asks users in the EEA (or of unknown place) how ads may be shown to them: personalised,
 * non-personalised, or not at all with the pro version. The choice is stored as the consent status,
 * so the dialog shows only while the status is UNKNOWN.
 */
public class CustomGdprHelper implements View.OnClickListener {

    /**
     * Implemented by the activity that creates the helper.
     */
    public interface CustomGdprHelperListener {
        // the user chose the pro version instead of ads
        void onEuDialogBuyProClick();

        // the dialog was dismissed without a choice
        void onEuDialogCancel();
    }

    private final AppCompatActivity mActivity;
    private final CustomGdprHelperListener mListener;
    private final ConsentInformation mConsentInformation;

    // the consent dialog, null until it is first shown
    private AlertDialog mEuDialog;

    public CustomGdprHelper(AppCompatActivity activity) {
        mActivity = activity;
        // the activity is the listener
        mListener = (CustomGdprHelperListener) activity;
        mConsentInformation = ConsentInformation.getInstance(activity);
    }

    /**
     * Shows the consent dialog if the request is in the EEA or its place is unknown and no choice
     * has been made yet.
     */
    public void initialise() {
        if (mConsentInformation.isRequestLocationInEeaOrUnknown()
                && mConsentInformation.getConsentStatus() == ConsentStatus.UNKNOWN) {
            showEuConsentDialog();
        }
    }

    /**
     * Forgets the choice and asks again.
     */
    public void resetConsent() {
        mConsentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
        showEuConsentDialog();
    }

    private void showEuConsentDialog() {
        View v = mActivity.getLayoutInflater().inflate(R.layout.dialog_eu_consent, null);
        v.findViewById(R.id.eu_consent_personalized_button).setOnClickListener(this);
        v.findViewById(R.id.eu_consent_non_personalized_button).setOnClickListener(this);
        v.findViewById(R.id.eu_consent_pro_button).setOnClickListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.eu_consent_title);
        builder.setMessage(R.string.eu_consent_message);
        builder.setView(v);
        // back or a touch outside leaves the status UNKNOWN, so a later launch asks again
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onEuDialogCancel();
            }
        });

        mEuDialog = builder.create();
        mEuDialog.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.eu_consent_personalized_button:
                mConsentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                break;
            case R.id.eu_consent_non_personalized_button:
                mConsentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                break;
            case R.id.eu_consent_pro_button:
                mListener.onEuDialogBuyProClick();
                break;
        }
        mEuDialog.dismiss();
    }

    /**
     * Called from the activity's onDestroy, so the dialog does not outlive its window.
     */
    public void onDestroy() {
        if (mEuDialog != null && mEuDialog.isShowing()) {
            mEuDialog.dismiss();
        }
    }
}
