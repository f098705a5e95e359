/*
 * Builds a horizontal strip of menu buttons for the floating overlay, one per feature that the
 * shared config switches on, and runs the matching action when a button is tapped. buildButtons
 * reads the switches through GMcenter.getConfigInfo() and calls addButton for each enabled one, so
 * the left-to-right order of the buttons follows the order of the checks. Each button carries a
 * short string tag. onClick reads that tag, tells the owning ActionBarlistener to collapse the
 * menu, and opens a WebDialogFragment with a page key in the host activity's fragment manager.
 */
package com.belnedor.sdk.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceHelper;
import com.belnedor.sdk.data.AccountInfo;
import com.belnedor.sdk.listener.ActionBarlistener;
import com.belnedor.sdk.util.ToastUtils;
import com.belnedor.sdk.util.Utils;

/**
 * Each instance builds its buttons once, in the constructor, so a change to the config switches
 * shows only in a newly created toolbar.
 */
public class FloatToolBar extends LinearLayout implements View.OnClickListener {
	private Context context;
	private ActionBarlistener listener;
	private boolean onRightSide;
	private AccountInfo configInfo;

	public FloatToolBar(Context context, ActionBarlistener listener, boolean onRightSide) {
		super(context);
		this.listener = listener;
		this.onRightSide = onRightSide;
		this.init();
	}
	
	private void init() {
		context = this.getContext();
		// Holds the shared config object at construction time; buildButtons still reads each
		// switch through GMcenter directly.
		configInfo = GMcenter.getConfigInfo();
		this.setOrientation(LinearLayout.HORIZONTAL);
		buildButtons();
	}

	/**
	 * An int switch must equal exactly 1; any other value leaves its button out. For example, with
	 * only the pay log and community switches at 1, the bar shows the pay log button followed by
	 * the community button.
	 */
	private void buildButtons() {
		if(GMcenter.getConfigInfo().getMoreAppSwitch()==1)
			addButton(
			ResourceHelper.getDrawableId(context, "game_sdk_toolbaricon_moreapp"), 
			ResourceHelper.getString(context, "game_sdk_win_tool_moreapp"), 
			"a");
		if(GMcenter.getConfigInfo().getPayLogSwitch()==1)
			addButton(
			ResourceHelper.getDrawableId(context, "game_sdk_toolbaricon_paylog"),
			ResourceHelper.getString(context, "game_sdk_win_tool_paylog"),
			"p");
		if(GMcenter.getConfigInfo().getManageSwitch()==1)
			addButton(
			ResourceHelper.getDrawableId(context, "game_sdk_toolbaricon_manage"),
			ResourceHelper.getString(context, "game_sdk_win_account_manage"), 
			"m");
		if(GMcenter.getConfigInfo().getBbsSwitch()==1)
			addButton(
			ResourceHelper.getDrawableId(context, "game_sdk_toolbaricon_bbs"), 
			ResourceHelper.getString(context, "game_sdk_win_tool_shequ"), 
			"b");
		if(GMcenter.getConfigInfo().getPackSwitch()==1)
			addButton(
			ResourceHelper.getDrawableId(context, "game_sdk_toolbaricon_pack"), 
			ResourceHelper.getString(context, "game_sdk_win_tool_pack"),
			"ps");
		// Customer service is gated by a boolean flag instead of an int switch.
		if(GMcenter.getConfigInfo().isShowCustomerServiceCenter()) {
			addButton(
			ResourceHelper.getDrawableId(context, "game_sdk_toolbaricon_customer_service"),
			ResourceHelper.getString(context, "game_sdk_win_tool_customer_service"), 
			"cs");
		}
		this.setBackgroundResource(ResourceHelper.getDrawableId(context, "game_sdk_shape_bg_float_view_bar"));
		// Adds 20dp of horizontal padding on both ends of the bar and none vertically.
		this.setPadding(Utils.dip2px(context, 20), 0, Utils.dip2px(context, 20), 0);
	}

	/**
	 * Inflates one item view per call, with no parent. addView then gives it default LinearLayout
	 * params, so items sit side by side in the horizontal bar.
	 */
	private void addButton(int drawable, String title, String callFlag) {
		View view = LayoutInflater.from(context).inflate(
				ResourceHelper.getLayoutId(context, "game_sdk_item_float_view_bar"), null);

		ImageView iv_icon = (ImageView) view.findViewById(ResourceHelper.getViewId(context, "iv_icon"));
		TextView tv_name = (TextView) view.findViewById(ResourceHelper.getViewId(context, "tv_name"));

		iv_icon.setImageResource(drawable);
		tv_name.setText(title);
		// The tag is the only link between a button and its action, so it must match one of the
		// strings compared in onClick.
		view.setTag(callFlag);
		view.setOnClickListener(this);
		this.addView(view);
	}

	/**
	 * The tag is cast to String; every button is created by addButton with a String tag. The
	 * listener values differ by branch: 0 for most pages, 1 for account management when logged in,
	 * and no call at all for customer service.
	 */
	public void onClick(View v) {
		String flag = (String) v.getTag();
		// One dismiss callback is shared by all branches, and it only writes a log line.
		PopupWindow.OnDismissListener ondismiss = new PopupWindow.OnDismissListener() {
			@Override
            public void onDismiss() {
				Utils.E("PopupWindow Close");
            }
        };
		if (flag.equals("b")) {
			this.listener.changeBar(0);
			WebDialogFragment newFragment = new WebDialogFragment();
			newFragment.open("bbs", ondismiss);
			newFragment.showIn(GMcenter.getInstance(context).getActivity().getFragmentManager());
			
		} else if (flag.equals("a")) {
			this.listener.changeBar(0);
			WebDialogFragment newFragment = new WebDialogFragment();
			newFragment.open("moreapp", ondismiss);
			newFragment.showIn(GMcenter.getInstance(context).getActivity().getFragmentManager());
		} else if (flag.equals("m")) {
			// Account management opens only when getIsLogin() returns exactly 1. Otherwise the
			// menu collapses and a not-logged-in toast is shown.
			if(GMcenter.getInstance(context).getIsLogin()==1){
				// Passing 1 rather than 0 lets the listener tell this case apart; FloatView resets
				// its letterStyle to 0 on it.
				this.listener.changeBar(1);
				WebDialogFragment newFragment = new WebDialogFragment();
				newFragment.open("manage", ondismiss);
				newFragment.showIn(GMcenter.getInstance(context).getActivity().getFragmentManager());
			} else {
				this.listener.changeBar(0);
				ToastUtils.show(context, ResourceHelper.getString(context, "game_sdk_hint_no_login"));
			}
		} else if (flag.equals("p")) {
			this.listener.changeBar(0);
			WebDialogFragment newFragment = new WebDialogFragment();
			newFragment.open("payorder", ondismiss);
			newFragment.showIn(GMcenter.getInstance(context).getActivity().getFragmentManager());
		} else if (flag.equals("ps")) {
			this.listener.changeBar(0);
			WebDialogFragment newFragment = new WebDialogFragment();
			newFragment.open("pack", ondismiss);
			newFragment.showIn(GMcenter.getInstance(context).getActivity().getFragmentManager());
		} else if (flag.equals("cs")) {
			// This branch does not call the listener, so the menu keeps its current visibility
			// while the dialog opens.
			WebDialogFragment newFragment = new WebDialogFragment();
			newFragment.open("customerService", ondismiss);
			newFragment.showIn(GMcenter.getInstance(context).getActivity().getFragmentManager());
		}
	}
	
}
