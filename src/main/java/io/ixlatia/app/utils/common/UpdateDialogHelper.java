/*
 * Shows the prompt that comes before an update download and relies on AppUpdater for the version
 * checks. Nothing is shown unless there is a newer version that has not been ignored. A forced
 * update gets an exit button, a fixed message and a dialog that cannot be dismissed. An optional
 * update shows the release text and can be closed by tapping outside. Confirming hands over to
 * AppUpdater.showUpdateDialog, and declining a forced update exits the app.
 */
package io.ixlatia.app.utils.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import io.ixlatia.app.DBDApplication;
import io.ixlatia.app.R;
import io.ixlatia.app.model.Version;

public class UpdateDialogHelper {

    public static void show(final Activity activity, final Version version) {
        final AppUpdater updater = new AppUpdater(activity, version);
        if (!updater.hasNewVersion()) {
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogContent = inflater.inflate(R.layout.version_update_dialog, null);
        TextView topicTv = (TextView) dialogContent.findViewById(R.id.topic_tv);
        final Dialog dialog = new Dialog(activity, R.style.customDialog);
        dialog.setContentView(dialogContent);
        if (updater.isForceUpdate()) {
            TextView cancelButton = (TextView) dialogContent.findViewById(R.id.cancel_btn);
            cancelButton.setText(activity.getString(R.string.update_exit));
            topicTv.setText(activity.getResources().getString(R.string.update_remind_need));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        } else {
            dialog.setCanceledOnTouchOutside(true);
            // Null or empty release notes fall back to the default update text.
            if (TextUtils.isEmpty(version.androidUpdateContext)) {
                topicTv.setText(activity.getResources().getString(R.string.update_content));
            } else {
                topicTv.setText(version.androidUpdateContext);
            }
        }

        View cancelView = dialogContent.findViewById(R.id.cancel_btn);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (updater.isForceUpdate()) {
                    DBDApplication.Companion.requireInstance().exitApp();
                }
            }
        });
        View confirmView = dialogContent.findViewById(R.id.confirm_btn);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // showUpdateDialog repeats the version check, then shows the progress dialog or a
                // toast and starts the download.
                updater.showUpdateDialog();
            }
        });

        // This fires only when the user cancels, for example with back or an outside touch;
        // dismiss() from the buttons does not call it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (updater.isForceUpdate()) {
                    DBDApplication.Companion.requireInstance().exitApp();
                }
            }
        });

        dialog.show();
    }
}
