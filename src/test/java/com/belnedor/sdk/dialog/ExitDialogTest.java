/*
 * Starts the game, registers an exit listener that appends each callback name to a string, and
 * checks three paths. The exit dialog's negative button reports cancel and keeps the floating
 * icon. Its positive button reports exit, detaches the icon and unbinds one service connection.
 * The back key runs MainActivity's SDK exit, which toasts "exit" and finishes the activity.
 */
package com.belnedor.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belnedor.sdk.center.GMcenter;
import com.belnedor.sdk.listener.ExitGameListener;
import com.qk.plugin.js.shell.MainActivity;
import com.qk.plugin.js.shell.Program;
import com.qk.plugin.js.shell.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Leaving the game: the back key (SdkAdapter.exit) and the SDK's exit dialog that a game can show. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Rule
    public final Player player = new Player();

    @Test
    public void exitDialogCancelThenConfirmAndBackKeyExits() throws Exception {
        MainActivity main = player.startGame();
        // Appending keeps the order of the callbacks, so the second check expects "cancel exit ".
        final StringBuilder told = new StringBuilder();
        GMcenter center = GMcenter.getInstance(main);
        center.setExitGameListener(new ExitGameListener() {
            public void onSuccess() {
                told.append("exit ");
            }

            public void onFailure() {
                told.append("failure ");
            }

            public void onCancel() {
                told.append("cancel ");
            }
        });
        FloatView icon = FloatView.getInstance(main);
        assertTrue(icon.isAttachedToWindow());

        center.exitDialog(main);
        Program.idle();
        Program.dialog(main, ExitDialog.class).getView().findViewById(R.id.game_sdk_dialog_negativeButton).performClick();
        Program.idle();
        assertEquals("cancel ", told.toString());
        // Program.dialog returns null once the dialog is gone.
        assertNull(Program.dialog(main, ExitDialog.class));
        assertTrue(icon.isAttachedToWindow());

        center.exitDialog(main);
        Program.idle();
        Program.dialog(main, ExitDialog.class).getView().findViewById(R.id.game_sdk_dialog_positiveButton).performClick();
        Program.idle();
        assertEquals("cancel exit ", told.toString());
        assertNull(Program.dialog(main, ExitDialog.class));
        assertFalse(icon.isAttachedToWindow());
        // The confirmed exit must have unbound exactly one service connection.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        // Back calls adtSdk().exit, and the ExitNotifier's success path shows the toast and calls
        // finish.
        main.onBackPressed();
        Program.idle();
        assertTrue(ShadowToast.showedToast("exit"));
        assertTrue(main.isFinishing());
    }
}
