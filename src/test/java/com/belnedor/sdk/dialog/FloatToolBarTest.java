/*
 * Covers the floating icon after a WeChat login. The icon's visibility follows the activity's stop
 * and restart, and its toolbar holds five buttons in a fixed order. Each button opens a
 * WebDialogFragment whose URL carries that page's ac value, the session token, appid and coopid.
 * The account page's logout link logs the player out and keeps the icon hidden. The account button
 * then only shows a not-logged-in hint, and destroying the icon makes getInstance build a new one.
 */
package com.belnedor.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quicksdk.apiadapter.niguangshouyou.UserAdapter;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The floating icon after login, its toolbar and the pages its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class FloatToolBarTest {

    @Rule
    public final Player player = new Player();

    /** Taps the floating icon: the toolbar it opens. */
    private static ViewGroup tapIcon(FloatView icon) {
        View view = icon.findViewById(R.id.game_sdk_float_view);
        // Down and up at the same point 50 ms apart, so the view sees a tap rather than a drag;
        // after idling, the toolbar that opened is returned.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Program.idle();
        return toolbar(icon);
    }

    /** The toolbar that is open. */
    private static ViewGroup toolbar(FloatView icon) {
        // The visibility assertion makes this fail while the toolbar is closed; the buttons are
        // the children of the menu's first child.
        ViewGroup menu = (ViewGroup) icon.findViewById(R.id.game_sdk_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        return (ViewGroup) menu.getChildAt(0);
    }

    @Test
    public void floatingToolbarAndItsPages() throws Exception {
        WechatLoginTest.install("com.tencent.mm", "com.cy.sdk.nig52");
        player.server.config.put("pack", 0);
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = game.get();
        WechatLoginTest.logInWithWechat(player.server, WechatLoginTest.loginPage(player.server, main), "oF1a2b3c4d5e6f7a8b");
        FloatView icon = FloatView.getInstance(main);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Pause and stop hide the icon; restart through resume shows it again.
        game.pause().stop();
        assertEquals(View.GONE, icon.getVisibility());
        game.restart().start().resume();
        assertEquals(View.VISIBLE, icon.getVisibility());

        ViewGroup bar = tapIcon(icon);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            titles.add(((TextView) bar.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        // This order fixes the button indexes the loop below relies on: 0 more apps, 1 pay log, 2
        // account, 3 community, 4 customer service.
        assertEquals(Arrays.asList(main.getString(R.string.game_sdk_win_tool_moreapp), main.getString(R.string.game_sdk_win_tool_paylog),
                main.getString(R.string.game_sdk_win_account_manage), main.getString(R.string.game_sdk_win_tool_shequ),
                main.getString(R.string.game_sdk_win_tool_customer_service)), titles);

        String session = UserAdapter.getInstance().getUserInfo(main).getToken();
        // pages[i] is the query part that button i must open. The first button uses the toolbar
        // already open, and each later one reopens the toolbar by tapping the icon.
        String[] pages = {"ac=moreapp", "ac=paylog", "ac=manage", "ac=bbs", "ac=contact&source=sdk"};
        for (int i = 0; i < pages.length; i++) {
            (i == 0 ? bar : tapIcon(icon)).getChildAt(i).performClick();
            Program.idle();
            WebDialogFragment page = Program.dialog(main, WebDialogFragment.class);
            // The session id in each URL is the token UserAdapter holds for the logged-in user.
            assertEquals("http://api.gamehub.example/sdkapi.php?sdkversion=5.4&&" + pages[i] + "&sessionid=" + session
                    + "&appid=10086&coopid=1", OAuthLoginTest.loaded(page));
            if (i == 4) { // its phone number opens the dialer
                // A tel: link on the customer service page must start a dial intent.
                OAuthLoginTest.navigate(page, "tel:4008001234");
                assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
            }
            page.getView().findViewById(R.id.iv_dismiss).performClick();
            Program.idle();
        }

        toolbar(icon).getChildAt(2).performClick(); // the customer service page leaves it open; the account page's logout
        Program.idle();
        // Following the account page's logout link must toast logout success, end the server
        // session and close the page.
        OAuthLoginTest.navigate(Program.dialog(main, WebDialogFragment.class), "http://api.gamehub.example/sdkapi.php?ac=manage&op=logout");
        Program.idleUntil(() -> ShadowToast.showedToast("logout success"));
        // The account checked, wx_oF1a2b3c4d5e, carries the first 12 characters of the open id
        // used at login.
        Program.idleUntil(() -> !player.server.isSignedIn("wx_oF1a2b3c4d5e"));
        assertNull(Program.dialog(main, WebDialogFragment.class));
        assertEquals(View.GONE, icon.getVisibility());
        // Once the player is logged out, a full stop and restart leaves the icon hidden.
        game.pause().stop().restart().start().resume();
        assertEquals(View.GONE, icon.getVisibility());

        tapIcon(icon).getChildAt(2).performClick(); // logged out (icon hidden), its account button asks to log in
        Program.idle();
        assertTrue(ShadowToast.showedToast(main.getString(R.string.game_sdk_hint_no_login)));
        assertNull(Program.dialog(main, WebDialogFragment.class));

        icon.onSuccess(0, new JSONObject(player.server.config).put("letternum", 0).toString()); // the icon's config arrives
        Program.idle();
        assertEquals(1, icon.getChildCount());
        icon.destroy(); // the game's activity goes; the next one gets a new icon
        Program.idle();
        // After destroy, getInstance builds a new icon, and show makes it visible.
        FloatView next = FloatView.getInstance(main);
        next.show();
        assertTrue(next != icon && next.getVisibility() == View.VISIBLE);
    }
}
