/*
 * Exercises the background-image settings on the Colors tab of a paid MainActivity: open marks the
 * app paid, starts the activity, switches to tab index 2 and taps Enable image. Taps find views by
 * exact text in the current tab and then idle the main looper; pick taps Choose image and returns
 * a file URI as the picker's result. The tests check the Config, the Settings preferences, the
 * files directory and the image button after copying, failing, choosing examples, rotating,
 * fitting and restarting.
 */
package com.dradanex;

import static com.dradanex.Setting.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserImageTest {
    /**
     * Kept so imageSurvivesRestart can pause, stop and destroy the first activity.
     */
    private ActivityController<MainActivity> ctl;
    private MainActivity a;

    @After
    public void unpay() {
        // The paid flag is static, so without this reset a paid state would carry into the next
        // test in the same process.
        BillingHelper.markPaid(false);
    }

    /** The paid app on the Colors tab with the image switched on. */
    private Config open() {
        // Marked before setup so the activity starts paid.
        BillingHelper.markPaid(true);
        ctl = Robolectric.buildActivity(MainActivity.class).setup();
        a = ctl.get();
        ((TabHost) a.findViewById(R.id.tabHost)).setCurrentTab(2);
        tap("Enable image");
        return a.getConfig();
    }

    /** The last view showing the text. */
    private static View find(View v, String text) {
        // Hidden views count too, and toString makes the comparison an exact match on the whole
        // text; a match later in depth-first order replaces an earlier one.
        View found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) found = f;
        }
        return found;
    }

    private void tap(String text) {
        // Only the current tab's content is searched, so a text shown only on another tab gives
        // null and a NullPointerException.
        find(((TabHost) a.findViewById(R.id.tabHost)).getCurrentView(), text).performClick();
        // Lets work posted by the click, such as showing a dialog, finish before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri file(String name, byte[] junk) throws Exception {
        File f = new File(a.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Junk bytes make a file no decoder can read; without them a blank 40 by 20 PNG is
            // written.
            if (junk != null) out.write(junk);
            else Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    /** Choose image, and the picker returns uri. */
    private ShadowActivity.IntentForResult pick(Uri uri) {
        tap("Choose image");
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // The result is RESULT_OK even for a file that does not exist, so any failure comes from
        // the app's own copy.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        return r;
    }

    private Bitmap shown() {
        BitmapDrawable d = (BitmapDrawable) ((ImageButton) a.findViewById(R.id.UserImageButton)).getDrawable();
        // Null when the button has no drawable.
        return d == null ? null : d.getBitmap();
    }

    @Test
    public void chosenImageIsCopiedAndShown() throws Exception {
        Config c = open();
        a.findViewById(R.id.UserImageButton).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        Intent inner = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The started intent carries the real request in its EXTRA_INTENT extra: a GET_CONTENT for
        // any image type, under request code 3.
        assertEquals(3, r.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, inner.getAction());
        assertEquals("image/*", inner.getType());

        assertEquals(3, pick(file("a.png", null)).requestCode);
        assertTrue(c.getBool(USER_IMAGE_CUSTOM_SELECTED));
        // The picked file is copied to Settings.image in the app's files directory.
        assertTrue(new File(a.getFilesDir(), "Settings.image").exists());
        Bitmap thumb = c.UImage.getImageThumbnail();
        // Same object: the button shows the very thumbnail the config holds.
        assertSame(thumb, shown());
        assertEquals(40, thumb.getWidth());
        // The full image is flipped and turned upright for the portrait screen.
        Bitmap full = c.UImage.getImageFull();
        // The picked image is 40 by 20, so a quarter turn gives a height of 40, the source width.
        assertEquals(40, full.getHeight());
        // A new image leaves the old one intact for a thread still drawing it.
        pick(file("b.png", null));
        assertFalse(full.isRecycled());
    }

    @Test
    public void missingOrUnreadableImageRollsBack() throws Exception {
        Config c = open();
        // Two failures in turn, a file URI that does not exist and a three-byte file that is no
        // image; each must leave the custom flag off and show the error, and the dialog is
        // dismissed so the next round's getLatestDialog finds the new one.
        for (Uri uri : new Uri[] {Uri.fromFile(new File(a.getCacheDir(), "none.png")), file("b.png", new byte[] {1, 2, 3})}) {
            pick(uri);
            assertFalse(c.getBool(USER_IMAGE_CUSTOM_SELECTED));
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertNotNull(find(d.getWindow().getDecorView(), "Image copy failed"));
            d.dismiss();
        }
    }

    @Test
    public void exampleReplacesTheCustomImage() throws Exception {
        Config c = open();
        pick(file("a.png", null));
        tap("Select example");
        Dialog d = ShadowDialog.getLatestDialog();
        GridView grid = d.findViewById(R.id.gridCoords);
        // Three examples, so position 2 below is the third, checked against example_image3: ids
        // count from 0.
        assertEquals(3, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();

        // Choosing closes the dialog and clears the custom flag, so the example replaces the
        // copied file.
        assertFalse(d.isShowing());
        assertFalse(c.getBool(USER_IMAGE_CUSTOM_SELECTED));
        assertEquals(2, a.getSharedPreferences("Settings", 0).getInt("USER_IMAGE_PREDEF_ID", 0));
        Bitmap thumb = shown();
        assertEquals(128, thumb.getWidth());
        Bitmap example = BitmapFactory.decodeResource(a.getResources(), R.drawable.example_image3);
        // The thumbnail's centre is compared with the source pixel at twice its coordinates, as
        // for an example shrunk by half.
        assertEquals(example.getPixel(128, 128), thumb.getPixel(64, 64));
    }

    @Test
    public void rotateTurnsTheLoadedImage() throws Exception {
        Config c = open();
        pick(file("a.png", null));
        tap("Rotate left");
        // Rotation counts quarter turns from 0 to 3: one left from 0 wraps to 3, one right from 3
        // wraps back to 0.
        assertEquals(3, c.getInt(USER_IMAGE_ROTATION));
        // At three quarter turns the 40 by 20 image stands 40 high; back at 0 it is 20 high again.
        assertEquals(40, shown().getHeight());
        tap("Rotate right");
        assertEquals(0, c.getInt(USER_IMAGE_ROTATION));
        assertEquals(20, shown().getHeight());
    }

    @Test
    public void fitAndModeChoicesAreStored() {
        Config c = open();
        tap("Fit");
        tap("Paint");
        // Fit is stored as fit mode 1 and Paint as image mode 1 in the Settings preferences, and
        // the update-rate row then shows.
        assertEquals(1, c.getInt(USER_IMAGE_SCREEN_FIT_MODE));
        assertEquals(1, a.getSharedPreferences("Settings", 0).getInt("USER_IMAGE_MODE", 0));
        assertTrue(find(a.findViewById(R.id.tabHost), "Image update rate").isShown());
    }

    @Test
    public void imageSurvivesRestart() throws Exception {
        open();
        pick(file("a.png", null));
        tap("Rotate right");
        // The first activity is finished before a second starts, so the second sees only what was
        // persisted.
        ctl.pause().stop().destroy();
        Config c = Robolectric.setupActivity(MainActivity.class).getConfig();
        assertTrue(c.getBool(USER_IMAGE_CUSTOM_SELECTED));
        // One right turn persists as rotation 1, and the 40 by 20 image reloads 40 high.
        assertEquals(1, c.getInt(USER_IMAGE_ROTATION));
        assertEquals(40, c.UImage.getImageThumbnail().getHeight());
    }

    @Test
    public void predefinedIdOutOfRangeLoadsNothing() {
        for (int id : new int[] {3, -1}) {
            // Clears every stored setting and stores an example id outside the three examples
            // before the activity starts, so loading sees only that id.
            RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit().clear().putInt("USER_IMAGE_PREDEF_ID", id).commit();
            assertNull(open().UImage.getImageThumbnail());
            assertNull(shown());
            // Switching the image on loaded it, and the failure says so; switching off loads nothing.
            Dialog d = ShadowDialog.getLatestDialog();
            assertNotNull(find(d.getWindow().getDecorView(), "Image error"));
            d.dismiss();
            // This second tap switches the image off, and the check below shows it raises no new
            // dialog.
            tap("Enable image");
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
