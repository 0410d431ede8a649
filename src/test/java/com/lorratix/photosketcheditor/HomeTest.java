/*
 * Checks the home screen's drawer, its menu intents, and the store and web fallback for its links.
 * It also checks every screen of the app for a wake lock that is held while the screen is resumed
 * and released on pause. Each test starts from Screens.reset and a freshly opened PM_MainActivity.
 */
package com.lorratix.photosketcheditor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.ImageButton;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    PM_MainActivity home;

    @Before
    public void setUp() {
        Screens.reset();
        home = Screens.open(PM_MainActivity.class);
    }

    @Test
    public void drawerOpensFromTheToolbarAndBackClosesItFirst() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked, which includes the navigation toggle.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // Twenty frames let the drawer's slide finish before its state is read.
        Screens.frames(home, 20);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // The first Back only closes the drawer; the second finishes the activity.
        home.onBackPressed();
        Screens.frames(home, 20);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void menuItemsStartTheirIntents() {
        home.findViewById(R.id.layout_more_app).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(home.getString(R.string.more1), more.getDataString());

        home.findViewById(R.id.layout_rate_app).performClick();
        // Rating first tries the market scheme for this package.
        assertEquals("market://details?id=com.lorratix.photosketcheditor", shadowOf(home).getNextStartedActivity().getDataString());

        home.findViewById(R.id.layout_share_app).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the app name and its store page link on a new line.
        assertEquals("Download " + home.getString(R.string.app_name) + "\nhttp://play.google.com/store/apps/details?id=com.lorratix.photosketcheditor",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateAndMoreAppsFallBackToTheWebWhenNoStoreAppAnswers() {
        String web = "http://play.google.com/store/apps/details?id=com.lorratix.photosketcheditor";
        String more = "http://play.google.com/store/search?q=pub:Lorratix";
        // Only the two web pages get a handler, so the market intents resolve to nothing.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        for (String page : new String[] {web, more}) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
        // With activity checking on, starting an unresolvable intent fails, and the app is
        // expected to fall back to the web address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        home.findViewById(R.id.layout_rate_app).performClick();
        assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.layout_more_app).performClick();
        assertEquals(more, shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void everyScreenLetsTheDeviceSleepOnceItIsLeft() throws Exception {
        // Screens reading these statics or a saved file at start get a small 40x20 picture instead
        // of null.
        PM_Util.galleryBmp = PM_Util.blendFinal = PM_Util.saveBitmap = PM_Photo_Blend.final_blend = Screens.quarters(40, 20);
        PM_Util.opacityPos = new int[100];
        PM_Util.blurPos = new int[100];
        File work = Screens.jpeg(new File(Environment.getExternalStorageDirectory(), home.getString(R.string.app_name) + "/Photo_1.jpg"),
                Screens.quarters(40, 20));
        // The extras give screens that open a file or list position something to load.
        Intent shown = new Intent().putExtra("filepath", work.getPath()).putExtra("position", "0");
        Class<?>[] screens = {PM_MainActivity.class, PM_Gallery_Images.class, PM_AlbumActivity.class, PM_SketchEffects.class,
                PM_Photo_Blend.class, PM_Crop.class, PM_Blend_Final.class, PM_Photo_Blend_Crop.class, PM_Photo_Blend_Effects.class,
                PM_Photo_Blend_Orientation.class, PM_Photo_Blend_Overlays.class, PM_SaveImage.class, PM_Share_Image.class,
                PM_View_Image.class, PM_Item_MyWork.class};
        for (Class<?> screen : screens) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen.asSubclass(Activity.class), shown).setup();
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(screen.getSimpleName(), lock.isHeld());
            // Pausing must release the lock and resuming must take it again, for each screen in
            // turn.
            controller.pause();
            assertFalse(screen.getSimpleName(), lock.isHeld());
            controller.resume();
            assertTrue(screen.getSimpleName(), lock.isHeld());
        }
    }
}
