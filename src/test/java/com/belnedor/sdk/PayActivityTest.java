/*
 * Drives GMcenter.pay end to end. A signed-in player pays with an amount and a product, and the
 * PayActivity that starts shows a PayWebDialog whose page lists both. With the client's next
 * status set to "01", following the page's payment link finishes the activity with the success
 * toast. A second pay call without arguments shows the default product and amount, and the
 * dialog's back button finishes that activity.
 */
package com.belnedor.sdk;

import static com.belnedor.sdk.dialog.CashierPage.link;
import static com.belnedor.sdk.dialog.CashierPage.navigate;
import static com.belnedor.sdk.dialog.CashierPage.page;
import static org.junit.Assert.assertTrue;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.dialog.CashierPage;
import com.belnedor.sdk.dialog.PayWebDialog;
import com.belnedor.sdk.dialog.Player;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;
import com.zaltedex.smc.sdk.pay.SMCPaymentClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @Rule
    public final Player player = new Player();

    @Test
    public void gmcenterPayOpensTheCashierForItsAmountAndProductThenFinishes() throws Exception {
        MainActivity main = CashierPage.signedIn(player, "player1", "secret1");
        GMcenter.getInstance(main).pay(main, 30f, "Crown");
        // Program.startNext returns the activity that the pay call started from main.
        final PayActivity paying = Program.startNext(main);
        PayWebDialog cashier = Program.dialog(paying, PayWebDialog.class);
        assertTrue(page(cashier).contains("Crown 30.0"));
        // Sets the status the payment client will return next, before the link is followed.
        SMCPaymentClient.setNextTransStatus("01");
        // The first href starting with the prefix is passed to the dialog's WebViewClient, as a
        // tap on that link would be.
        navigate(cashier, link(page(cashier), "http://quickpay_zaltedex:"));
        // Polls until the activity is finishing, since the result arrives after the navigation.
        Program.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return paying.isFinishing();
            }
        });
        assertTrue(ShadowToast.showedToast("支付成功"));

        GMcenter.getInstance(main).pay(main);
        PayActivity defaults = Program.startNext(main);
        cashier = Program.dialog(defaults, PayWebDialog.class);
        assertTrue(page(cashier).contains("TestProduct 0.01"));
        cashier.getView().findViewById(R.id.fl_back).performClick();
        Program.idle();
        assertTrue(defaults.isFinishing());
    }
}
