package com.lorratix.photosketcheditor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import standin.MediaStoreProvider;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host for the tests: starts screens, follows the intents they start and runs their
 * background work, as the device would.
 */
final class Screens {

    /**
     * The screens hand pictures and modes on through statics, which outlive a test: each test
     * starts from a fresh app, with storage mounted and the permissions allowed. Background tasks
     * run inline, their results post to the main looper.
     */
    static void reset() {
        PM_Util.fromGallery = PM_Util.fromCamera = PM_Util.GalleryBG = PM_Util.check = PM_Util.isPhotoSticker = false;
        PM_SketchEffects.bmp_Final = null;
        // FileProvider keeps the first test's external folder in a static cache.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that from started last, opened with its intent. */
    static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        return open(next);
    }

    /** Hands child's result back to parent, which started it with intent. */
    static void handBack(Activity child, Activity parent, Intent intent) {
        shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the display: draws the screen count times, 50 ms apart, which runs animations. */
    static void frames(Activity activity, int count) {
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Draws the screen until view shows the picture a background thread loads, for at most two seconds. */
    static Drawable picture(Activity screen, ImageView view) throws InterruptedException {
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            frames(screen, 1);
            Thread.sleep(10);
        }
        return view.getDrawable();
    }

    /** A picture whose quarters tell its corners apart: red, green / blue, white. */
    static Bitmap quarters(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bmp.setPixel(x, y, y < height / 2 ? (x < width / 2 ? 0xFFFF0000 : 0xFF00FF00) : (x < width / 2 ? 0xFF0000FF : 0xFFFFFFFF));
            }
        }
        return bmp;
    }

    /** The colours at the middles of the four quarters, then the size: "RGBW 40x20" for quarters(40, 20). */
    static String corners(Bitmap bmp) {
        String s = "";
        for (int i = 0; i < 4; i++) {
            int c = bmp.getPixel(bmp.getWidth() * (1 + i % 2 * 2) / 4, bmp.getHeight() * (1 + i / 2 * 2) / 4);
            s += "?BG?R??W".charAt((Color.red(c) > 127 ? 4 : 0) + (Color.green(c) > 127 ? 2 : 0) + (Color.blue(c) > 127 ? 1 : 0));
        }
        return s + " " + bmp.getWidth() + "x" + bmp.getHeight();
    }

    /** Writes picture as a JPEG file, as a camera or another app leaves one. */
    static File jpeg(File file, Bitmap picture) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }
}
