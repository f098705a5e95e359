// Small working replacement for the support library's ContextCompat (the served support-v4 jars predate checkSelfPermission).
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

	public static int checkSelfPermission(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
