/*
 * Wraps an AlertDialog. The constructor stores the context, title and message, setListener may be
 * called at any time, and showDialog builds and shows a new dialog every time it runs. Each button
 * reports to the listener as read at tap time, so a listener set after the dialog is shown still
 * hears the tap. With no listener set, a tap only closes the dialog.
 */
package io.ixlatia.app.ui.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import io.ixlatia.app.R;

/**
 * A dialog with a title, a message and two buttons; the listener hears which one was tapped.
 */
public class ConfirmDialog {

    public interface OnDialogClickListener {
        void onCancel();

        void onConfirm();
    }

    private final Context context;
    private final String title;
    private final String message;
    /**
     * This field is not final, unlike the others, so it can be set or replaced after construction.
     */
    private OnDialogClickListener listener;

    public ConfirmDialog(Context context, String title, String message) {
        this.context = context;
        this.title = title;
        this.message = message;
    }

    public void setListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        // No cancel listener is set, so closing the dialog with back or an outside touch reaches
        // neither callback.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.confirm_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton(R.string.confirm_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .show();
    }
}
