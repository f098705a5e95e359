/*
 * Collects a real name and ID number, checks them on the device, and posts them to the server. It
 * also keeps a stored on/off flag that the user toggles with a check icon. Views are bound in
 * onCreateView before onActivityCreated reads the stored flag, and onResume sizes the window.
 * Submitting shows a loading dialog and sends an encoded JSON request. The ApiTask callbacks map
 * the server's "code" to handler messages, which show toasts and close the dialog only on success.
 */
package com.belnedor.sdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceHelper;
import com.belnedor.sdk.data.PreferenceStore;
import com.belnedor.sdk.util.ApiTask;
import com.belnedor.sdk.util.LoadingDialog;
import com.belnedor.sdk.util.SdkApi;
import com.belnedor.sdk.util.ToastUtils;
import com.belnedor.sdk.util.Utils;
import com.belnedor.sdk.util.ValidateUtil;
import com.belnedor.sdk.widget.ClearEditText;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the click listener for its own views and the HTTP callback for the submit request,
 * so every user action and server reply lands in this class.
 */
public class IdentityAuthDialog extends DialogFragment implements View.OnClickListener, ApiTask.HttpCallback {
    private Activity activity;
    private GMcenter center;

    private ImageView backImage;
    private ImageView dismissImage;
    private TextView noticeText;

    private ClearEditText nameInput;
    private ClearEditText idNumberInput;
    private Button authButton;

    private ImageView noticeImage;
    private LinearLayout noticeLayout;

    private final int smallWidth = 200;
    private final int largeWidth = 400;
    private final int zeroOffset = 0;
    /**
     * Sizes in dp, which onResume converts with Utils.dip2px before calling setLayout.
     */
    private int dialogWidth = 350;
    private int dialogHeight = 325;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Cached first because bindViews, the click handler and the network callbacks all resolve
        // resources through this activity.
        activity = getActivity();

        // The layout, and every view ID below, is looked up by name through ResourceHelper at
        // runtime instead of through compiled R constants.
        View view = inflater.inflate(ResourceHelper.getLayoutId(activity, "game_sdk_dialog_identity_auth"), null);
        bindViews(view);
        // The window feature must be requested before the dialog's content is shown, which is why
        // it is done here rather than in onResume.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().getAttributes().windowAnimations = ResourceHelper.getStyleId(activity, "game_sdk_MyAnim");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views that updateCheckState touches are already bound.
        center = GMcenter.getInstance(activity);

        updateCheckState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // With cancelable off, the back key and outside touches do nothing, so the dialog closes
        // only through close().
        getDialog().setCancelable(false);
        getDialog().getWindow().setLayout(Utils.dip2px(activity, dialogWidth), Utils.dip2px(activity, dialogHeight));
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 隐藏dailog背景边缘
        Window win = getDialog().getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // The dim flag is set but the amount is zero, so nothing behind the dialog is darkened.
        params.dimAmount = 0f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        win.setAttributes(params);
    }

    /**
     * Sets the check icon from the stored flag. When auth mode is 2, it hides the dismiss icon and
     * the toggle row, so only the back icon and submit are left.
     */
    private void updateCheckState() {
        if (PreferenceStore.isIdentityAuthOpen(activity)) {
            noticeImage.setImageResource(ResourceHelper.getDrawableId(activity, "game_sdk_paychecked"));
        } else {
            noticeImage.setImageResource(ResourceHelper.getDrawableId(activity, "game_sdk_unpaychecked"));
        }
        if (GMcenter.getConfigInfo().getAuthMode() == 2) {
            dismissImage.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
        }
    }

    private void bindViews(View view) {
        backImage = (ImageView) view.findViewById(ResourceHelper.getViewId(activity, "iv_back"));
        dismissImage = (ImageView) view.findViewById(ResourceHelper.getViewId(activity, "iv_dismiss"));
        noticeText = (TextView) view.findViewById(ResourceHelper.getViewId(activity, "tv_notice"));

        nameInput = (ClearEditText) view.findViewById(ResourceHelper.getViewId(activity, "et_name"));
        idNumberInput = (ClearEditText) view.findViewById(ResourceHelper.getViewId(activity, "et_id_number"));
        authButton = (Button) view.findViewById(ResourceHelper.getViewId(activity, "btn_identity_auth"));

        noticeImage = (ImageView) view.findViewById(ResourceHelper.getViewId(activity, "iv_is_notice"));
        noticeLayout = (LinearLayout) view.findViewById(ResourceHelper.getViewId(activity, "ll_is_notice"));

        backImage.setOnClickListener(this);
        dismissImage.setOnClickListener(this);
        authButton.setOnClickListener(this);
        noticeImage.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The IDs are resolved at runtime and are not constants, so an if/else chain is used
        // instead of a switch.
        if (v.getId() == ResourceHelper.getViewId(activity, "iv_back")) {
            close();
        } else if (v.getId() == ResourceHelper.getViewId(activity, "iv_dismiss")) {
            // After closing, a LoginTipDialog follows only when the config's isCheck is 0 and the
            // safe-notice preference is off.
            close();
            if (GMcenter.getConfigInfo().getIsCheck() == 0) {
                if (!PreferenceStore.isSafeNoticeOpen(activity)) {
                    new LoginTipDialog().showIn(activity);
                }
            }
        } else if (v.getId() == ResourceHelper.getViewId(activity, "btn_identity_auth")) {
            submitIdentity();
        } else if (v.getId() == ResourceHelper.getViewId(activity, "ll_is_notice") || v.getId() == ResourceHelper.getViewId(activity, "iv_is_notice")) {
            // Shows the icon for the opposite of the stored value and then saves that negation, so
            // the icon and the preference flip together.
            boolean openIdentityAuth = PreferenceStore.isIdentityAuthOpen(activity);
            if (openIdentityAuth) {
                noticeImage.setImageResource(ResourceHelper.getDrawableId(activity, "game_sdk_unpaychecked"));
            } else {
                noticeImage.setImageResource(ResourceHelper.getDrawableId(activity, "game_sdk_paychecked"));
            }
            PreferenceStore.saveIdentityAuthOpen(activity, !openIdentityAuth);
        }
    }

    private void submitIdentity() {
        String nameString = nameInput.getText().toString().trim();
        String idNumberString = idNumberInput.getText().toString().trim();
        // The ID is checked before the name, so if both fields are empty only the ID-card message
        // appears.
        if (!ValidateUtil.isValidIdCard(idNumberString)) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_sfzinfo"));
            return;
        }

        if (nameString == null || nameString.equals("")) {
            ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_realname"));
        } else {
            // Builds the JSON from the trimmed inputs and the config, runs it through
            // Utils.toEncode, then URL-encodes it. The loading dialog opened here is dismissed in
            // onSuccess or onError.
            String jsonString = Utils.getJsonInfoByShiming("shiming", activity, nameString.trim(), idNumberString, center.getConfigInfo());
            LoadingDialog.show(activity, "");
            SdkApi.postPayParams(activity, this, URLEncoder.encode(Utils.toEncode(jsonString)));
        }
    }

    public void show(Activity context) {
        // The fragment's toString serves as its tag. commitAllowingStateLoss lets the dialog be
        // added even after the activity has saved its state.
        context.getFragmentManager().beginTransaction().add(this, toString()).commitAllowingStateLoss();
    }

    public void close() {
        dismiss();
    }

    /**
     * Replies pass through this handler, so toasts and close() run on the looper of the thread
     * that created the fragment. Only message 200 closes the dialog, and messages 4 and 5 reuse
     * the local validation texts.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_shiming_error"));
                    break;
                case 6:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_needshiming"));
                    break;
                case 200:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_shiming_success"));
                    close();
                    break;
                case 4:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_realname"));
                    break;
                case 5:
                    ToastUtils.show(activity, ResourceHelper.getString(activity, "game_sdk_win_account_sfzinfo"));
                    break;
            }
        }
    };

    private void handleResponse(final String result) {
        // The code starts at 0, so malformed JSON or a missing "code" key falls through to the
        // generic error toast.
        int code = 0;
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Code 1 maps to success message 200, and codes 0, 2 and 3 all map to the generic error 0.
        // Any other code sends nothing, which leaves the dialog open without feedback.
        switch (code) {

            case 1: {
                // 成功
                messageHandler.sendMessage(messageHandler.obtainMessage(200));
                break;
            }
            case 0: {
                messageHandler.sendMessage(messageHandler.obtainMessage(0));
                break;
            }
            case 2: {
                messageHandler.sendMessage(messageHandler.obtainMessage(0));
                break;
            }
            case 3: {
                messageHandler.sendMessage(messageHandler.obtainMessage(0));
                break;
            }
            case 4: {
                messageHandler.sendMessage(messageHandler.obtainMessage(4));
                break;
            }
            case 5: {
                messageHandler.sendMessage(messageHandler.obtainMessage(5));
                break;
            }
        }
    }

    @Override
    public void onSuccess(int type, Object result) {
        switch (type) {
            // Only callbacks of type 33 are handled. Other types are ignored and leave the loading
            // dialog untouched.
            case 33: {
                LoadingDialog.dismiss();
                // A null or empty body counts as failure, and so does any exception thrown while
                // handling the response.
                if (result != null && result.toString().length() > 0) {
                    try {
                        handleResponse(result.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        messageHandler.sendMessage(messageHandler.obtainMessage(0));
                    }
                } else {
                    messageHandler.sendMessage(messageHandler.obtainMessage(0));
                }
                break;
            }
        }
    }

    @Override
    public void onError(int type, int status) {
        switch (type) {
            case 33: {
                LoadingDialog.dismiss();
                // Any transport error, whatever its status, shows the same generic error toast as
                // a failed server reply.
                messageHandler.sendMessage(messageHandler.obtainMessage(0));
                break;
            }
        }
    }

}
