/*
 * Shows a full-screen, transparent-backed exit confirmation with two buttons and reports the
 * choice to the exit listener held by GMcenter. Callers use showDialog, which stores the activity
 * and adds the fragment. onCreateView inflates the layout and wires both buttons to onClick, and
 * onResume stretches the window to fill the screen. Cancelling only dismisses the dialog and calls
 * onCancel, while confirming dismisses it, runs exitGame and then calls onSuccess.
 */
package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceHelper;

public class ExitDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set by showDialog, then overwritten with getActivity() in onCreateView; the confirm branch
     * of onClick uses it.
     */
    private Activity activity;
    private TextView positiveButton;
    private TextView negativeButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View root = inflater.inflate(ResourceHelper.getLayoutId(getActivity(), "game_sdk_dialog_exit"), null);
        initViews(root);

        // The title must be removed here, before DialogFragment attaches the returned view as
        // content, because window features cannot be requested after content is added.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        //充满屏幕
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initViews(View view) {
        negativeButton = (TextView) view.findViewById(ResourceHelper.getViewId(getActivity(), "game_sdk_dialog_negativeButton"));
        positiveButton = (TextView) view.findViewById(ResourceHelper.getViewId(getActivity(), "game_sdk_dialog_positiveButton"));

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    public void showDialog(Activity activity) {
        this.activity = activity;
        show(activity.getFragmentManager(), this.toString());
    }

    public void dismissDialog() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The two buttons are told apart by resolving each resource id by name at click time.
        if (viewId == ResourceHelper.getViewId(getActivity(), "game_sdk_dialog_negativeButton")) {
            dismissDialog();
            GMcenter.getInstance(getActivity()).getExitGameListener().onCancel();
        } else if (viewId == ResourceHelper.getViewId(getActivity(), "game_sdk_dialog_positiveButton")) {
            dismissDialog();
            // exitGame runs before the listener's onSuccess is called.
            GMcenter.getInstance(activity).exitGame(activity);
            GMcenter.getInstance(activity).getExitGameListener().onSuccess();
        }
    }
}
