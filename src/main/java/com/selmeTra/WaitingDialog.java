package com.selmeTra;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.selmeTra.widgets.CustomDialogClass;

/**
 * Dialog shown while a task runs; at most one instance is tracked in the static field so a new
 * request can close the previous one first.
 */
public class WaitingDialog extends DialogFragment {
    public static WaitingDialog mWaitingDialog;
    boolean isBusy = false;
    private onTimeOutListener mListener;
    // runs the timeout check of the display in progress; hiding drops it
    private final Handler mTimeoutHandler = new Handler();

    /**
     * @return Return single instance of the WaitingDialog.
     */
    synchronized public static WaitingDialog newInstance() {
        // Any previous dialog still on screen is marked not busy and dismissed before it is
        // replaced, so two loading dialogs never stack.
        if (mWaitingDialog != null && mWaitingDialog.isVisible()) {
            mWaitingDialog.setBusy(false);
            mWaitingDialog.dismissAllowingStateLoss();
        }
        mWaitingDialog = new WaitingDialog();
        return mWaitingDialog;
    }

    /**
     * @return Return single instance of the WaitingDialog.
     */
    public static WaitingDialog getmWaitingDialog() {
        return mWaitingDialog;
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes so isBusy and the listener survive rotation.
        setRetainInstance(true);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CustomDialogClass customDialogClass = new CustomDialogClass(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View myView = inflater.inflate(R.layout.layout_loading, null);

        customDialogClass.setView(myView);
        customDialogClass.hideTitle();
        // Not cancelable, so the user cannot close it with back or an outside tap; only hideWidget
        // or the timeout closes it.
        setCancelable(false);
        return customDialogClass;
    }

    /**
     * Display WaitingDialog.
     *
     * @param manager FragmentManager
     */
    synchronized public void displayWidget(FragmentManager manager) {
        // Hides first, so calling this twice re-shows the dialog instead of leaving a stale one or
        // showing a second.
        hideWidget();
        if (!isBusy) {
            // isBusy is set only after show is called; it is what later hideWidget calls check.
            show(manager, "");
            isBusy = true;
        }
    }

    /**
     * Display WaitingDialog with timout for doTask.
     *
     * @param manager   FragmentManager
     * @param delay     timeout for task, -1 if no timeout
     * @param mListener listener call back when time out occurs
     */
    synchronized public void displayWidgetForFixedTime(final FragmentManager manager, int delay, onTimeOutListener mListener) {
        displayWidget(manager);
        this.mListener = mListener;
        // A delay of -1 means no timeout; any other value, even 0, schedules the check.
        if (delay != -1) {
            mTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If hideWidget already ran before the delay ended, this check was dropped
                    // and neither hide nor the listener runs.
                    if (isBusy) {
                        hideWidget();
                        // Reads the field at fire time, so a listener set later through
                        // setmListener is the one called.
                        if (WaitingDialog.this.mListener != null)
                            WaitingDialog.this.mListener.onTimeout();
                    }
                }
            }, delay);
        }
    }

    /**
     * Hide WaitingDialog.
     */
    synchronized public void hideWidget() {
        mTimeoutHandler.removeCallbacksAndMessages(null);
        // isBusy goes false before dismiss; the dismiss is allowed after the activity saved its
        // state, so the dialog closes then too.
        if (isBusy) {
            isBusy = false;
            try {
                dismissAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void setBusy(boolean isBusy) {
        this.isBusy = isBusy;
    }

    public onTimeOutListener getmListener() {
        return mListener;
    }


    public void setmListener(onTimeOutListener mListener) {
        this.mListener = mListener;
    }

    /**
     * interface to implement time out method and respond any time out occurs.
     */
    public interface onTimeOutListener {
        void onTimeout();
    }

    @Override
    public void onDestroyView() {
        // With a retained instance the dialog's dismiss listener is cleared before the view is
        // destroyed, so that teardown is not handled as a user dismissal.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
}
