package com.quariro.abkareno;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app the way Android does, with Robolectric as the host: the stand-in server, then the
 * manifest's launcher activity; prints what its first screen shows and, where Robolectric's native
 * graphics work (x86_64), saves a picture of it to the file named by -Dstart.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Robolectric's native graphics have no library for Arm */
    static final boolean NATIVE_GRAPHICS = System.getProperty("os.arch").matches("amd64|x86_64");

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Picture extends Start {
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(NATIVE_GRAPHICS ? Picture.class : Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Driver.standIn();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        System.out.println("The app started " + screen.getSimpleName() + "; its screen shows:");
        for (String text : Driver.texts(root)) System.out.println("  " + text);
        String png = System.getProperty("start.png");
        if (png != null && NATIVE_GRAPHICS) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("A picture of it: " + png);
        }
    }
}
