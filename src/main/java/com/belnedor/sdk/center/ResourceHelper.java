/*
 * Turns resource names into Android resource ids at runtime through Resources.getIdentifier,
 * searching the package of the context in use. Each method fixes or accepts a resource type and
 * returns 0 when nothing matches. Only getIdByName logs that miss; getString goes on to read the
 * text for the id it resolved.
 */
package com.belnedor.sdk.center;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.belnedor.sdk.util.Utils;

/**
 * 获取资源id
 */
public class ResourceHelper {

    /**
     * 根据资源id的字符串形式的id名称返回资源文件中的真正id
     */
    public static int getIdByName(Activity activity, String className, String name) {
        // The Activity overload resolves through the application context, so it searches the same
        // package and resources as the Context overload below.
        Application application = activity.getApplication();
        Context context = application.getApplicationContext();
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        // className is passed as the resource type, so getIdByName(ctx, "layout", "main") looks up
        // the layout named main in the app's package.
        int resid = resources.getIdentifier(name, className, packageName);
        // A result of 0 means no resource matched; it is logged but still returned, so callers
        // must check for 0 themselves.
        if (resid == 0) {
            Utils.E("getIdByName err=>  name  " + name + "  className  " + className);
        }
        return resid;
    }

    /**
     * 根据资源id的字符串形式的id名称返回资源文件中的真正id
     */
    public static int getIdByName(Context context, String className, String name) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        int resid = resources.getIdentifier(name, className, packageName);
        if (resid == 0) {
            Utils.E("getIdByName err=>  name  " + name + "  className  " + className);
        }
        return resid;
    }

    /**
     * 返回view的id
     */

    public static int getViewId(Context context, String name) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(name, "id", packageName);
    }


    /**
     * 返回layout_id
     */
    public static int getLayoutId(Context context, String name) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(name, "layout", packageName);
    }

    public static int getDrawableId(Context context, String name) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(name, "drawable", packageName);
    }

    public static String getString(Context context, String name) {
        String packageName = context.getPackageName();
        int resid = context.getResources().getIdentifier(name, "string", packageName);
        // When no string resource matches, resid is 0 and Resources.getString throws
        // Resources.NotFoundException instead of returning a value.
        return context.getResources().getString(resid);
    }

    public static int getStyleId(Context context, String styleName) {
        String packageName = context.getPackageName();
        return context.getResources().getIdentifier(styleName, "style", packageName);
    }
}
