/*
 * Shows the app's modal alerts. buildDialog fills the shared two-button layout with a title, a
 * scrollable message and a hidden cancel button, and each alert method wires the OK button before
 * showing the dialog. Loading dialogs are passed straight to DialogUtil. Alerts are silently
 * skipped when the activity is null or finishing, so nothing is shown on a closing screen.
 */
package com.valneto.partner.utils.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valneto.partner.R;
import com.valneto.partner.contants.Data;
import com.valneto.partner.utils.DialogUtil;

/**
 * The app's alerts, on the dialog_custom_two_btn layout, and its one loading dialog.
 */
public class DialogPopup {

    /**
     * Replaces a loading dialog already showing, so one shows at a time.
     */
    public static void showLoadingDialog(Context context, String message) {
        DialogUtil.showLoadingDialog(context, message);
    }

    public static void dismissLoadingDialog() {
        DialogUtil.dismissLoadingDialog();
    }

    public void alertPopup(Activity activity, String title, String message) {
        alertPopupWithListener(activity, title, message, null);
    }

    /**
     * An alert whose OK closes it, then runs listener when there is one.
     */
    public void alertPopupWithListener(Activity activity, String title, String message, final View.OnClickListener listener) {
        final Dialog dialog = buildDialog(activity, title, message);
        if (dialog == null) {
            return;
        }
        TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the listener runs lets the listener open another dialog or
                // leave the screen with this one already closed.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        dialog.show();
    }

    /**
     * Says an update is needed; Update opens the app's page in the store.
     */
    public void alertUpdatePopup(final Activity activity, String title, String message) {
        final Dialog dialog = buildDialog(activity, title, message);
        if (dialog == null) {
            return;
        }
        TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
        btnOk.setText(activity.getString(R.string.update));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The flag is set before the screen is left, so other code reading Data can tell
                // that the store was opened.
                Data.isOpenGooglePlay = true;
                try {
                    // The market scheme opens the store app. If no app handles it,
                    // ActivityNotFoundException falls back to the store's web page.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
                // The current screen closes in either case, so coming back from the store does not
                // return to this alert.
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * The partner team's word to a partner, under its title.
     */
    public void alertPartnerPopup(Activity activity, String title, String message) {
        alertPopup(activity, title, message);
    }

    private Dialog buildDialog(Activity activity, String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_LoadingDialogFade;
        dialog.setContentView(R.layout.dialog_custom_two_btn);
        dialog.getWindow().getAttributes().dimAmount = Data.DIALOG_DIM_AMOUNT;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The dialog is not cancelable, so back presses and outside touches do nothing and only
        // the OK button closes it.
        dialog.setCancelable(false);

        TextView textHead = (TextView) dialog.findViewById(R.id.textHead);
        textHead.setTypeface(Data.getFontMedium(activity));
        // An empty title falls back to the generic alert string. Any other title, including null,
        // is passed to the view as given.
        textHead.setText("".equals(title) ? activity.getString(R.string.alert) : title);
        TextView textMessage = (TextView) dialog.findViewById(R.id.textMessage);
        textMessage.setTypeface(Data.getFont(activity));
        // The movement method lets a long message scroll inside its text view.
        textMessage.setMovementMethod(new ScrollingMovementMethod());
        textMessage.setText(message);
        // Every alert here has a single button, so cancel is hidden and takes up no space.
        dialog.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        return dialog;
    }
}
