/*
 * Builds themed AlertDialogs in four button layouts and routes their buttons to the listeners
 * stored on the helper. Every show method starts from newBuilder, which sets the title, the
 * message and the cancel hook; it then adds its buttons and shows the dialog at once. Positive
 * buttons go through notifyPositive and negative ones through negativeClick, and both read
 * confirmListener only at press time. So one helper's listener serves every dialog it has shown,
 * and replacing the listener redirects presses on dialogs that are already open.
 */
package com.qualaro.widget.other;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.apptuse.app73923643.R;

/**
 * Builds and shows one dialog per call. Listeners may be set after the show call: the buttons read
 * them when they are pressed.
 */
public class AlertDialogHelper {

    /**
     * Null until set; with no listener a press only closes the dialog.
     */
    private ConfirmListener confirmListener;
    /**
     * Only cancellation reaches this listener. A press on the negative button goes to
     * confirmListener instead.
     */
    private CancelListener cancelListener;

    /**
     * Callers implement either onConfirm/onCancel or onPositiveClick/onNegativeClick; the other
     * pair keeps its empty default. The positive button calls onConfirm and onPositiveClick, the
     * negative button onCancel and onNegativeClick.
     */
    public interface ConfirmListener {
        default void onConfirm() {
        }

        default void onCancel() {
        }

        default void onPositiveClick() {
        }

        default void onNegativeClick() {
        }
    }

    /**
     * Called when the dialog is cancelled (back key or a touch outside it).
     */
    public interface CancelListener {
        default void onDialogCancelled() {
        }
    }

    public void setConfirmListener(ConfirmListener listener) {
        this.confirmListener = listener;
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * OK and Cancel buttons.
     */
    public void showMessage(Context context, String title, String message) {
        AlertDialog.Builder builder = newBuilder(context, title, message);
        builder.setPositiveButton(R.string.widget_ok, positiveClick());
        builder.setNegativeButton(R.string.widget_cancel, negativeClick());
        builder.show();
    }

    /**
     * OK button only. With finishOnOk, OK also finishes the activity the dialog was shown in.
     */
    public void showDialog(final Context context, String title, String message, final boolean finishOnOk) {
        AlertDialog.Builder builder = newBuilder(context, title, message);
        // This method uses its own click listener, unlike the other show methods, so that it can
        // finish the activity after notifying.
        builder.setPositiveButton(R.string.widget_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyPositive();
                // The listener is told before finish runs, so it still sees a live activity. A
                // context that is not an Activity skips finishing even with finishOnOk set.
                if (finishOnOk && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        builder.show();
    }

    /**
     * OK button only.
     */
    public void showAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = newBuilder(context, title, message);
        builder.setPositiveButton(R.string.widget_ok, positiveClick());
        builder.show();
    }

    /**
     * Yes and No buttons.
     */
    public void showConfirmDialog(Context context, String title, String message) {
        AlertDialog.Builder builder = newBuilder(context, title, message);
        builder.setPositiveButton(R.string.widget_yes, positiveClick());
        builder.setNegativeButton(R.string.widget_no, negativeClick());
        builder.show();
    }

    private AlertDialog.Builder newBuilder(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        // Attached to every dialog this helper builds, whatever its buttons.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onDialogCancelled();
                }
            }
        });
        return builder;
    }

    /**
     * Each call makes a new stateless listener, so the fields are read when the button is pressed,
     * not when the dialog is built.
     */
    private DialogInterface.OnClickListener positiveClick() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyPositive();
            }
        };
    }

    private DialogInterface.OnClickListener negativeClick() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (confirmListener != null) {
                    confirmListener.onCancel();
                    confirmListener.onNegativeClick();
                }
            }
        };
    }

    /**
     * onConfirm always runs before onPositiveClick. With the interface's empty defaults, only the
     * method the caller overrode has an effect.
     */
    private void notifyPositive() {
        if (confirmListener != null) {
            confirmListener.onConfirm();
            confirmListener.onPositiveClick();
        }
    }
}
