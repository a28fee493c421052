/*
 * Reads the running package's own PackageInfo and turns its versionName into a plain string and a
 * prefixed display string.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** The installed app's version, read from PackageManager. */
public final class AppInfo {

    /** versionName, e.g. "1.2.3"; "" when the package cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName is null when the manifest sets none, which also maps to "", so the label
            // is then just "v".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Display label such as "v1.2.3". */
    public static String getVersionLabel(Context context) {
        return "v" + getVersionName(context);
    }
}
