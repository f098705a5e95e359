/*
 * Tests the web cashier that a signed-in game opens through the QuickSDK pay adapter. Each test
 * signs in, registers a PayNotifier that appends one line per callback to results, pays an order,
 * reads the cashier page through CashierPage, and follows one of its payment links. A payment
 * library's next result is set before the link is followed. result(n) waits until the n-th
 * notification has arrived, so the results are checked in call order.
 */
package com.belnedor.sdk.dialog;

import static com.belnedor.sdk.dialog.CashierPage.link;
import static com.belnedor.sdk.dialog.CashierPage.navigate;
import static com.belnedor.sdk.dialog.CashierPage.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.belnedor.sdk.PribeTraActivity;
import com.pribetra.plugin.api.PribetraPlugin;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.niguangshouyou.AdapterFactory;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.notifier.PayNotifier;
import com.zaltedex.smc.sdk.pay.SMCPaymentClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PayWebDialogTest {
    private MainActivity main;
    /**
     * Holds one line per notifier callback, in call order; result(count) reads it 1-based.
     */
    private final List<String> results = new ArrayList<String>();
    /**
     * The product name put on each order; one test changes it before paying.
     */
    private String goods = "Gems";

    @Rule
    public final Player player = new Player();

    private void signIn() throws Exception {
        main = CashierPage.signedIn(player, "player1", "secret1");
        // The notifier is set after signing in, and on success it records the SDK order id, the cp
        // order id and the extras.
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            public void onSuccess(String sdkOrderId, String cpOrderId, String extras) {
                results.add("success " + sdkOrderId + " " + cpOrderId + " " + extras);
            }

            public void onCancel(String cpOrderId) {
                results.add("cancel " + cpOrderId);
            }

            public void onFailed(String cpOrderId, String message, String trace) {
                results.add("failed " + cpOrderId + " " + message);
            }
        });
    }

    /** The game pays order cp through the adapter; the cashier it opens. */
    private PayWebDialog pay(String cp) throws Exception {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID(cp);
        order.setAmount(6);
        order.setCount(60);
        order.setGoodsName(goods);
        order.setExtrasParams("x=1");
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("s1");
        role.setGameRoleID("r1");
        // The SDK order id passed is "Q-" plus cp, so cp1 succeeds as "success Q-cp1 cp1 x=1";
        // amount 6 and count 60 show on the page as "60Gems 6.0".
        new AdapterFactory().adtPay().pay(main, "Q-" + cp, "x=1", order, role);
        Program.idle();
        // Program.dialog returns null when no cashier was shown, as happens under closepay.
        return Program.dialog(main, PayWebDialog.class);
    }

    private String result(final int count) throws Exception {
        // Idles until at least count results exist and then returns the count-th, so result(2) is
        // results.get(1); reading without waiting could miss a callback that has not run yet.
        Program.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() >= count;
            }
        });
        return results.get(count - 1);
    }

    /** The started activity once the answer of the server has arrived. */
    private Intent started() throws Exception {
        Program.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // peek rather than get leaves the intent queued, so Program.startNext can still
                // launch it.
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(main).peekNextStartedActivity();
    }

    /** The player leaves the game for another app and comes back (the activity pauses and resumes). */
    private void leaveAndReturn() {
        // Calls Activity's performPause and then performResume with false and a reason string
        // through reflection, as a real trip away from the game and back would.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
    }

    @Test
    public void alipaySdkPaysOnlyOn9000() throws Exception {
        signIn();
        PayWebDialog cashier = pay("cp1");
        // With no result status set, the first Alipay order fails with code -1; the second
        // succeeds only after the status is set to 9000, and then shows its success toast.
        navigate(cashier, link(page(cashier), "http://quickpay_alipay:"));
        assertEquals("failed cp1 code=-1", result(1));
        cashier = pay("cp2");
        String page = page(cashier);
        assertTrue(page.contains("60Gems 6.0"));
        PayTask.setNextResultStatus("9000");
        assertTrue(navigate(cashier, link(page, "http://quickpay_alipay:")));
        assertEquals("success Q-cp2 cp2 x=1", result(2));
        assertTrue(ShadowToast.showedToast("支付成功"));
    }

    @Test
    public void heepayWeChatAndAlipayPayThroughPribeTraActivity() throws Exception {
        signIn();
        PayWebDialog cashier = pay("cp1");
        String wx = link(page(cashier), "http://quickpay_heepaywx:");
        PribetraPlugin.setNextRespCode(PribetraPlugin.RESP_PAID);
        navigate(cashier, wx);
        // The heepay WeChat link starts PribeTraActivity, whose billno equals the link's order_sn;
        // launching it with the paid code reports success and finishes it.
        Intent intent = started();
        assertEquals(PribeTraActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(wx.contains("order_sn=" + intent.getStringExtra("billno") + "&"));
        assertEquals("30", intent.getStringExtra("paytype"));
        assertEquals("Q-cp1", intent.getStringExtra("cporderid"));
        Activity heepay = Program.startNext(main);
        assertEquals("success Q-cp1 cp1 x=1", result(1));
        assertTrue(heepay.isFinishing());

        // No response code is set again before the Alipay variant, which has its own paytype and
        // ends in cancel.
        cashier = pay("cp2");
        navigate(cashier, link(page(cashier), "http://quickpay_heepayzfb:"));
        assertEquals("22", started().getStringExtra("paytype"));
        Program.startNext(main);
        assertEquals("cancel cp2", result(2));
    }

    @Test
    public void zaltedexWalletPaysWithItsCallbackResult() throws Exception {
        signIn();
        PayWebDialog cashier = pay("cp1");
        SMCPaymentClient.setNextTransStatus("01");
        navigate(cashier, link(page(cashier), "http://quickpay_zaltedex:"));
        assertEquals("success Q-cp1 cp1 x=1", result(1));
    }

    @Test
    public void pay18zfOpensTheServersPayUrlInTheBrowser() throws Exception {
        signIn();
        PayWebDialog cashier = pay("cp1");
        String link = link(page(cashier), "http://quickpay_18zfwx:");
        assertTrue(navigate(cashier, link));
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The order number sits between "order_sn=" and the next "&", and the browser opens the
        // server's URL built from it and the amount 6.0.
        String sn = link.split("order_sn=")[1].split("&")[0];
        assertEquals("http://pay.18zf.example/wx?order_sn=" + sn + "&amount=6.0", browser.getDataString());
    }

    @Test
    public void weChatH5PaidInTheAppIsReportedOnReturn() throws Exception {
        signIn();
        PayWebDialog cashier = pay("cp1");
        String link = link(page(cashier), "weixin://wap/pay");
        // The weixin link is launched as an intent with the same data and the cashier is hidden;
        // the server marks the prepay id paid, and the result arrives only when the game resumes.
        assertTrue(navigate(cashier, link));
        assertEquals(link, started().getDataString());
        assertFalse(cashier.getDialog().isShowing());
        player.server.cashier.paid(link.split("prepayid=")[1]);
        leaveAndReturn();
        assertEquals("success Q-cp1 cp1 x=1", result(1));
    }

    @Test
    public void alipayWebCallbackWithResultSuccessIsPaid() throws Exception {
        signIn();
        PayWebDialog cashier = pay("cp1");
        String sn = link(page(cashier), "http://quickpay_alipay:").split("order_sn=")[1].split("&")[0];
        // Alipay's web cashier returns to the game's callback once paid
        navigate(cashier, "http://gateway.example/sdkapi.php?sdkversion=5.4&ac=zfb_callback-cporderid-Q-cp1&out_trade_no="
                + sn + "&result=success");
        // The callback URL's cporderid and result=success are enough to report success and close
        // the cashier.
        assertEquals("success Q-cp1 cp1 x=1", result(1));
        assertNull(Program.dialog(main, PayWebDialog.class));
    }

    @Test
    public void orderAlreadyPaidIsReportedPaidWhateverTheProductName() throws Exception {
        signIn();
        // An ampersand in the product name still shows on the page, and an order the server
        // already counts as paid is reported paid.
        goods = "Gems & Gold";
        PayWebDialog cashier = pay("cp1");
        String page = page(cashier);
        assertTrue(page.contains("60Gems & Gold 6.0"));
        String link = link(page, "http://quickpay_alipay:");
        player.server.cashier.paid(link.split("order_sn=")[1].split("&")[0]);
        navigate(cashier, link);
        assertEquals("success Q-cp1 cp1 x=1", result(1));
    }

    @Test
    public void payCallbackOnAnAccountPageReachesTheGame() throws Exception {
        signIn();
        pay("cp1");
        // A plain WebDialogFragment opened on payorder also reaches the notifier for cp1 through
        // the pay callback URL, and it closes afterwards.
        WebDialogFragment page = new WebDialogFragment();
        page.open("payorder", null);
        page.showIn(main.getFragmentManager());
        Program.idle();
        OAuthLoginTest.navigate(page, "http://api.gamehub.example/sdkapi.php?sdkversion=5.4&ac=zfb_callback-cporderid-Q-cp1"
                + "&out_trade_no=20001&result=success");
        assertEquals("success Q-cp1 cp1 x=1", result(1));
        assertNull(Program.dialog(main, WebDialogFragment.class));
    }

    @Test
    public void backAndCloseOnTheCashierCancel() throws Exception {
        signIn();
        // Both the back control and the dismiss icon report cancel for their own order, and no
        // cashier is left open.
        pay("cp1").getView().findViewById(R.id.fl_back).performClick();
        assertEquals("cancel cp1", result(1));
        pay("cp2").getView().findViewById(R.id.iv_dismiss).performClick();
        Program.idle();
        assertEquals("cancel cp2", result(2));
        assertNull(Program.dialog(main, PayWebDialog.class));
    }

    @Test
    public void closedPayRefusesWithItsToast() throws Exception {
        // closepay is set before sign-in, so no cashier opens and only the toast appears, with no
        // callback.
        player.server.config.put("closepay", 1);
        signIn();
        assertNull(pay("cp1"));
        assertEquals("充值功能已关闭", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
    }

    @Test
    public void refusedUnreachableOrUnpaidOrdersReportFailure() throws Exception {
        signIn();
        // These links are built by hand with order_sn=1 rather than taken from the page; each ends
        // in failure with code -1, and no activity is started.
        navigate(pay("cp1"), "http://quickpay_alipay:order_sn=1&paytype=alipay");
        assertEquals("failed cp1 code=-1", result(1));
        navigate(pay("cp2"), "http://quickpay_heepaywx:order_sn=1&paytype=heepaywx");
        assertEquals("failed cp2 code=-1", result(2));
        assertNull(shadowOf(main).peekNextStartedActivity());
        navigate(pay("cp3"), "http://quickpay_18zfwx:order_sn=1&paytype=18zfwx");
        assertEquals("failed cp3 code=-1", result(3));
        assertNull(shadowOf(main).peekNextStartedActivity());

        PayWebDialog cashier = pay("cp4");
        navigate(cashier, link(page(cashier), "weixin://wap/pay"));
        leaveAndReturn(); // back from WeChat without paying
        assertEquals("failed cp4 code=-1", result(4));

        cashier = pay("cp5");
        String zaltedex = link(page(cashier), "http://quickpay_zaltedex:");
        // The HTTP proxy port is pointed at 9 so that the zaltedex request for this order fails,
        // and the order is reported failed.
        System.setProperty("http.proxyPort", "9");
        navigate(cashier, zaltedex);
        assertEquals("failed cp5 code=-1", result(5));
    }
}
