/*
 * A non-cancelable 350×300 dp prompt offers to bind a phone number and lets the user toggle a
 * safety-notice preference that is stored in PreferenceStore. onCreateView inflates and wires the
 * views. onActivityCreated then syncs the check image with the stored preference and hides the
 * dismiss icon and notice row when the bind state is 2. onResume sizes the window each time.
 * Choosing to bind closes this prompt and opens BindTelDialog, whose callback writes the new bind
 * state into the shared config.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceHelper;
import com.belnedor.sdk.data.PreferenceStore;
import com.belnedor.sdk.listener.OnAccountManagerListener;
import com.belnedor.sdk.util.Utils;

/**
 * 登录提示
 */
public class LoginTipDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Taken from getActivity() in onCreateView; every later lookup by resource name depends on it
     * being set there first.
     */
    private Activity activity;

    /**
     * Sizes in dp, converted to pixels by Utils.dip2px in onResume.
     */
    private int width = 350;
    private int height = 300;

    private ImageView backIcon, dismissIcon, noticeCheckIcon;
    private Button bindTelButton;
    private LinearLayout noticeLayout;

    private GMcenter gmCenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        View rootView = inflater.inflate(ResourceHelper.getLayoutId(activity, "game_sdk_dialog_login_tip"), null);
        bindViews(rootView);
        // Must run before the dialog's content view is installed, which DialogFragment does after
        // onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = ResourceHelper.getStyleId(activity,"game_sdk_MyAnim");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back presses and outside touches cannot close it, so only the click paths in onClick
        // dismiss it.
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(activity, width), Utils.dip2px(activity, height));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Keeps FLAG_DIM_BEHIND set but at zero strength, so whatever is behind stays fully
        // visible.
        attributes.dimAmount = 0f;
        attributes.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(attributes);
    }

    private void refreshViews() {
        // Assigned here so that the bind callback in onClick can reach the config through it;
        // clicks only arrive after this lifecycle step.
        gmCenter = GMcenter.getInstance(activity);
        //安全公告
        if (PreferenceStore.isSafeNoticeOpen(activity)) {
            noticeCheckIcon.setImageResource(ResourceHelper.getDrawableId(activity, "game_sdk_paychecked"));
        } else {
            noticeCheckIcon.setImageResource(ResourceHelper.getDrawableId(activity, "game_sdk_unpaychecked"));
        }

        // With bind state 2, the dismiss icon and the notice row are hidden, leaving the bind
        // button as the handled action.
        if (GMcenter.getConfigInfo().getBindState() == 2) {
            dismissIcon.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
        }
    }

    private void bindViews(View rootView) {
        backIcon = (ImageView) rootView.findViewById(ResourceHelper.getViewId(activity, "iv_back"));
        dismissIcon = (ImageView) rootView.findViewById(ResourceHelper.getViewId(activity, "iv_dismiss"));
        bindTelButton = (Button) rootView.findViewById(ResourceHelper.getViewId(activity, "btn_bind_tel"));
        noticeCheckIcon = (ImageView) rootView.findViewById(ResourceHelper.getViewId(activity, "iv_is_notice"));
        noticeLayout = (LinearLayout) rootView.findViewById(ResourceHelper.getViewId(activity, "ll_is_notice"));

        // The notice row and its icon share one handler, so tapping either one toggles the same
        // setting.
        backIcon.setOnClickListener(this);
        dismissIcon.setOnClickListener(this);
        bindTelButton.setOnClickListener(this);
        noticeCheckIcon.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each click and compared, because the layout ids come from
        // ResourceHelper rather than from compiled constants.
        int vid = v.getId();
        if (vid == ResourceHelper.getViewId(activity, "iv_dismiss")) {
            close();
        } else if (vid == ResourceHelper.getViewId(activity, "btn_bind_tel")) {
            // Dismisses this prompt before the bind dialog appears, so only one prompt is on
            // screen.
            close();
            BindTelDialog bindTelDialog = new BindTelDialog(activity, new OnAccountManagerListener() {
                @Override
                public void OnSettingComplete(int type) {
                    // A completion type of 1 records bind state 1 in the shared config.
                    if (type == 1) {
                        gmCenter.getConfigInfo().setBindState(1);
                    }
                    // stays open only while further verification is required and identity is not yet set
                    if (gmCenter.getConfigInfo().getAuthMode() <= 1 || gmCenter.getConfigInfo().getRealNameState() != 0) {
                        // Example: authMode 2 with realNameState 0 fails both tests, so this call
                        // is skipped; authMode 1, or any nonzero realNameState, reaches it.
                        close();
                    }
                }

                @Override
                public void OnLogout() {
                    close();
                }
            });

            // Shown through the activity's fragment manager rather than this fragment's own
            // manager, since this fragment is being dismissed.
            bindTelDialog.showIn(activity.getFragmentManager());

        } else if (vid == ResourceHelper.getViewId(activity, "btn_identity_auth")) {//实名认证
            close();
            new IdentityAuthDialog().show(activity);
        } else if (vid == ResourceHelper.getViewId(activity, "ll_is_notice") || vid == ResourceHelper.getViewId(activity, "iv_is_notice")) {//安全公告
            // The image and the stored value are both derived from this single read, so they stay
            // in step: if the setting was on, the image becomes unchecked and false is saved.
            boolean isNotice = PreferenceStore.isSafeNoticeOpen(activity);
            if (isNotice) {
                noticeCheckIcon.setImageResource(ResourceHelper.getDrawableId(activity, "game_sdk_unpaychecked"));
            } else {
                noticeCheckIcon.setImageResource(ResourceHelper.getDrawableId(activity, "game_sdk_paychecked"));
            }
            PreferenceStore.saveSafeNoticeOpen(activity, !isNotice);
        }
    }

    public void showIn(Activity activity) {
        // The fragment's tag is this instance's toString(). commitAllowingStateLoss lets the add
        // happen even after the activity has saved its state, in which case the dialog may not be
        // restored.
        activity.getFragmentManager().beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    public void close() {
        dismiss();
    }

}
