package com.gmail.bigmeapps.formulafeedingandcare;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatButton;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gmail.bigmeapps.formulafeedingandcare.billing.BillingManager;
import com.gmail.bigmeapps.formulafeedingandcare.billing.BillingProvider;
import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;

import java.util.List;

/**
 * {@link AppCompatDialogFragment} for functionality that beyond the free version limitations.
 * Shows title and price of purchase form Google Play.
 * Triggers billing flow if user presses "Buy".
 * finds purchases and shows the result.
 * Shows an error if something went wrong.
 */
public class ProVersionDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {

    private BillingProvider mBillingProvider;
    /**
     * Set only through newInstance; it is called when the user confirms a restored purchase.
     */
    private ProVersionDialogFragment.ProVersionDialogListener mListener;

    // layouts
    private View mMainBuyView, mPurchaseRestoredView, mErrorView, mLoadingView;

    // textviews to show price and info about the purchase
    private TextView mBuyTitleTv, mBuyDescriptionTv, mPriceTv;

    // SkuId of the purchase fetched from Google Play
    private String skuId;
    /**
     * Type of the fetched SKU. It goes to startPurchaseFlow together with skuId, and both stay
     * null until SKU details arrive, which is also when the buy screen first shows.
     */
    private String billingType;

    interface ProVersionDialogListener {
        void onPurchaseRestored();
    }

    public static ProVersionDialogFragment newInstance(ProVersionDialogListener listener) {
        ProVersionDialogFragment f = new ProVersionDialogFragment();
        f.mListener = listener;
        return f;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_pro_version, null);

        // init other views
        mErrorView = v.findViewById(R.id.error_layout);
        ((AppCompatButton) v.findViewById(R.id.error_ok_button)).setOnClickListener(this);

        mMainBuyView = v.findViewById(R.id.main_buy_view);
        mPriceTv = (TextView) v.findViewById(R.id.price_tv);
        mBuyTitleTv = (TextView) v.findViewById(R.id.buy_title_tv);
        mBuyDescriptionTv = (TextView) v.findViewById(R.id.buy_description_tv);
        ((AppCompatButton) v.findViewById(R.id.buy_button)).setOnClickListener(this);
        ((AppCompatButton) v.findViewById(R.id.cancel_buy_button)).setOnClickListener(this);

        mPurchaseRestoredView = v.findViewById(R.id.purchase_restored_layout);
        ((AppCompatButton) v.findViewById(R.id.purchase_restored_ok_button)).setOnClickListener(this);

        mLoadingView = v.findViewById(R.id.screen_wait);
        // first -- shows the wait screen
        setWaitScreen();

        // the billing manager is provided by the activity
        mBillingProvider = (BillingProvider) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);

        // Runs after every view is found and the wait screen is shown, because the async callbacks
        // below switch between those layouts.
        handleManagerAndUiReady();

        return builder.create();
    }

    /**
     * Shows the wait screen alone. The error layout is left as the inflated layout set it.
     */
    private void setWaitScreen() {
        mLoadingView.setVisibility(View.VISIBLE);
        mMainBuyView.setVisibility(View.GONE);
        mPurchaseRestoredView.setVisibility(View.GONE);
    }

    /**
     * Only reached from the wait screen, so the restored layout is already gone.
     */
    private void setMainBuyScreen() {
        mLoadingView.setVisibility(View.GONE);
        mMainBuyView.setVisibility(View.VISIBLE);
    }

    /**
     * Only reached from the wait screen, so the buy layout is already gone.
     */
    private void setMainRestoredScreen() {
        mLoadingView.setVisibility(View.GONE);
        mPurchaseRestoredView.setVisibility(View.VISIBLE);
    }

    // Queries purchases and SKU details and switches the UI accordingly.
    private void handleManagerAndUiReady() {

        /*
            Querying purchases. Checking if there was any purchase connected to the user account.
        */
        BillingManager.QueryPurchaseListener purchaseListener = new BillingManager.QueryPurchaseListener() {
            // On OK with a purchase found, the pro flag is saved both to storage and to the static
            // field. On OK with none found, SKU details are fetched. Any other code shows the
            // error.
            @Override
            public void onQueryPurchasesFinished(boolean found, int responseCode) {
                // if code response if OK
                if (responseCode == BillingClient.BillingResponse.OK) {
                    // if purchase found -- shows a screen which notifies about the restoration success
                    if (found) {
                        // persistent storage
                        PersistentStorage.getInstance(getContext()).addBooleanProperty("is_pro", true);
                        // save it fast
                        MainActivity.isPro = true;
                        // shows a screen which notifies about the restoration success
                        setMainRestoredScreen();
                    } else {
                        /*
                            Getting the SKU details
                        */
                        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                    // Only the first SKU in the list is offered; any others are
                                    // ignored.
                                    if (skuDetailsList.size() > 0) {
                                        SkuDetails d = skuDetailsList.get(0);
                                        skuId = d.getSku();
                                        billingType = d.getType();
                                        mBuyTitleTv.setText(d.getTitle());
                                        mBuyDescriptionTv.setText(d.getDescription());
                                        mPriceTv.setText(d.getPrice());
                                        // programm is ready. Shows the main view and lets user make a purchase
                                        setMainBuyScreen();
                                    } else {
                                        // if SKU list is empty -- shows an error
                                        displayAnErrorIfNeeded();

                                    }
                                } else {
                                    displayAnErrorIfNeeded();
                                }
                            }
                        };

                        // Query for the purchase details
                        List<String> skuList = mBillingProvider.getBillingManager().getSkus(BillingClient.SkuType.INAPP);
                        // Queries in-app SKUs only. The listener runs later, after this method has
                        // returned.
                        mBillingProvider.getBillingManager().querySkuDetailsAsync(BillingClient.SkuType.INAPP, skuList, listener);
                    }
                } else {
                    displayAnErrorIfNeeded();
                }
            }
        };
        // The chain starts here: purchases are checked first, and SKU details are fetched only
        // when nothing owned is found.
        mBillingProvider.getBillingManager().queryPurchases(purchaseListener);
    }

    // shows an error if something went wrong
    private void displayAnErrorIfNeeded() {
        // The callback may arrive after the activity is gone or finishing; in that case the views
        // are left untouched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        mLoadingView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Buy dismisses after starting the flow. Cancel and error OK just cancel. Restored OK
        // notifies the listener before cancelling.
        switch (view.getId()) {
            case R.id.buy_button:
                mBillingProvider.getBillingManager().startPurchaseFlow(skuId, billingType);
                // The dialog closes right away, so the outcome of the purchase flow is never shown
                // here.
                getDialog().dismiss();
                break;
            case R.id.cancel_buy_button:
            case R.id.error_ok_button:
                getDialog().cancel();
                break;
            case R.id.purchase_restored_ok_button:
                mListener.onPurchaseRestored();
                getDialog().cancel();
        }
    }
}
