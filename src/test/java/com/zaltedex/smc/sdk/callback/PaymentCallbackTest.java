/*
 * Checks how AbstractPaymentCallback turns a JSON answer into its success, failed and message
 * results, and how ActivityCallbackManager hands out, finds and removes callback ids. The first
 * test registers a callback, takes it back out, and pays through SMCPaymentClient with the answer
 * code set to "01". It then waits through Program.idleUntil for a result to reach the callback.
 * Every callback made by callback() appends each result passed to onPaymentFinished to the shared
 * list finished, and the second test counts that list.
 */
package com.zaltedex.smc.sdk.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qk.plugin.js.shell.Program;
import com.zaltedex.smc.sdk.common.enums.Stage;
import com.zaltedex.smc.sdk.common.enums.TransStatus;
import com.zaltedex.smc.sdk.pay.SMCPaymentClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaymentCallbackTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so this list starts empty in each
     * test.
     */
    private final List<String> finished = new ArrayList<String>();

    private AbstractPaymentCallback callback() {
        return new AbstractPaymentCallback() {
            @Override
            protected void onPaymentFinished(String result) {
                finished.add(result);
            }
        };
    }

    @Test
    public void theWalletsAnswerReachesTheRegisteredCallback() throws Exception {
        AbstractPaymentCallback callback = callback();
        // The manager's state is static and outlives a test, so each test removes every id it
        // adds.
        long id = ActivityCallbackManager.addCallback(callback);
        assertTrue(ActivityCallbackManager.isCallbackExist(id));
        // Removal hands back the same object that was registered, and the test then gives that
        // object to performPay.
        IDispatcherCallback registered = ActivityCallbackManager.removeCallback(id);
        assertSame(callback, registered);
        assertFalse(ActivityCallbackManager.isCallbackExist(id));

        // Sets the code the next payment answers with; "01" must come out as success with the
        // message 付款成功.
        SMCPaymentClient.setNextTransStatus("01");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMCPaymentClient.performPay(activity, registered, new JSONObject().put("orderNo", "S1"), Stage.PROD);
        Program.idleUntil(() -> !finished.isEmpty());
        assertTrue(callback.isSuccess());
        assertFalse(callback.isFailed());
        assertEquals("付款成功", callback.getMsg());
    }

    @Test
    public void resultRules() {
        AbstractPaymentCallback callback = callback();
        // Code "02" maps to TransStatus.FAIL, and the message is taken from the answer's msg
        // field.
        callback.onFinished("{\"transStatus\":\"02\",\"msg\":\"余额不足\"}");
        assertEquals(TransStatus.FAIL, callback.getTransStatus());
        assertTrue(callback.isFailed());
        assertFalse(callback.isSuccess());
        assertEquals("余额不足", callback.getMsg());

        callback.onFinished("{\"transStatus\":\"00\"}"); // still waiting: neither paid nor failed
        assertFalse(callback.isFailed());
        assertFalse(callback.isSuccess());
        // When the answer has no msg field, getMsg starts with "error:".
        assertTrue(callback.getMsg().startsWith("error:"));

        callback.onFinished("{\"transStatus\":\"99\"}"); // unknown codes and no code count as failed
        // A code with no TransStatus gives a null status, and that counts as failed.
        assertNull(callback.getTransStatus());
        assertTrue(callback.isFailed());
        callback.onFinished("{}");
        assertTrue(callback.isFailed());
        assertFalse(callback.isSuccess());

        callback.onFinished("not json"); // not handed on
        // Worked count: the four JSON answers ("02", "00", "99" and "{}") were handed on, and "not
        // json" was not, so the list holds 4.
        assertEquals(4, finished.size());

        // A null callback is not registered and gives id 0.
        assertEquals(0L, ActivityCallbackManager.addCallback(null));
        long first = ActivityCallbackManager.addCallback(callback);
        long second = ActivityCallbackManager.addCallback(callback());
        // Each add gives a larger id than the one before.
        assertTrue(second > first);
        assertSame(callback, ActivityCallbackManager.removeCallback(first));
        // Removing an id a second time gives null.
        assertNull(ActivityCallbackManager.removeCallback(first));
        assertTrue(ActivityCallbackManager.isCallbackExist(second));
        // Cleanup, so the static manager keeps no entry from this test.
        ActivityCallbackManager.removeCallback(second);
    }
}
