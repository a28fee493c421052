/*
 * Finds the launcher activity by querying the package manager rather than naming a class, so it
 * follows whatever the manifest declares. The server is started and ApiClient pointed at it before
 * the activity is built, so requests made during its first lifecycle steps reach it. The main
 * looper is then idled so that posted work settles before texts are printed and windows drawn.
 */
package com.melvovex.studybox;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.network.ApiClient;
import stub.ApiStubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The program's start: Robolectric is the Android host here. Starts the stand-in server
 * (stubs/server) on loopback and points ApiClient at it, launches the manifest's MAIN/LAUNCHER
 * activity, prints the texts it shows (and those of its latest dialog, a window of its own) and
 * saves screenshots to target/screenshots/.
 * Run: mvn -B -ntp -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ApiStubServer server = new ApiStubServer();
        ApiClient.setBaseUrl(server.start(0));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // The first match is taken, so with no launcher activity in the manifest get(0) throws.
        String name = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() drives the lifecycle up to resumed, and visible() makes the window visible so
        // its views are measured and laid out.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().visible().get();
        ShadowLooper.idleMainLooper();
        save(activity.getWindow().getDecorView(), name, type.getSimpleName());
        // A dialog has its own window outside the activity's view tree, so it is captured
        // separately, and only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            save(dialog.getWindow().getDecorView(), "its dialog", type.getSimpleName() + "-dialog");
        }
        server.stop();
    }

    private static void save(View root, String what, String file) throws Exception {
        System.out.println("== " + what + " shows:");
        printTexts(root);
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // still gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, file + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A hidden or gone view skips its whole subtree, so only what is on screen is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
