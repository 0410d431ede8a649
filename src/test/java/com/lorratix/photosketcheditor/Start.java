/*
 * Launches the app's launcher screen on its own, outside the test flows, accepts any permission
 * request it makes, and saves a PNG of the first drawn screen.
 */
package com.lorratix.photosketcheditor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import standin.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as its host: `mvn test -Dtest=Start`. Registers the media
 * provider stand-in, launches the manifest's launcher activity, allows what it asks for and writes
 * a picture of the screen into target/.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Registered before the screen is built, so any media query made while it starts finds a
        // provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest's launch intent, not a fixed class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the screen through create, start and resume, so it is laid out and can be
        // drawn.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Null when the screen asked for no permissions, and then the grant step is skipped.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            // A new int array holds only zeros, which is PERMISSION_GRANTED, so every requested
            // permission is reported to the screen as allowed.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory and made absolute so the printed location
        // is complete.
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.getSimpleName() + ": " + png);
    }
}
