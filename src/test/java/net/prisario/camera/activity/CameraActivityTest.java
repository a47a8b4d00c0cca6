/*
 * Robolectric tests drive CameraActivity through its own views: clicks, touch events on the GL
 * surface, accelerometer events and main-looper time. Each test then checks the open camera,
 * FilterConfig, stored preferences, the intents started and the pixels of the saved JPEG.
 * ShotCamera hands every shot the same synthetic JPEG of blue and red bands, so crop, rotation and
 * filter effects show up as measurable colours and sizes. setUp registers two cameras and an
 * accelerometer and then launches the manifest's launcher activity. tearDown destroys that
 * activity unless the test already has. picture() and shoot() block in awaitPhotoScreen until
 * ShowImgActivity is started.
 */
package net.prisario.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.camera.galaxy.slaca.R;

import net.prisario.config.FilterConfig;
import net.prisario.core.camera.BitmapCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * NATIVE graphics mode makes Bitmap, Canvas and JPEG coding work on real pixels, which the size
 * and colour checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.ShotCamera.class, instrumentedPackages = "net.prisario")
public class CameraActivityTest {
    /** The device's cameras: they hand over a real JPEG; the one opened last is kept. */
    @Implements(Camera.class)
    public static class ShotCamera extends ShadowCamera {
        /**
         * Every open() overwrites this, including the opens in addCamera, so after the activity
         * starts it is the camera the activity holds.
         */
        static Camera opened;
        /**
         * Set in setUp before the activity starts, and returned unchanged for every shot.
         */
        static byte[] jpeg;

        @Implementation
        protected static Camera open(int id) {
            // Delegates to ShadowCamera so that getLastOpenedCameraId and the registered camera
            // info keep working.
            opened = ShadowCamera.open(id);
            return opened;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Only the JPEG callback runs, at once and on the caller's thread, with null as its
            // Camera argument.
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    /**
     * Typed as any Activity because start loads the launcher class by name.
     */
    private ActivityController<? extends Activity> controller;
    private CameraActivity activity;

    @Before
    public void setUp() throws Exception {
        // A phone's clock reads long after 1970, as the shutter's 2 s throttle expects.
        ShadowSystemClock.advanceBy(Duration.ofDays(365));
        // orientationAngle is static, so an angle left by turningPhoneTurnsPicture would carry
        // into later tests without this reset.
        CameraActivity.orientationAngle = 0;
        // The back camera gets id 0 and the front camera id 1, both with max zoom 30 (see
        // addCamera).
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        // Gives the activity an accelerometer to register with, and gives turningPhoneTurnsPicture
        // one to send events from.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ShotCamera.jpeg = sensorJpeg();
        start();
    }

    @After
    public void tearDown() {
        // Tests that destroyed the activity themselves skip a second destroy here.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void launch() throws Exception {
        // 25 filter tabs; the random-filter and swipe-wrap tests count on this number.
        assertEquals(25, tabs().getTabCount());
        // AppWall.getCount returns "0", and this label shows it.
        assertEquals("0", text(R.id.adv_num));
        // With no isFront preference stored, the front camera (id 1) is the one opened first.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(ShotCamera.opened).isPreviewing());
        // GLSurfaceView keeps its renderer in mRenderer, so a non-null value means a renderer was
        // attached.
        assertNotNull(ReflectionHelpers.getField(activity.findViewById(R.id.glsurfaceview_camera), "mRenderer"));

        // The first screen, as a picture.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shutterSavesUprightPictureAndIgnoresSecondPress() throws Exception {
        click(R.id.ivShutter);
        // The progress bar shows as soon as the shutter is pressed, before the shot is saved.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_taking_pic).getVisibility());
        File file = new File(awaitPhotoScreen().getStringExtra("filePath"));
        // The pattern matches the IMG_ name, time stamp and .jpg extension that PictureStorage
        // builds.
        assertTrue(file.getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.jpg") && file.length() > 0);
        assertEquals("Camera", file.getParentFile().getName());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_taking_pic).getVisibility());
        // The 360x480 shot cropped to the 320x470 screen's shape, sky on top.
        Bitmap picture = BitmapFactory.decodeFile(file.getPath());
        // Width scaled to the 470/320 screen shape: 480 × 320 / 470 ≈ 326.8, which rounds to 327.
        assertEquals(327, picture.getWidth());
        assertEquals(480, picture.getHeight());
        // Row 10 falls in band 0 (rows 0–39), which is blue, and row 470 in band 11 (rows
        // 440–479), which is red.
        assertTrue(isBlue(picture.getPixel(160, 10)) && Color.red(picture.getPixel(160, 470)) > 200);

        // A second press soon after the first is dropped: even 500 ms later no further activity
        // has started.
        click(R.id.ivShutter);
        idle(500);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selfTimerCyclesAndCountsDownToOneShot() throws Exception {
        // One tap moves the timer from the plain icon to 2 s.
        click(R.id.iv_delay);
        assertTrue(shows(R.id.iv_delay, R.drawable.icon_timer2));
        click(R.id.ivShutter);
        // Zero looper time still runs the task already posted, which shows the first count, "2".
        idle(0);
        assertEquals("2", text(R.id.tv_counting_down));
        idle(1000);
        assertEquals("1", text(R.id.tv_counting_down));
        // A press during the countdown only raises the count_down toast and starts no second shot.
        click(R.id.ivShutter);
        assertEquals(activity.getString(R.string.count_down), ShadowToast.getTextOfLatestToast());
        idle(1000);
        assertNotNull(awaitPhotoScreen());
        // A further 3 s proves that the countdown posted no extra shot after the first.
        idle(3000);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The next taps go to 5 s, 10 s and then back to the plain icon.
        int[] icons = {R.drawable.icon_timer5, R.drawable.icon_timer10, R.drawable.icon_timer};
        for (int icon : icons) {
            click(R.id.iv_delay);
            assertTrue(shows(R.id.iv_delay, icon));
        }
    }

    @Test
    public void switchCameraIsRememberedAndHiddenWithOneCamera() throws Exception {
        // Switches from the front camera (id 1) to the back camera (id 0) and restarts the
        // preview.
        click(R.id.switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(ShotCamera.opened).isPreviewing());
        // Read with a default of true, so only a stored false passes.
        assertFalse(prefs().getBoolean("isFront", true));
        restart();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        // Clears both cameras, then registers the back one alone; with a single camera the switch
        // button must be hidden.
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        restart();
        assertEquals(View.GONE, activity.findViewById(R.id.switch_camera).getVisibility());
    }

    @Test
    public void filterPanelTabAppliesFilterAndBackClosesPanel() throws Exception {
        click(R.id.btn_camera_filter);
        idle(200);
        // A negative translation means the filter panel has slid up into view.
        assertTrue(tabs().getTranslationY() < 0);
        ((ViewGroup) tabs().getChildAt(0)).getChildAt(2).performClick();
        assertEquals(2, FilterConfig.getFilter());
        // While the panel is open, Back closes it rather than finishing the activity.
        activity.onBackPressed();
        idle(200);
        assertEquals(0, tabs().getTranslationY(), 0);
        assertFalse(activity.isFinishing());

        // Filter 2 is mono.
        int pixel = picture().getPixel(160, 10);
        // Unfiltered, this pixel is pure blue; with red and blue within 8 of each other it has
        // lost its colour.
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8);
    }

    @Test
    public void randomFilterDrawsAllBeforeRepeatingAndShowsName() throws Exception {
        Set<Integer> drawn = new HashSet<>();
        // 25 presses against 25 filters: only if no filter repeats before all have been drawn does
        // the set reach 25.
        for (int i = 0; i < 25; i++) {
            click(R.id.iv_random_filter_btn);
            drawn.add(FilterConfig.getFilter());
        }
        assertEquals(25, drawn.size());
        // The selected tab and the name label both follow the last filter drawn.
        assertEquals(FilterConfig.getFilter(), tabs().getSelectedTabPosition());
        assertEquals(tabs().getTabAt(FilterConfig.getFilter()).getText(), text(R.id.filter_text));
        // The filter name hides again after 2 s.
        idle(2000);
        assertEquals(View.GONE, activity.findViewById(R.id.filter_text).getVisibility());
    }

    @Test
    public void swipeSwitchesFilterWrappingAndClosesPanel() throws Exception {
        click(R.id.btn_camera_filter);
        idle(200);
        // A leftward swipe moves from filter 0 to filter 1 and also closes the open panel.
        swipe(300, 20);
        assertEquals(1, FilterConfig.getFilter());
        idle(200);
        assertEquals(0, tabs().getTranslationY(), 0);
        // Two rightward swipes go from 1 to 0 and then wrap round to 24.
        swipe(20, 300);
        swipe(20, 300);
        assertEquals(24, FilterConfig.getFilter());
        // A leftward swipe from 24 wraps round to 0.
        swipe(300, 20);
        assertEquals(0, FilterConfig.getFilter());
    }

    @Test
    public void vignetteDarkensPictureCorners() throws Exception {
        click(R.id.iv_vignette);
        assertTrue(shows(R.id.iv_vignette, R.drawable.icon_vignette_on));
        assertEquals(activity.getString(R.string.filter_vignette), text(R.id.filter_text));
        Bitmap picture = picture();
        // (2,2) and (163,180) both lie in blue bands, bands 0 and 4 of 40 rows each, so only the
        // vignette can make the corner darker.
        assertTrue(Color.blue(picture.getPixel(2, 2)) < Color.blue(picture.getPixel(163, 180)) / 2);

        click(R.id.iv_vignette);
        assertFalse(FilterConfig.isVignetteOn());
        assertTrue(shows(R.id.iv_vignette, R.drawable.icon_vignette));
    }

    @Test
    public void lensBlurControlsFadeAndBlurAllButTheCentre() throws Exception {
        click(R.id.iv_lens_blur);
        // Tapping shows the lens-blur controls at full opacity.
        assertEquals(1f, activity.findViewById(R.id.lens_blur_layout).getAlpha(), 0);
        // After 2 s they fade out and the high button is disabled.
        idle(2000);
        assertFalse(activity.findViewById(R.id.high).isEnabled());
        // A second tap brings the controls back so that high can be chosen.
        click(R.id.iv_lens_blur);
        click(R.id.high);
        assertTrue(shows(R.id.iv_lens_blur, R.drawable.icon_lensblur_on));
        // The bands' edges stay sharp at the centre and soften towards the corners.
        Bitmap picture = picture();
        // Column 163, rows 230–250, crosses the red-to-blue edge at row 240 near the centre;
        // column 10, rows 20–60, crosses the edge at row 40 near a corner.
        assertTrue(steepestStep(picture, 163, 230, 250) > 2 * steepestStep(picture, 10, 20, 60));

        click(R.id.iv_lens_blur);
        assertFalse(FilterConfig.isLensBlurOn());
    }

    @Test
    public void aspectRatioCyclesAndCropsPicture() throws Exception {
        // Starting from full, the taps give the rect frame, then square, then full again, which
        // gives the same 327×480 as an untouched shot.
        int[][] frames = {{360, 477}, {360, 360}, {327, 480}};
        int[] icons = {R.drawable.icon_rate_rect, R.drawable.icon_rate_squre, R.drawable.icon_rate_full};
        for (int i = 0; i < 3; i++) {
            click(R.id.iv_show_rate);
            assertTrue(shows(R.id.iv_show_rate, icons[i]));
            // Waiting 2 s between shots keeps the shutter throttle from dropping the next press.
            idle(2000);
            Bitmap picture = picture();
            assertEquals(frames[i][0], picture.getWidth());
            assertEquals(frames[i][1], picture.getHeight());
        }
    }

    @Test
    public void verticalDragZoomsWithinRangeAndShowsBar() throws Exception {
        View bar = activity.findViewById(R.id.vsb);
        // Resuming centres the zoom on half the camera's range of 0..30.
        assertEquals(15, zoom());
        // An upward drag of 70 px raises the zoom by one step.
        drag(300, 230);
        assertEquals(16, zoom());
        assertEquals(View.VISIBLE, bar.getVisibility());
        drag(230, 300);
        assertEquals(15, zoom());
        // Twenty more steps would pass 30, but the zoom stops at max-zoom.
        for (int i = 0; i < 20; i++) {
            drag(300, 230);
        }
        assertEquals(30, zoom());
        idle(2000);
        // The zoom bar hides once 2 s pass without a drag.
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void albumAsksForGallery() throws Exception {
        click(R.id.btn_camera_album);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_APP_GALLERY));
    }

    @Test
    public void appWallShows() throws Exception {
        click(R.id.btn_appwall);
        // AppWall.show builds an AlertDialog, so the shadow records it as the latest dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void backRunsExitAdAndFinishes() throws Exception {
        // AdManager.showExitAd runs its callback at once, so the activity is finishing before this
        // call returns.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.in_from_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void turningPhoneTurnsPicture() throws Exception {
        Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Right side up, then lying flat, which tells nothing.
        for (float[] gravity : new float[][]{{9.8f, 0, 0}, {0, 0, 9.8f}}) {
            // Gravity along +x stands for the phone turned onto its side; gravity along +z stands
            // for the phone lying flat.
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(gravity).setTimestamp(1L).build());
            idle(0);
            // The flat reading leaves the angle at 270 and does not reset it.
            assertEquals(270, CameraActivity.orientationAngle);
        }
        Bitmap picture = picture();
        // The picture comes out landscape at 480×327, with the sky's blue bands now along the left
        // edge.
        assertEquals(480, picture.getWidth());
        assertEquals(327, picture.getHeight());
        assertTrue(isBlue(picture.getPixel(10, 160)));
        // A closed screen stops listening to the sensor.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(sensors()).getListeners().isEmpty());
    }

    @Test
    public void beautyFilterAloneIsKeptOverRestart() throws Exception {
        idle(2000);
        tabs().getTabAt(1).select();
        restart();
        idle(2000);
        assertEquals(1, FilterConfig.getFilter());
        assertEquals(1, tabs().getSelectedTabPosition());
        // Read with a default of true, so the preference must hold a stored false.
        assertFalse(prefs().getBoolean("isBeauty", true));

        tabs().getTabAt(3).select();
        controller.pause().stop().destroy();
        // Selecting tab 3 and then destroying the activity still leaves isBeauty false.
        assertFalse(prefs().getBoolean("isBeauty", true));
    }

    @Test
    public void photoScreenShowsShotElseSavedFile() throws Exception {
        Intent shown = shoot();
        // The shot is kept in BitmapCache under "bitmap", and the photo screen shows that same
        // object.
        Bitmap shot = BitmapCache.get("bitmap");
        assertEquals(shot, shownBitmap(shown));
        // With the cache entry set to null, the photo screen must show a picture read from the
        // intent's file, which has the same width.
        BitmapCache.put("bitmap", null);
        assertEquals(shot.getWidth(), shownBitmap(shown).getWidth());
    }

    // The camera lies on its side: the front one (mounted at 270) sees the sky, six blue bands
    // between six red ones, from the sensor's right edge.
    private static byte[] sensorJpeg() {
        // Landscape like a camera sensor: 480×360, which becomes 360×480 when turned upright.
        Bitmap bitmap = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int band = 0; band < 12; band++) {
            canvas.save();
            // Band k covers x from 440 − 40k to 480 − 40k, so blue band 0 lies at the right edge
            // and red band 11 at the left edge.
            canvas.clipRect(440 - band * 40, 0, 480 - band * 40, 360);
            canvas.drawColor(band % 2 == 0 ? Color.BLUE : Color.RED);
            canvas.restore();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 keeps the colours close to pure, so the thresholds in isBlue hold after
        // decoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
        // Both cameras zoom from 0 to 30.
        Camera.Parameters parameters = Camera.open(id).getParameters();
        // "zoom-supported" and "max-zoom" are the Camera.Parameters keys that isZoomSupported and
        // getMaxZoom read.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", 30);
    }

    private void start() throws ClassNotFoundException {
        // The activity that the manifest names as the launcher, as the launcher starts it.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup();
        // Throws ClassCastException if the manifest's launcher is not a CameraActivity.
        activity = (CameraActivity) controller.get();
    }

    private void restart() throws ClassNotFoundException {
        controller.pause().stop().destroy();
        start();
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    private static SharedPreferences prefs() {
        // The "front_rear" preferences file holds both isFront and isBeauty.
        return RuntimeEnvironment.getApplication().getSharedPreferences("front_rear", Context.MODE_PRIVATE);
    }

    private TabLayout tabs() {
        return (TabLayout) activity.findViewById(R.id.tab_filter_list);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shows(int id, int drawable) {
        // Drawables loaded from the same resource share one ConstantState, so this compares
        // resources, not Drawable objects.
        return ((ImageButton) activity.findViewById(id)).getDrawable().getConstantState()
                .equals(activity.getDrawable(drawable).getConstantState());
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs every task that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, float x, float y) {
        // Events go straight to the GL surface view with zero down and event times.
        activity.findViewById(R.id.glsurfaceview_camera).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void swipe(float fromX, float toX) {
        // Down and up only, with no move events; y stays at 200.
        touch(MotionEvent.ACTION_DOWN, fromX, 200);
        touch(MotionEvent.ACTION_UP, toX, 200);
    }

    private void drag(float fromY, float toY) {
        // A move between down and up, so that drag and swipe handling can tell the two gestures
        // apart.
        touch(MotionEvent.ACTION_DOWN, 160, fromY);
        touch(MotionEvent.ACTION_MOVE, 160, toY);
        touch(MotionEvent.ACTION_UP, 160, toY);
    }

    private static int zoom() {
        return ShotCamera.opened.getParameters().getZoom();
    }

    private Intent shoot() throws InterruptedException {
        click(R.id.ivShutter);
        return awaitPhotoScreen();
    }

    /** The shot is made off the main thread; this waits for the photo screen that it opens. */
    private Intent awaitPhotoScreen() throws InterruptedException {
        // Up to 500 rounds of 10 ms looper time plus 10 ms real sleep, so the shot thread gets
        // about 5 s before the test fails.
        for (int i = 0; i < 500; i++, Thread.sleep(10)) {
            idle(10);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                // Any activity started here other than the photo screen fails the test.
                assertEquals(ShowImgActivity.class.getName(), intent.getComponent().getClassName());
                return intent;
            }
        }
        throw new AssertionError("no picture");
    }

    private Bitmap picture() throws InterruptedException {
        return BitmapFactory.decodeFile(shoot().getStringExtra("filePath"));
    }

    private static Bitmap shownBitmap(Intent intent) {
        Activity shown = Robolectric.buildActivity(ShowImgActivity.class, intent).setup().get();
        // The ImageView is the first child of the content frame.
        ImageView view = (ImageView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static boolean isBlue(int pixel) {
        return Color.blue(pixel) > 200 && Color.red(pixel) < 60;
    }

    /** The largest change of red between neighbouring rows, down a column. */
    private static int steepestStep(Bitmap picture, int x, int fromY, int toY) {
        int steepest = 0;
        for (int y = fromY; y < toY; y++) {
            // Compares row y with row y + 1, so the scan also reads row toY itself.
            steepest = Math.max(steepest, Math.abs(Color.red(picture.getPixel(x, y)) - Color.red(picture.getPixel(x, y + 1))));
        }
        return steepest;
    }
}
