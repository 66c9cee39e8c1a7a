/*
 * Drives BackgroundSetActivity through Robolectric as a user would: start runs EraserActivity with
 * a generated solid-colour PNG and builds the activity from the intent it sends, then thumbnails
 * and the add and save buttons are triggered by synthetic touches and clicks, with picker and crop
 * results fed back through receiveResult. Each step ends with idle so posted work and layout have
 * run before views are measured or rendered. Native graphics mode makes decoding and drawing give
 * real pixels, which the colour checks rely on.
 */
package com.galroza.backgrounderaser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.xiaopo.flying.sticker.Sticker;
import com.yalantis.ucrop.UCrop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BackgroundSetActivityTest.RealMediaStoreImages.class)
public class BackgroundSetActivityTest {

    /** Replaces Robolectric's shadow, which makes every MediaStore picture blank. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealMediaStoreImages {
    }

    /**
     * The colour the test expects at the delete icon's spot on the sticker's top-left corner while
     * icons are shown.
     */
    static final int CLOSE_ICON = Color.rgb(211, 47, 47);

    /**
     * Kept from start so a test can move the activity through pause and resume.
     */
    ActivityController<BackgroundSetActivity> controller;

    @Test
    public void startShowsPickedPictureAsStickerOverBg1() throws Exception {
        new File(Environment.getExternalStorageDirectory(), ".Image Eraser").createNewFile();
        BackgroundSetActivity activity = start();
        // The very bitmap EraserActivity decoded becomes the sticker's, not a copy.
        assertSame(EraserActivity.highResolutionOutput, bitmap(activity.sticker_view.getCurrentSticker()));
        assertBackground(activity, 400, 300);
        // The sticker is centred in the resized view, bg1 beside it.
        Bitmap shown = render(activity.mainRL);
        // A 100x100 blue square fitted into a 4:3 view covers only its middle, so x = 5 still
        // shows the background's red.
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        assertEquals(Color.RED, shown.getPixel(5, shown.getHeight() / 2));
    }

    @Test
    public void thumbnailsSetBundledBackgroundsFittedToFirstArea() throws Exception {
        BackgroundSetActivity activity = start();
        // Positions 3 and 4 hold 500x250 and 250x500 backgrounds; each is fitted to the same
        // first-measured area, not to the previous background's size.
        tapThumbnail(activity, 3);
        assertBackground(activity, 500, 250);
        tapThumbnail(activity, 4);
        assertBackground(activity, 250, 500);
    }

    @Test
    public void galleryThumbnailCropsPickedPictureIntoBackground() throws Exception {
        BackgroundSetActivity activity = start();
        // Position 0 opens the gallery picker with request code 123, and its result starts a crop
        // whose output goes into the cache directory.
        tapThumbnail(activity, 0);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture("pick", 300, 300, Color.GREEN)));
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        assertEquals(activity.getCacheDir(), new File(output.getPath()).getParentFile());

        // Each result is matched to the crop intent, so that intent is reused for the success,
        // error and cancel cases.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, picture("cropped", 200, 100, Color.GREEN)));
        idle();
        assertBackground(activity, 200, 100);
        shadowOf(activity).receiveResult(crop.intent, UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, new Throwable("bad crop")));
        assertEquals("bad crop", ShadowToast.getTextOfLatestToast());
        // A cancelled crop leaves the 200x100 background in place.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(200, activity.backBitmap.getWidth());
    }

    @Test
    public void addedPictureBecomesCurrentStickerWithinScreenLess135dp() throws Exception {
        BackgroundSetActivity activity = start();
        // The 640x1000 picture is scaled to the screen height less 135 dp: at 2000 px and density
        // 3 that is 1595 px high and 640*1595/1000 = 1020.8 wide, so the delta of 1 accepts 1020
        // or 1021.
        add(activity, picture("photo", 640, 1000, Color.GREEN));
        Sticker added = activity.sticker_view.getCurrentSticker();
        assertSame(added, activity.current_sticker);
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        Bitmap bitmap = bitmap(added);
        assertEquals(screen.heightPixels - Math.round(135 * screen.density), bitmap.getHeight());
        assertEquals(640 * bitmap.getHeight() / 1000, bitmap.getWidth(), 1);

        File text = new File(activity.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not a picture".getBytes());
        // A file that decodes to nothing is dropped, leaving the previous sticker current.
        add(activity, Uri.fromFile(text));
        assertSame(added, activity.sticker_view.getCurrentSticker());
    }

    @Test
    public void seekBarSetsAlphaOfLastAddedThenTappedSticker() throws Exception {
        BackgroundSetActivity activity = start(picture("wide", 400, 100, Color.BLUE));
        Sticker wide = activity.current_sticker;
        add(activity, picture("tall", 100, 400, Color.GREEN));
        Sticker tall = activity.current_sticker;
        // The progress is used directly as the alpha, 0 to 255, and reaches current_sticker only.
        activity.seek_stick_alpha.setProgress(100);
        assertEquals(100, tall.getDrawable().getAlpha());
        assertEquals(255, wide.getDrawable().getAlpha());
        // The wide sticker spans the view's width; the tall one stands in its middle.
        touch(activity.sticker_view, 5, activity.sticker_view.getHeight() / 2f);
        // After the tap at x = 5, which only the wide sticker spans, the bar changes that sticker
        // and no longer the tall one.
        activity.seek_stick_alpha.setProgress(50);
        assertEquals(50, wide.getDrawable().getAlpha());
        assertEquals(100, tall.getDrawable().getAlpha());
    }

    @Test
    public void saveWritesPictureWithoutIconsAndShowsIt() throws Exception {
        BackgroundSetActivity activity = start();
        // The square sticker stands in the middle of the 4:3 background, its delete icon at its top-left.
        int iconX = (activity.mainRL.getWidth() - activity.mainRL.getHeight()) / 2 + 5;

        // The file matches mainRL's size and shows the sticker's blue at the icon's spot, so icons
        // are left out of the saved picture.
        String path = save(activity);
        assertEquals(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)), new File(path).getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(activity.mainRL.getWidth(), saved.getWidth());
        assertEquals(activity.mainRL.getHeight(), saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(5, 5));
        assertEquals(Color.BLUE, saved.getPixel(iconX, 5));
        // save only peeked at this intent, so it is still there to build SaveActivity from.
        SaveActivity shown = Robolectric.buildActivity(SaveActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(saved.getWidth(), ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.saved_img)).getDrawable()).getBitmap().getWidth());

        // After a pause and resume the icons are expected back on screen.
        controller.pause().resume();
        assertEquals(CLOSE_ICON, render(activity.mainRL).getPixel(iconX, 5));
        // A second save a second later leaves both pictures.
        Thread.sleep(1100);
        assertNotEquals(path, save(activity));
        assertTrue(new File(path).isFile());
    }

    private BackgroundSetActivity start() throws Exception {
        return start(picture("cutout", 100, 100, Color.BLUE));
    }

    /**
     * The picker result makes EraserActivity decode the uri through MediaStore, which the shadow
     * above leaves working, and start BackgroundSetActivity; setup runs it to resumed, and idle
     * lets its first layout and sticker placement finish.
     */
    private BackgroundSetActivity start(Uri cutout) {
        EraserActivity eraser = Robolectric.setupActivity(EraserActivity.class);
        shadowOf(eraser).receiveResult(shadowOf(eraser).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(cutout));
        controller = Robolectric.buildActivity(BackgroundSetActivity.class, shadowOf(eraser).getNextStartedActivity()).setup();
        idle();
        return controller.get();
    }

    /**
     * The add button must start a picker with request code 128; the picture arrives as the
     * result's data uri.
     */
    private static void add(BackgroundSetActivity activity, Uri picture) {
        activity.btn_addimage.performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(128, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
        idle();
    }

    private static String save(BackgroundSetActivity activity) {
        activity.save.performClick();
        idle();
        // Peeked, not taken, so the caller can still build SaveActivity from this intent.
        String path = shadowOf(activity).peekNextStartedActivity().getStringExtra("path");
        assertTrue(new File(path).isFile());
        return path;
    }

    /** The background is the given bitmap, fitted inside the area measured first. */
    private static void assertBackground(BackgroundSetActivity activity, int width, int height) {
        Bitmap background = ((BitmapDrawable) activity.background_img.getDrawable()).getBitmap();
        assertEquals(width, background.getWidth());
        assertEquals(height, background.getHeight());
        // viewWidth and viewHeight are the area measured first: 1000x1500 with a 400x300
        // background gives min(2.5, 5) = 2.5, so 1000x750 for all three views, truncated to int.
        float scale = Math.min((float) activity.viewWidth / width, (float) activity.viewHeight / height);
        for (View view : new View[] {activity.mainRL, activity.background_img, activity.sticker_view}) {
            assertEquals((int) (width * scale), view.getWidth());
            assertEquals((int) (height * scale), view.getHeight());
        }
    }

    private static void tapThumbnail(BackgroundSetActivity activity, int position) {
        // Null, and so a NullPointerException, unless the item is laid out; its left and top are
        // relative to the RecyclerView, as the touch needs.
        View item = activity.back_Gallary.findViewHolderForAdapterPosition(position).itemView;
        touch(activity.back_Gallary, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
    }

    private static void touch(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        // Down and up at one point 50 ms apart make a single tap with no movement, so no drag is
        // seen.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Runs what is posted, layout passes included. */
    private static void idle() {
        // Advancing the clock 100 ms also runs callbacks posted with a delay up to that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Bitmap bitmap(Sticker sticker) {
        return ((BitmapDrawable) sticker.getDrawable()).getBitmap();
    }

    private static Bitmap render(View view) {
        // Needs the view laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static Uri picture(String name, int width, int height, int color) throws Exception {
        // Named in the app's cache directory, so a second call with the same name overwrites the
        // file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }
}
