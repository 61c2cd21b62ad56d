package com.lantavel.themestudio.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Tells that the SMS app this theme is for (R.string.suggest_sms_pkg) is not installed and offers
 * to install it.
 */
public class SuggestHintDialog extends AlertDialog {
    private final String mSuggestPkg;

    public SuggestHintDialog(final Context context) {
        super(context);
        mSuggestPkg = context.getString(R.string.suggest_sms_pkg);
        setMessage(context.getString(R.string.suggest_hint));
        setButton(BUTTON_POSITIVE, context.getString(R.string.suggest_install), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mSuggestPkg)));
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    /**
     * Starts the SMS app when it is installed, else shows this dialog.
     */
    public void checkSuggestPkg(Context context) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(mSuggestPkg);
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else {
            show();
        }
    }
}
