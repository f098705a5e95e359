/*
 * Shows a draggable floating button as a panel window on top of the host activity, with a
 * tap-to-toggle menu built from FloatToolBar. One instance is shared through getInstance and is
 * added to the window during construction. Touch input moves the window; on release it snaps to
 * the nearer horizontal edge, saves the position, and schedules an auto-hide. A Timer posts hide
 * messages to a Handler, which shrinks the icon to a half-width edge tab. A config response
 * (onSuccess type 0) updates the shared AccountInfo and letterStyle, then posts message 200, which
 * attaches the view if it is not yet attached. destroy stops the timer, drops queued messages, and
 * clears the singleton.
 */
package com.belnedor.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.center.ResourceHelper;
import com.belnedor.sdk.data.AccountInfo;
import com.belnedor.sdk.data.PreferenceStore;
import com.belnedor.sdk.listener.ActionBarlistener;
import com.belnedor.sdk.util.ApiTask.HttpCallback;
import com.belnedor.sdk.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FloatView extends LinearLayout implements 
		View.OnTouchListener, HttpCallback {
	/**
	 * The shared instance; destroy and rebuild set it back to null so the next getInstance
	 * constructs a new one.
	 */
	private static FloatView instance;
	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View floatView;
	private FrameLayout container;
	private LinearLayout menu;
	private ImageView icon;
	private boolean onRightSide;
	private Timer timer;
	private TimerTask hideTask;
	/**
	 * What code for collapsing the icon. It is posted by the timer task, hide() and show();
	 * message 200 separately requests attachment.
	 */
	private final int msgHide = 100; 
	private final int msgShow = 101;
	private FloatToolBar toolBar;
	private float downX, downY;
	/**
	 * dragging is set once a move passes the drag threshold, and the container's click listener
	 * checks it to ignore the tap that ends a drag. hideScheduled is set by scheduleAutoHide and
	 * cleared by the first hide message handled, so later timer ticks do nothing.
	 */
	private boolean dragging, hideScheduled;
	private boolean moved = true;
	private int screenWidth,screenHeight;
	private static GMcenter center;
	private static AccountInfo configInfo;
	/**
	 * When 1, alternate icon drawables are used. It is set from "letternum" in the config response
	 * and reset to 0 when the toolbar listener receives 1.
	 */
	private int letterStyle = 0; 
	/**
	 * Size of the icon in dp, converted with Utils.dip2px wherever it is applied.
	 */
	public final int iconSize = 60;
	/**
	 * Becomes true only after windowManager.addView succeeds. It gates message 200 and the
	 * collapse in the handler.
	 */
	private boolean added = false;
	
	private FloatView(Activity activity) {
		super(activity);
		center = GMcenter.getCenter(activity);
		this.init(activity);
	}
		
	/**
	 * Uses double-checked locking on the class. Any exception during construction clears the
	 * instance and calls GMcenter.SystemExit().
	 */
	public static FloatView getInstance(Activity activity) {
		try {
			if (instance == null) {
				synchronized (FloatView.class) {
					if (instance == null) {
						instance = new FloatView(activity);
					}
				}
			}
		} catch (Exception e) {
			instance = null;
			GMcenter.SystemExit();
		}
		return instance;
	}
	
	@SuppressLint("NewApi")
	protected void attachToWindow() {
		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		layoutParams.format = PixelFormat.RGBA_8888;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		screenHeight = windowManager.getDefaultDisplay().getHeight();
		layoutParams.x = 0;
		layoutParams.y = screenHeight / 2;
		layoutParams.width = LayoutParams.WRAP_CONTENT;
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		
		View view = inflateView(context);
		// Each view is detached before being added again, because Android throws when a view that
		// still has a parent is added. This lets attachToWindow run again on the same instance.
		Utils.removeParentView(view);
		removeAllViews();
		addView(view);
		Utils.removeParentView(this);
		
		try{
			// If this fails, added stays false, so a later message 200 can retry the attach.
			windowManager.addView(this, layoutParams);
			added=true;
		}catch (Exception ex){
			
		}
		
		this.timer = new Timer();
		// A new Timer is created on every attach. hide() leaves the view GONE; its hide message
		// collapses the icon only if an auto-hide was already scheduled.
		hide();
	}
	
	@SuppressLint("NewApi")
	private void init(Activity activity) {
		context = activity;
		configInfo = GMcenter.getConfigInfo();
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
		if(!added)
			attachToWindow();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		int lastX = layoutParams.x;
		int lastY = layoutParams.y;
		
		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				if (onRightSide) {
					layoutParams.x = screenWidth;
					layoutParams.y = lastY;
				}	else {
					layoutParams.x = lastX;
					layoutParams.y = lastY;
				}
				break;
			case Configuration.ORIENTATION_PORTRAIT:
				if (onRightSide) {
					layoutParams.x = screenWidth;
					layoutParams.y = lastY;
				} else {
					layoutParams.x = lastX;
					layoutParams.y = lastY;
				}
				break;
			default:
				break;
		}
		windowManager.updateViewLayout(this, layoutParams);
	}
	
	private View inflateView(Context context) {
		// Layout and view ids are looked up by name through ResourceHelper. The container is the
		// target for both click and touch, and the icon is forced to an iconSize square.
		floatView = LayoutInflater.from(context).inflate(ResourceHelper.getIdByName(context, "layout", "game_sdk_float_view"), null);
		container = (FrameLayout) floatView.findViewById(ResourceHelper.getIdByName(context, "id", "game_sdk_float_view"));
		menu = (LinearLayout) floatView.findViewById(ResourceHelper.getIdByName(context, "id", "game_sdk_menu"));
		icon = (ImageView) floatView.findViewById(ResourceHelper.getIdByName(context, "id", "game_sdk_float_view_icon_imageView"));
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Utils.dip2px(this.context, iconSize), Utils.dip2px(this.context, iconSize));
		icon.setLayoutParams(layoutParams);
		
		// 显示ActionBar
		container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.E("mImageView  onClick mDraging  " + dragging);
				// The click only toggles the menu when the gesture was not a drag; onTouch returns
				// false so this listener still receives the tap.
				if(!dragging){
					if (menu.getVisibility() == View.GONE)
						menu.setVisibility(View.VISIBLE);
					else
						menu.setVisibility(View.GONE);
				}
			}
		});
		
		// alignToSide later discards this toolbar and adds a newly built one to menu.
		toolBar = new FloatToolBar(context, new ActionBarlistener() {
			@Override
			public void changeBar(int position) {
				Utils.E(" changeBar " + position);
				// Only a value of 1, sent for account management when logged in, resets
				// letterStyle; every call hides the menu.
				if (position == 1){
					letterStyle = 0;
				}
				menu.setVisibility(View.GONE);
			}
		}, onRightSide);
		Utils.removeParentView(toolBar);
		container.setOnTouchListener(this);
		return floatView;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouch(View v, MotionEvent event) {
		cancelHide();
		int X = (int)event.getRawX();
		int Y = (int)event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragging = false; 
				moved = false;
				Utils.E("ACTION_DOWN");
				downX = event.getRawX();
				downY = event.getRawY();
				// On press, restores the full-size square icon, undoing the half-width collapsed
				// state.
				this.setIconSize(Utils.dip2px(this.context, iconSize), Utils.dip2px(this.context, iconSize));
				if(this.letterStyle==1){
					icon.setImageResource(ResourceHelper.getIdByName(context, "drawable", "game_sdk_toolbaricon_logo"));
				}else{
					icon.setImageResource(ResourceHelper.getIdByName(context, "drawable", "game_sdk_toolbaricon"));
				}
				windowManager.updateViewLayout(this, layoutParams);
				break;
			case MotionEvent.ACTION_MOVE:
				Utils.E("ACTION_MOVE");
				float x = event.getRawX();
				float y = event.getRawY();
				// Movement counts as a drag only beyond 50px horizontally or 20px vertically. For
				// example, with a press at (100,400), a move to (130,415) passes neither limit and
				// stays a tap, while a move to (160,400) starts a drag and centers the icon under
				// the finger at x = 160 - width/2.
				if (Math.abs(downX - x) > 50 || Math.abs(downY - y) > 20) {
					Utils.E("ACTION_MOVE2");
					dragging = true;
					layoutParams.x = (int) x - icon.getMeasuredWidth() / 2;
					layoutParams.y = (int) y - icon.getMeasuredHeight() / 2;
					windowManager.updateViewLayout(this, layoutParams);
					menu.setVisibility(View.GONE);
					this.moved = true;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				Utils.E("ACTION_CANCEL");
				// Snaps to the nearer edge. With screenWidth 1080, x = 600 is at least 540, so x
				// becomes 1080 on the right side; x = 300 becomes 0 on the left side.
				if (layoutParams.x >= screenWidth / 2) {
					layoutParams.x = screenWidth;
					onRightSide = true;
				} else if (layoutParams.x < screenWidth / 2) {
					onRightSide = false;
					layoutParams.x = 0;
				}
				if(this.letterStyle==1){
					icon.setImageResource(ResourceHelper.getIdByName(context, "drawable", "game_sdk_toolbaricon_logo"));
					// The icon name and the final position are persisted through PreferenceStore,
					// and show() reads the position back.
					PreferenceStore.saveFloatViewBgResName(context, "game_sdk_toolbaricon_logo");
				}else{
					icon.setImageResource(ResourceHelper.getIdByName(context, "drawable", "game_sdk_toolbaricon"));
					PreferenceStore.saveFloatViewBgResName(context, "game_sdk_toolbaricon");
				}
				PreferenceStore.saveFloatViewPosition(context, layoutParams.x, layoutParams.y);
				// The layout is realigned for the chosen side and auto-hide is scheduled before
				// the window params are pushed.
				alignToSide(onRightSide);
				scheduleAutoHide();
				windowManager.updateViewLayout(this, layoutParams);
				downX = downY = 0;
				break;
		}
		return false;
	}
	
	/**
	 * This cancels only the timer task. A hide message already queued on the handler still
	 * collapses the icon if hideScheduled is true.
	 */
	private void cancelHide() {
		if (hideTask != null) {
			hideTask.cancel();
			hideTask = null;
		}
	}
	
	/**
	 * Errors from removeView, for example when the view is not attached, are printed and not
	 * rethrown.
	 */
	public void removeFromWindow() {
		try {
			windowManager.removeView(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case msgHide:
					// Collapses only when an auto-hide is pending and the view is attached.
					// Clearing the flag makes the repeating timer ticks no-ops until the next
					// schedule.
					if(hideScheduled && added){
						hideScheduled=false;
						// A half-width, full-height icon leaves a tab at the edge; the
						// side-specific drawable chosen below matches it.
						setIconSize(Utils.dip2px(context, iconSize/2), Utils.dip2px(context, iconSize));
						if(onRightSide){
							if(letterStyle==1){
								icon.setImageResource(ResourceHelper.getIdByName(context, "drawable", "game_sdk_toolbaricon_iconright_letter"));
							}else{
								icon.setImageResource(ResourceHelper.getIdByName(context, "drawable", "game_sdk_toolbaricon_iconright"));
							}
						}else {
							if(letterStyle==1){
								icon.setImageResource(ResourceHelper.getIdByName(context, "drawable", "game_sdk_toolbaricon_iconleft_letter"));
							}else{
								icon.setImageResource(ResourceHelper.getIdByName(context, "drawable", "game_sdk_toolbaricon_iconleft"));
							}
						}
						windowManager.updateViewLayout(FloatView.this, layoutParams);
						menu.setVisibility(View.GONE);
					}
					break;
				// Posted by onSuccess after the config is applied. It attaches the view only if an
				// earlier attach has not succeeded.
				case 200:
					if(!added)
						FloatView.this.attachToWindow();
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	public void hide() {
		setVisibility(View.GONE);
		Message msg = handler.obtainMessage();
		msg.what = msgHide;
		handler.sendMessage(msg);
		this.cancelHide(); 
	}
	
	/**
	 * Acts only when the view is not already visible. It restores the saved position when one
	 * exists, recomputes the side from x against half the screen width, then restarts the
	 * auto-hide timer.
	 */
	public void show() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			
			//move to last position
			int[] pos = PreferenceStore.getFloatViewPosition(this.context);
			if(pos!=null){
				layoutParams.x = pos[0];
				layoutParams.y = pos[1];
			}
			
			if (layoutParams.x >= screenWidth / 2) {
				onRightSide = true;
			} else if (layoutParams.x < screenWidth / 2) {
				onRightSide = false;
			}
			Message msg = this.handler.obtainMessage();
			msg.what = msgHide;
			this.handler.sendMessage(msg);
			
			this.cancelHide();
			this.scheduleAutoHide();
		}
	}

	/**
	 * Replaces the toolbar with a new one, so its buttons are rebuilt from the current config
	 * switches. Icon, container and menu gravity are then pointed at the given side. The toolbar
	 * gets an iconSize margin on that side so its buttons sit clear of the icon.
	 */
	private void alignToSide(boolean rightSide) {
		menu.removeView(toolBar);
		toolBar.removeAllViews();
		toolBar = new FloatToolBar(context, new ActionBarlistener() {
			@Override
			public void changeBar(int position) {
				Utils.E(" changeBar " + position);
				if (position == 1){
					letterStyle = 0;
				}
				menu.setVisibility(View.GONE);
			}
		}, onRightSide);
		menu.addView(toolBar);
		menu.setGravity(Gravity.CENTER);
		if (rightSide) {
			ViewGroup.LayoutParams fParams = icon.getLayoutParams();
			FrameLayout.LayoutParams iconParam = (FrameLayout.LayoutParams) fParams;
			iconParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			icon.setLayoutParams(fParams);

			FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
			containerParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			container.setLayoutParams(containerParams);
			
			// The cast is valid because menu.addView has just given the toolbar LinearLayout
			// params.
			LinearLayout.LayoutParams toolbarParam = (LinearLayout.LayoutParams) toolBar.getLayoutParams();
			toolbarParam.rightMargin = Utils.dip2px(this.context, iconSize);
			toolBar.setLayoutParams(toolbarParam);
			
			FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(this.context, iconSize));
			menu.setLayoutParams(menuParams);

		}else {
			ViewGroup.LayoutParams fParams = icon.getLayoutParams();
			FrameLayout.LayoutParams iconParam = (FrameLayout.LayoutParams) fParams;
			// Only the left-side branch clears the icon margins.
			iconParam.setMargins(0, 0, 0, 0);
			iconParam.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			icon.setLayoutParams(iconParam);

			FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) container.getLayoutParams();
			containerParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			container.setLayoutParams(containerParams);
			
			LinearLayout.LayoutParams toolbarParam = (LinearLayout.LayoutParams) toolBar.getLayoutParams();
			toolbarParam.leftMargin = Utils.dip2px(this.context, iconSize);
			toolBar.setLayoutParams(toolbarParam);
			
			FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(this.context, iconSize));
			menu.setLayoutParams(menuParams);
		}
	}
	
	/**
	 * The first tick fires after 3000ms and later ticks every 10000ms. Each posts a hide message,
	 * and only the first one, finding hideScheduled true, collapses the icon.
	 */
	private void scheduleAutoHide() {
		hideScheduled=true;
		if(hideTask!=null){
			try{
				hideTask.cancel();
				hideTask=null;
			}catch(Exception ex){
				//ignore
			}
		}
		hideTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.what = msgHide;
				handler.sendMessage(msg);
			}
		};
		if(hideScheduled){
			this.timer.schedule(this.hideTask, 3000, 10000);
		}
	}
	
	/**
	 * Teardown order: hide, remove from the window, cancel the task and the timer thread, drop
	 * queued messages, then clear the singleton so the next getInstance builds a new view.
	 */
	public void destroy() {
		hide();
		removeFromWindow();
		this.cancelHide();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		try {
			handler.removeMessages(msgHide);
			handler.removeMessages(200);
		} catch (Exception e) {
			Utils.E("destory" + e.toString());
		}
		container = null;
		instance = null;
	}

	@Override
	public void onSuccess(int type, Object result) {
		switch (type) {
			case 0:
				if (result != null && result.toString().length() > 0) {
					try {
						JSONObject obj = new JSONObject(result.toString());
						letterStyle = Utils.checkInt(obj.get("letternum"));
						configInfo.setThirdLoginSwitch(Utils.checkInt(obj.get("thirdstatus")));
						configInfo.setQqLoginSwitch(Utils.checkInt(obj.get("qqlogin")));
						configInfo.setSinaLoginSwitch(Utils.checkInt(obj.get("weibologin")));
						configInfo.setWechatLoginSwitch(Utils.checkInt(obj.get("weixinlogin")));
						configInfo.setBbsSwitch(Utils.checkInt(obj.get("bbs")));
						configInfo.setMoreAppSwitch(Utils.checkInt(obj.get("moreapp")));
						configInfo.setManageSwitch(Utils.checkInt(obj.get("manage")));
						configInfo.setPayLogSwitch(Utils.checkInt(obj.get("paylog")));
						configInfo.setPackSwitch(Utils.checkInt(obj.get("pack")));
						configInfo.setQqAppId(Utils.checkEmpty(obj.get("qq_appid")));
						configInfo.setQqAppKey(Utils.checkEmpty(obj.get("qq_appsecret")));
						configInfo.setSinaAppKey(Utils.checkEmpty(obj.get("sina_appid")));
						configInfo.setSinaAppSecret(Utils.checkEmpty(obj.get("sina_appsecret")));
						configInfo.setCloseLogin(Utils.checkInt(obj.get("closelogin")));
						configInfo.setClosePay(Utils.checkInt(obj.get("closepay")));
						configInfo.setCloseRegister(Utils.checkInt(obj.get("closereg")));
						configInfo.setRealNameState(Utils.checkInt(obj.get("isshiming")));
						configInfo.setAuthMode(Utils.checkInt(obj.get("isopenshiming")));
						handler.sendEmptyMessage(200);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@Override
	public void onError(int type, int action) {
		switch (type) {
			default:
				break;
		}
	}
	
	/**
	 * Replaces the icon's params with new ones that carry only the size, with no gravity or
	 * margins.
	 */
	private void setIconSize(int width,int height){
		if(this.icon!=null){
			FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(width,height);
			icon.setLayoutParams(lps);
		}
	}
	
	public boolean isAdded(){
		return this.added;
	}
	
	/**
	 * Clears the singleton and constructs a new instance for the given activity; construction
	 * attaches it to the window.
	 */
	public FloatView rebuild(Activity activity){
		instance=null;
		return instance = getInstance(activity);
	}
	
}
