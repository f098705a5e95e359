/*
 * Checks that PreferenceStore keeps the session id in the SharedPreferences file "abc" under the
 * key "sessionid". It also checks that clearing the id makes the getter return an empty string
 * rather than null.
 */
package com.belnedor.sdk.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.qk.plugin.js.shell.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void keepsAndClearsTheSessionIdThroughSharedPrefs() throws Exception {
        Program.reset();
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore.saveSessionId(context, "s-123");
        assertEquals("s-123", PreferenceStore.getSessionId(context));
        // Reads the raw preferences, so a change to either the file name or the key fails here.
        assertEquals("s-123", context.getSharedPreferences("abc", Context.MODE_PRIVATE).getString("sessionid", null));
        PreferenceStore.clearSessionId(context);
        assertEquals("", PreferenceStore.getSessionId(context));
    }
}
