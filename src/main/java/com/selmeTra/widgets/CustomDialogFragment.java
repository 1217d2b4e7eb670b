/*
 * Collects a dialog's icon, title, message, view and buttons in fields. It builds a
 * CustomDialogClass from them only when the fragment manager calls onCreateDialog. Each setter
 * only records its value, so all of them must be called before the fragment is shown; a later call
 * does not reach a dialog that is already built. A zero resource id or a null text means the part
 * was not set, so it stays hidden.
 */
package com.selmeTra.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * CustomDialogClass shown through the fragment manager, so that a dialog set up while the
 * activity is paused can be shown once it resumes. The setters are kept until the dialog is built.
 */
public class CustomDialogFragment extends DialogFragment {

    /**
     * The dialog is built on the context passed to the constructor, not on the one the fragment is
     * attached to.
     */
    private final Context mContext;
    private int icon;
    private int title;
    private String message;
    private View view;
    private String okText, yesText, cancelText;
    private View.OnClickListener okListener, yesListener, cancelListener;

    public CustomDialogFragment(Context context) {
        mContext = context;
    }

    public void setIcon(int resId) {
        icon = resId;
    }

    public void setTitle(int titleId) {
        title = titleId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setButtonOk(String text, View.OnClickListener listener) {
        okText = text;
        okListener = listener;
    }

    public void setButtonYes(String text, View.OnClickListener listener) {
        yesText = text;
        yesListener = listener;
    }

    public void setButtonCancel(String text, View.OnClickListener listener) {
        cancelText = text;
        cancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomDialogClass dialog = new CustomDialogClass(mContext);
        // CustomDialogClass keeps its icon hidden unless setIcon runs, so a zero id leaves the
        // header without an icon.
        if (icon != 0)
            dialog.setIcon(icon);
        if (title != 0)
            dialog.setTitle(title);
        if (message != null)
            dialog.setMessage(message);
        if (view != null)
            dialog.setView(view);
        // Only the text decides whether a button is shown. With a null listener the button still
        // appears, but tapping it does nothing, because the buttons do not dismiss the dialog
        // themselves.
        if (okText != null)
            dialog.setButtonOk(okText, okListener);
        if (yesText != null)
            dialog.setButtonYes(yesText, yesListener);
        if (cancelText != null)
            dialog.setButtonCancel(cancelText, cancelListener);
        return dialog;
    }
}
