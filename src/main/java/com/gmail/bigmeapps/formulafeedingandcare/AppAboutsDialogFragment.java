/*
 * Builds the "about" dialog: a version line made from string resources, a free or paid label taken
 * from MainActivity.isPro, and three texts whose links can be tapped. The listener comes from
 * newInstance or, if it is null when the fragment attaches, from the host activity. The listener
 * is called only from the remove-ads button, and that button is added only when isPro is false.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

public class AppAboutsDialogFragment extends AppCompatDialogFragment {

    interface AppAboutsDialogListener {
        void onRemoveAdsClick();
    }

    /**
     * Set by newInstance; a fragment the system recreates through the default constructor starts
     * with null here until onAttach fills it.
     */
    private AppAboutsDialogListener mListener;

    public static AppAboutsDialogFragment newInstance(AppAboutsDialogListener listener) {
        AppAboutsDialogFragment fragment = new AppAboutsDialogFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // rebuilt by the system after a rotation, the dialog answers its new host
        if (mListener == null) {
            // The cast throws ClassCastException if the host activity does not implement
            // AppAboutsDialogListener.
            mListener = (AppAboutsDialogListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View dialog = getActivity().getLayoutInflater().inflate(R.layout.dialog_app_about, null);

        TextView version = dialog.findViewById(R.id.app_version_tv);
        // Joins the label resource and the version name resource with a space between them and a
        // trailing space after.
        String versionString = getResources().getString(R.string.app_version_str) +  " " + getResources().getString(R.string.app_version_name) + " ";
        version.setText(versionString);

        TextView free_paid_version = dialog.findViewById(R.id.free_paid_version_tv);
        // Read once when the dialog is built, so the label and buttons do not change while the
        // dialog stays open.
        boolean isPaid = MainActivity.isPro;

        if (isPaid) {
            free_paid_version.setText(R.string.paid_version);
        } else {
            free_paid_version.setText(R.string.free_version);
        }

        TextView icons_text_1 = dialog.findViewById(R.id.icons_text_1);
        // LinkMovementMethod makes the links inside these texts respond to taps.
        icons_text_1.setMovementMethod(LinkMovementMethod.getInstance());
        TextView icons_text_2 = dialog.findViewById(R.id.icons_text_2);
        icons_text_2.setMovementMethod(LinkMovementMethod.getInstance());
        TextView icons_text_3 = dialog.findViewById(R.id.icons_text_3);
        icons_text_3.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setView(dialog);
        builder.setTitle(R.string.app_full_name);
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK only cancels the dialog; the listener is not told.
                getDialog().cancel();
            }
        });

        if (!isPaid) {
            builder.setPositiveButton(R.string.remove_ads, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // The listener runs before the dialog is dismissed.
                    mListener.onRemoveAdsClick();
                    dialog.dismiss();
                }
            });
        }

        return builder.create();
    }
}
