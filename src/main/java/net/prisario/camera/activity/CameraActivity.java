/*
 * Runs a live camera screen that previews through a filtered surface view. It takes pictures with
 * an optional countdown, then hands the bitmap to ShowImgActivity. Buttons, filter tabs and touch
 * gestures all end in changes to static FilterConfig or RatioConfig state, followed by
 * cameraController.refreshFilter() or a cover animation. The lifecycle methods start and stop the
 * preview and the orientation sensor, keep the chosen camera in SharedPreferences, and reset the
 * static filter state on destroy. Only a beauty filter left active is carried across to the next
 * instance.
 */
package net.prisario.camera.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.camera.galaxy.slaca.R;
import com.prisario.ads.AdManager;
import com.prisario.appwall.AppWall;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.AppWallCountObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.prisario.camera.App;
import net.prisario.camera.model.filter.FilterList;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.camera.widget.VerticalSeekBar;
import net.prisario.config.FilterConfig;
import net.prisario.config.RatioCallback;
import net.prisario.config.RatioConfig;
import net.prisario.core.camera.BitmapCache;
import net.prisario.core.camera.CameraController;
import net.prisario.core.camera.CameraIds;
import net.prisario.core.storage.PictureStorage;

/**
 * Every button is routed through the single onClick switch on view id, so adding a control means
 * adding a case there as well as registering this activity as its listener.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the last snapped device angle, one of 0, 90, 180 or 270, written only by
     * orientationHandler.
     */
    public static int orientationAngle;
    /**
     * Copied from zoomProgress in onStop.
     */
    public static int savedZoomProgress;

    private VerticalSeekBar zoomSeekBar;

    private TabLayout tabFilterList;
    /**
     * Extra upward distance for the filter panel, measured as the bottom bar's height plus 10 once
     * layout has run; it stays 0 until that posted runnable executes.
     */
    private int filterPanelOffset;
    private AppWallCountObserver appWallCountObserver;
    private TextView advNumText;

    /**
     * Flips only when a slide animation ends or is cancelled, so during the 100 ms slide it still
     * reports the previous state.
     */
    private boolean filterPanelShown = false;

    private ProgressBar takingPicProgress;

    private int minZoom;
    private int maxZoom;
    private int zoomProgress;

    private Sensor orientationSensor;
    private SensorManager sensorManager;
    private OrientationListener orientationListener;

    /**
     * Time of the last accepted shot in milliseconds, used by isShotTooSoon to enforce a 2000 ms
     * gap.
     */
    private long lastShotTime;
    private CameraController cameraController;
    private boolean isFrontCamera;
    /**
     * A value of -1 means the id has not yet been read from CameraIds; it is filled lazily on the
     * first switch.
     */
    private int rearCameraId = -1;
    private int frontCameraId = -1;

    private int screenWidth;
    private int screenHeight;

    /**
     * Heights of the masks that shrink the preview. The bottom one is later halved per side for
     * the square ratio and the top one for the 4:3 ratio; see initCamera for the arithmetic.
     */
    private int bottomCoverSize;
    private int topCoverSize;
    private View bottomViewCover;
    private View topViewCover;

    /**
     * Raw screen position of the current touch; downY is moved forward after each zoom step so the
     * next step needs a further 60 px of drag.
     */
    float downX = 0;
    float downY = 0;

    /**
     * Selecting a tab applies its filter without showing the name label. selectFilter also calls
     * select() on a tab, which re-enters here when the tab changes.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            selectFilter(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private SharedPreferences prefs;

    private ImageButton delayButton;
    private boolean delayEnabled;
    /**
     * Counts taps on the delay button; modulo 4 it cycles off, 2 s, 5 s, 10 s.
     */
    private int delayClickCount;
    private TextView countdownText;
    private Handler delayHandler;
    /**
     * Seconds still to show in the running countdown; it is restored from countdownTotal after a
     * shot or on stop so the next press counts the full delay.
     */
    private int countdownRemaining;
    private int countdownTotal;
    /**
     * True while countdownRunnable is ticking; the shutter then only shows a toast.
     */
    private boolean countingDown;

    private ImageButton vignetteButton;
    private boolean vignetteOn;

    private ImageButton lensBlurButton;
    private boolean lensBlurOn;

    private ImageButton ratioButton;

    private TextView highButton;
    private TextView lowButton;
    private LinearLayout lensBlurLayout;

    /**
     * Filter indices still to be drawn by the random button, consumed from the front so each
     * filter comes up once before any repeats.
     */
    private List<Integer> randomFilters;

    /**
     * Chosen in onCreate from the physical screen diagonal; it picks the compact layouts for the
     * activity and for each filter tab.
     */
    private boolean smallScreen = false;

    // Restores the beauty filter that was active when the activity was last destroyed.
    Handler beautyHandler = new Handler();
    /**
     * Posted 2000 ms after onResume and cancelled in onDestroy. It clears the "isBeauty" flag
     * after use, so the restore happens at most once per saved flag.
     */
    Runnable restoreBeautyRunnable = new Runnable() {
        public void run() {
            if (prefs.getBoolean("isBeauty", false)) {
                tabFilterList.getTabAt(1).select();
                FilterConfig.applyFilter(CameraActivity.this, 1, false, false);
                cameraController.refreshFilter();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isBeauty", false);
                editor.apply();
            }
        }
    };

    private Handler toastHandler = new Handler();
    private TextView filterText;

    /**
     * Posted 2000 ms after a filter or effect name is shown to hide the label again.
     */
    private Runnable hideFilterTextRunnable = new Runnable() {
        @Override
        public void run() {
            if (filterText != null) {
                filterText.setVisibility(View.GONE);
            }
        }
    };

    // Maps the reported device angle to the nearest right angle.
    private Handler orientationHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 888: {
                    int angle = message.arg1;
                    // Ranges are open, so an angle of exactly 0, 45, 135, 225 or 315 leaves
                    // orientationAngle at its previous value. For example, 100 gives 90 and 200
                    // gives 180.
                    if (angle > 45 && angle < 135) {
                        orientationAngle = 90;
                        break;
                    }
                    if (angle > 135 && angle < 225) {
                        orientationAngle = 180;
                        break;
                    }
                    if (angle > 225 && angle < 315) {
                        orientationAngle = 270;
                        break;
                    }
                    if (angle > 315 && angle < 360 || angle > 0 && angle < 45) {
                        orientationAngle = 0;
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Fades the lens-blur controls out over 1000 ms and keeps them transparent. It disables both
     * level buttons so the invisible controls ignore taps until showLensBlurControls enables them
     * again.
     */
    private Runnable hideLensBlurRunnable = new Runnable() {
        @Override
        public void run() {
            lensBlurLayout.clearAnimation();
            AlphaAnimation alpha = new AlphaAnimation(1F, 0F);
            alpha.setDuration(1000);
            alpha.setFillAfter(true);
            lensBlurLayout.setAnimation(alpha);
            alpha.start();
            highButton.setEnabled(false);
            lowButton.setEnabled(false);
        }
    };

    /**
     * Applies filter index to FilterConfig and refreshes the renderer. With showName it also shows
     * the filter's name for 2000 ms.
     */
    private void selectFilter(int index, boolean showName) {
        if (showName) {
            // Drops any pending hide so the 2000 ms window restarts from this call rather than an
            // earlier one.
            toastHandler.removeCallbacks(hideFilterTextRunnable);

            String name = getString(FilterList.getNameRes(index));
            filterText.setVisibility(View.VISIBLE);
            filterText.setText(name);
            toastHandler.postDelayed(hideFilterTextRunnable, 2000);

        }
        // When the tab at index is not already selected, select() fires tabSelectedListener, which
        // runs this method again with showName false. The filter is then set and refreshed in that
        // nested call as well as below.
        if (tabFilterList.getTabAt(index) != null)
            tabFilterList.getTabAt(index).select();
        if (cameraController != null) {
            FilterConfig.setFilter(index);
            cameraController.refreshFilter();
        }
    }

    /**
     * Ticks once per second. With countdownTotal 2 it shows "2" at once, "1" after 1 s, and takes
     * the picture after 2 s, then restores countdownRemaining to 2 for the next press.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (countdownRemaining > 0) {
                countingDown = true;
                countdownText.setText(String.valueOf(countdownRemaining));
                countdownRemaining--;
                delayHandler.postDelayed(countdownRunnable, 1000);
            } else {
                countdownText.setVisibility(View.GONE);
                countdownRemaining = countdownTotal;
                takePicture();
                countingDown = false;
            }
        }
    };

    /**
     * Does nothing when no controller exists or the last accepted shot was under 2000 ms ago.
     * Otherwise it picks a new output file and asks the controller for a picture from the current
     * camera side.
     */
    private void takePicture() {
        if (cameraController != null && !isShotTooSoon()) {
            lastShotTime = System.currentTimeMillis();
            Log.e("!", "点击 开始计时:" + lastShotTime);
            File pictureFile = PictureStorage.newPictureFile();
            // newPictureFile may return null; the null path is then passed on both to the
            // controller and to the intent extra.
            final String picturePath = pictureFile == null ? null : pictureFile.getAbsolutePath();
            cameraController.setOutputPath(picturePath);
            cameraController.takePicture(new CameraController.PictureCallback() {
                @Override
                public void onPictureTaken(Bitmap bitmap) {
                    // The bitmap is handed to the next screen through BitmapCache under the key
                    // "bitmap", not inside the intent; only the file path travels as an extra.
                    BitmapCache.put("bitmap", bitmap);
                    Intent intent = new Intent(CameraActivity.this, ShowImgActivity.class);
                    intent.putExtra("filePath", picturePath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    takingPicProgress.setVisibility(View.GONE);
                }
            }, isFrontCamera);
        }
    }

    private RelativeLayout appWallLayout;
    private ImageButton appWallButton;

    /**
     * Builds the controller and wires every control. It must run after setContentView and after
     * prefs is assigned, since both the view lookups and the CameraController constructor depend
     * on them.
     */
    private void initCamera() {
        SwitchGLSurfaceView svCamera = (SwitchGLSurfaceView) findViewById(R.id.glsurfaceview_camera);
        screenWidth = App.getScreenWidth();
        screenHeight = App.getScreenHeight();

        // For a 1080 x 1920 screen, bottomCoverSize is 1920 - 1080 = 840, enough to leave a
        // square. topCoverSize is 1920 - 1080 / 3 * 4 = 1920 - 1440 = 480, enough to leave 4:3.
        // Division happens before multiplication, so a width not divisible by 3 is rounded down
        // first.
        bottomCoverSize = screenHeight - screenWidth;
        topCoverSize = screenHeight - (screenWidth / 3 * 4);

        cameraController = new CameraController(this, svCamera, screenWidth, screenHeight, bottomCoverSize, topCoverSize, prefs);
        cameraController.refreshFilter();
        cameraController.startPreview();

        maxZoom = cameraController.getMaxZoom();
        minZoom = cameraController.getMinZoom();
        // Seek-bar positions run from 0 to maxZoom - minZoom, while camera zoom equals position
        // minus |minZoom|. With minZoom -10, position 10 therefore means zoom 0.
        zoomProgress = Math.abs(minZoom);
        svCamera.setSwitchFilter(new SwitchGLSurfaceView.OnSwitchFilterListener() {

            @Override
            public void onSwitchFilter() {
                hideFilterPanel();
                hideZoomBar();
                if (FilterConfig.isLensBlurOn()) {
                    showLensBlurControls();
                }
            }
        });
        svCamera.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A tap hides the filter panel and re-shows any lens-blur controls. A vertical
                // drag steps zoom one unit per 60 px, and returning true keeps receiving the move
                // events.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        hideFilterPanel();
                        hideZoomBar();
                        if (FilterConfig.isLensBlurOn()) {
                            showLensBlurControls();
                        }
                        downX = motionEvent.getRawX();
                        downY = motionEvent.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:

                        hideZoomBar();
                        if (FilterConfig.isLensBlurOn()) {
                            showLensBlurControls();
                        }
                        int progress = zoomSeekBar.getProgress();
                        float moveY = motionEvent.getRawY();
                        // Screen Y grows downward, so moving more than 60 px down zooms out by one
                        // step. From downY 500, a move to 570 lowers progress by one and sets
                        // downY to 570. A fast 180 px drag still gives only one step per event.
                        if ((moveY - 60) > downY) {
                            Log.i("changle-actionMove","----");
                            progress--;
                            if (progress < 0) {
                                progress = 0;
                            }
                            zoomSeekBar.setProgress(progress);
                            // Converts the bar position back to the controller's signed zoom range
                            // before applying it.
                            cameraController.setZoom(progress - Math.abs(minZoom));
                            zoomProgress = progress - Math.abs(minZoom);
                            downY = moveY;
                        }
                        // Mirror case: moving more than 60 px up zooms in by one step, clamped at
                        // the bar's max.
                        if ((moveY + 60) < downY) {
                            Log.i("changle-actionMove","++++");
                            progress++;
                            if (progress > zoomSeekBar.getMax()) {
                                progress = zoomSeekBar.getMax();
                            }
                            zoomSeekBar.setProgress(progress);
                            cameraController.setZoom(progress - Math.abs(minZoom));
                            zoomProgress = progress - Math.abs(minZoom);
                            downY = moveY;
                        }
                        break;
                }
                return true;
            }
        });
        ImageButton switchButton = (ImageButton) findViewById(R.id.switch_camera);
        // With one camera the switch button is removed instead of being left without a listener.
        if (cameraController.getCameraCount() > 1) {
            switchButton.setOnClickListener(this);
        } else {
            switchButton.setVisibility(View.GONE);
        }
        ImageButton filterButton = (ImageButton) findViewById(R.id.btn_camera_filter);
        filterButton.setOnClickListener(this);
        ImageButton albumButton = (ImageButton) findViewById(R.id.btn_camera_album);
        albumButton.setOnClickListener(this);
        appWallButton = (ImageButton) findViewById(R.id.btn_appwall);
        appWallButton.setOnClickListener(this);
        ImageButton shutterButton = (ImageButton) findViewById(R.id.ivShutter);
        shutterButton.setOnClickListener(this);

        takingPicProgress = (ProgressBar) findViewById(R.id.pb_taking_pic);
        zoomSeekBar = (VerticalSeekBar) findViewById(R.id.vsb);
        // The bar only displays zoom; it does not take clicks or focus, and its value is driven by
        // the drag handler above.
        zoomSeekBar.setClickable(false);
        zoomSeekBar.setFocusable(false);

        delayButton = (ImageButton) findViewById(R.id.iv_delay);
        delayButton.setOnClickListener(this);
        vignetteButton = (ImageButton) findViewById(R.id.iv_vignette);
        vignetteButton.setOnClickListener(this);
        lensBlurButton = (ImageButton) findViewById(R.id.iv_lens_blur);
        lensBlurButton.setOnClickListener(this);

        filterText = (TextView) findViewById(R.id.filter_text);
        filterText.setVisibility(View.GONE);

        tabFilterList = (TabLayout) findViewById(R.id.tab_filter_list);
        // Adds one tab per filter, in FilterList order, so tab position equals filter index
        // throughout this class.
        for (int i = 0; i < FilterList.COUNT; i++) {
            final TabLayout.Tab tab = tabFilterList.newTab();
            if (smallScreen) {
                tab.setCustomView(R.layout.item_tab);
            } else {
                tab.setCustomView(R.layout.item_tab_xl);
            }
            tab.setText(FilterList.getNameRes(i));
            tab.setIcon(FilterList.getIconRes(i));
            tabFilterList.addTab(tab);
        }
        tabFilterList.addOnTabSelectedListener(tabSelectedListener);

        ImageButton randomBtn = (ImageButton) findViewById(R.id.iv_random_filter_btn);
        randomBtn.setOnClickListener(this);

        countdownText = (TextView) findViewById(R.id.tv_counting_down);

        ratioButton = (ImageButton) findViewById(R.id.iv_show_rate);
        ratioButton.setOnClickListener(this);

        bottomViewCover = findViewById(R.id.bottom_view_cover);
        topViewCover = findViewById(R.id.top_view_cover);
        final RelativeLayout rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        // The bottom bar's height is only known after layout, so it is read in a posted runnable.
        rlBottom.post(new Runnable() {
            @Override
            public void run() {
                filterPanelOffset = rlBottom.getHeight()+10;
            }
        });

        lensBlurLayout = (LinearLayout) findViewById(R.id.lens_blur_layout);
        // Starts fully transparent; revealLensBlurLayer makes it opaque when needed.
        lensBlurLayout.setAlpha(0.0f);
        highButton = (TextView) findViewById(R.id.high);
        lowButton = (TextView) findViewById(R.id.low);
        highButton.setOnClickListener(this);
        lowButton.setOnClickListener(this);

        appWallLayout = (RelativeLayout) findViewById(R.id.appwall_layout);
        AdManager.getInstance().loadAds(this, 0, 3000);
    }

    /**
     * Synchronized check-and-set: a call within 2000 ms of the last accepted shot returns true
     * without touching lastShotTime. Otherwise it records now and returns false, so two shutter
     * presses 1500 ms apart yield one picture.
     */
    private synchronized boolean isShotTooSoon() {
        long now = System.currentTimeMillis();
        if (now - lastShotTime < 2000) {
            return true;
        } else {
            lastShotTime = now;
            return false;
        }
    }

    /**
     * Slides the filter tabs back down to their resting position; it is a no-op when the panel is
     * not marked shown.
     */
    private void hideFilterPanel() {
        if (filterPanelShown) {
            // Animates from fully raised (negative tab height minus offset) back to 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(tabFilterList, "translationY", -tabFilterList.getHeight() - filterPanelOffset, 0);
            animator.setDuration(100);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    filterPanelShown = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    filterPanelShown = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Slides the filter tab row up by its own height plus filterPanelOffset so it sits above the
     * bottom bar. It runs unconditionally, and callers check filterPanelShown first.
     */
    private void showFilterPanel() {
        Log.i("changle",(-tabFilterList.getHeight() - filterPanelOffset) + "");
        ObjectAnimator animator = ObjectAnimator.ofFloat(tabFilterList, "translationY", 0, -tabFilterList.getHeight() - filterPanelOffset);
        animator.setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                filterPanelShown = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                filterPanelShown = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Grows both masks from 0 to topCoverSize / 2, so the visible preview becomes 4:3. With
     * topCoverSize 480, each mask ends at 240 px and 1920 - 480 = 1440 px stay visible.
     */
    private void showRatioRect() {
        ValueAnimator bottomAnimator = ValueAnimator.ofInt(0, topCoverSize / 2);
        bottomAnimator.setDuration(300);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, v);
                // The bottom mask is pinned to the screen bottom by a top margin of screenHeight
                // minus its height. The top mask gets no margin and so stays at the top edge.
                lp.setMargins(0, screenHeight - v, 0, 0);
                bottomViewCover.setLayoutParams(lp);
            }
        });
        ValueAnimator topAnimator = ValueAnimator.ofInt(0, topCoverSize / 2);
        topAnimator.setDuration(300);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, v);
                topViewCover.setLayoutParams(lp);
            }
        });
        bottomAnimator.start();
        topAnimator.start();
    }

    /**
     * Grows both masks from topCoverSize / 2 to bottomCoverSize / 2, for example from 240 to 420
     * px each, leaving a 1080 px square on a 1080 x 1920 screen. The animation assumes the masks
     * start at the 4:3 size.
     */
    private void showRatioSquare() {
        ValueAnimator bottomAnimator = ValueAnimator.ofInt(topCoverSize / 2, bottomCoverSize / 2);
        bottomAnimator.setDuration(300);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, v);
                lp.setMargins(0, screenHeight - v, 0, 0);
                bottomViewCover.setLayoutParams(lp);
            }
        });
        ValueAnimator topAnimator = ValueAnimator.ofInt(topCoverSize / 2, bottomCoverSize / 2);
        topAnimator.setDuration(300);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, v);
                topViewCover.setLayoutParams(lp);
            }
        });
        bottomAnimator.start();
        topAnimator.start();
    }

    /**
     * Shrinks both masks from topCoverSize / 2 to 0, assuming they start at the 4:3 size, so the
     * full preview shows.
     */
    private void showRatioFull() {
        ValueAnimator bottomAnimator = ValueAnimator.ofInt(topCoverSize / 2, 0);
        bottomAnimator.setDuration(300);
        bottomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, v);
                lp.setMargins(0, screenHeight - v, 0, 0);
                bottomViewCover.setLayoutParams(lp);
            }
        });
        ValueAnimator topAnimator = ValueAnimator.ofInt(topCoverSize / 2, 0);
        topAnimator.setDuration(300);
        topAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, v);
                lp.setMargins(0, 0, 0, 0);
                topViewCover.setLayoutParams(lp);
            }
        });
        bottomAnimator.start();
        topAnimator.start();
    }

    /**
     * Only calls setActive(true) on the zoom bar, and only when it is not GONE.
     */
    private void hideZoomBar() {
        if (zoomSeekBar.getVisibility() != View.GONE) {
            zoomSeekBar.setActive(true);
        }
    }

    /**
     * Applies the current zoom range to the bar, or removes the bar when maxZoom is 0.
     * zoomProgress is passed both to setZoom and to setProgress, and setZoom is skipped when it
     * equals |minZoom|.
     */
    private void updateZoomBar() {
        if (maxZoom != 0) {
            zoomSeekBar.setMax(maxZoom - minZoom);
            if (zoomProgress != Math.abs(minZoom)) {
                cameraController.setZoom(zoomProgress);
            }
            zoomSeekBar.setProgress(zoomProgress);
            zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else {
            // A maxZoom of 0 is taken to mean the camera cannot zoom, so the bar is hidden.
            zoomSeekBar.setVisibility(View.GONE);
        }
    }


    /**
     * Enables the level buttons and, unless the layout is GONE, makes the controls opaque with a
     * fade after 2000 ms.
     */
    private void showLensBlurControls() {
        highButton.setEnabled(true);
        lowButton.setEnabled(true);
        if (lensBlurLayout.getVisibility() != View.GONE) {
            revealLensBlurLayer(true);
        }
    }

    /**
     * Any pending fade is cancelled and the controls are shown opaque. With fadeAfterDelay set,
     * they fade again after 2000 ms of no touches.
     */
    public void revealLensBlurLayer(boolean fadeAfterDelay) {
        lensBlurLayout.removeCallbacks(hideLensBlurRunnable);
        lensBlurLayout.clearAnimation();
        lensBlurLayout.setAlpha(1f);
        if (fadeAfterDelay) {
            lensBlurLayout.postDelayed(hideLensBlurRunnable, 2000);
        }
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Like revealLensBlurLayer, but posts the fade with no delay, so the 1000 ms fade starts on
     * the next message loop pass.
     */
    public void restartLensBlurFade() {
        lensBlurLayout.removeCallbacks(hideLensBlurRunnable);
        lensBlurLayout.clearAnimation();
        lensBlurLayout.setAlpha(1f);
        lensBlurLayout.postDelayed(hideLensBlurRunnable, 0);
    }

    /**
     * Returns the indices 0 to FilterList.COUNT - 1 in random order, a new list on each call.
     */
    public List<Integer> createShuffledFilterList() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < FilterList.COUNT; i++) {
            list.add(i);
        }
        Collections.shuffle(list);
        return list;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter panel. Otherwise the ad manager's exit ad is shown and
        // the activity finishes from its callback.
        if (filterPanelShown) {
            hideFilterPanel();
        } else {
            AdManager.getInstance().showExitAd(this, new Runnable() {
                @Override
                public void run() {
                    CameraActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_show_rate:
                // RatioConfig decides the next mode and calls back exactly the branch for it. Each
                // branch updates the icon and runs the matching cover animation.
                RatioConfig.next(new RatioCallback() {
                    @Override
                    public void onSquare() {
                        ratioButton.setImageResource(R.drawable.icon_rate_squre);
                        showRatioSquare();
                    }

                    @Override
                    public void onRect() {
                        ratioButton.setImageResource(R.drawable.icon_rate_rect);
                        showRatioRect();
                    }

                    @Override
                    public void onFull() {
                        ratioButton.setImageResource(R.drawable.icon_rate_full);
                        showRatioFull();
                    }
                });
                break;
            case R.id.switch_camera:
                if (cameraController != null) {
                    // Switches to the opposite side. If the id from CameraIds is not reported by
                    // the controller, it falls back to id 0 for rear and 1 for front.
                    if (isFrontCamera) {
                        if (rearCameraId == -1) {
                            rearCameraId = CameraIds.rearId;
                        }
                        cameraController.switchCamera(cameraController.hasCamera(rearCameraId) ? rearCameraId : 0);
                        isFrontCamera = false;
                    } else {
                        if (frontCameraId == -1) {
                            frontCameraId = CameraIds.frontId;
                        }
                        cameraController.switchCamera(cameraController.hasCamera(frontCameraId) ? frontCameraId : 1);
                        isFrontCamera = true;
                    }
                    // The side is saved under "isFront" so onCreate reopens the same camera next
                    // time.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("isFront", isFrontCamera);
                    editor.apply();
                }
                // The new camera may have a different zoom range, so the range and the bar are
                // re-read, then the filter is reapplied to the new stream.
                maxZoom = cameraController.getMaxZoom();
                minZoom = cameraController.getMinZoom();
                zoomProgress = Math.abs(minZoom);
                updateZoomBar();
                cameraController.refreshFilter();
                break;
            case R.id.iv_vignette:
                if (FilterConfig.isVignetteOn()) {
                    vignetteButton.setImageResource(R.drawable.icon_vignette);
                    vignetteOn = false;
                    if (cameraController != null) {
                        FilterConfig.setVignette(false);
                        cameraController.refreshFilter();
                    }
                } else {
                    vignetteButton.setImageResource(R.drawable.icon_vignette_on);
                    vignetteOn = true;
                    if (cameraController != null) {
                        filterText.setVisibility(View.VISIBLE);
                        filterText.setText(getResources().getText(R.string.filter_vignette));
                        toastHandler.postDelayed(hideFilterTextRunnable, 2000);
                        FilterConfig.setVignette(true);
                        cameraController.refreshFilter();
                    }
                }
                break;
            case R.id.iv_lens_blur:
                // When lens blur is on, this button turns it off and clears the level highlight.
                // When it is off, it only shows the high/low controls; the blur is turned on by
                // picking a level.
                if (FilterConfig.isLensBlurOn()) {
                    lensBlurButton.setImageResource(R.drawable.icon_lensblur);
                    lensBlurOn = false;
                    if (cameraController != null) {
                        FilterConfig.setLensBlur(false);
                        cameraController.refreshFilter();
                    }
                    highButton.setTextColor(Color.WHITE);
                    lowButton.setTextColor(Color.WHITE);
                } else {
                    showLensBlurControls();
                }
                break;
            case R.id.iv_delay:
                if (delayHandler == null) {
                    delayHandler = new Handler();
                }
                delayClickCount++;
                // The fourth tap wraps to case 0, which turns the delay off; the default branch
                // cannot be reached with a non-negative count.
                switch (delayClickCount % 4) {
                    case 0:
                        delayButton.setImageResource(R.drawable.icon_timer);
                        countdownRemaining = 0;
                        break;
                    case 1:
                        delayButton.setImageResource(R.drawable.icon_timer2);
                        countdownRemaining = 2;
                        break;
                    case 2:
                        delayButton.setImageResource(R.drawable.icon_timer5);
                        countdownRemaining = 5;
                        break;
                    case 3:
                        delayButton.setImageResource(R.drawable.icon_timer10);
                        countdownRemaining = 10;
                        break;
                    default:
                        countdownRemaining = 0;
                        break;
                }
                // countdownTotal keeps the chosen delay so each countdown can be reset to it.
                countdownTotal = countdownRemaining;
                delayEnabled = countdownRemaining > 0;
                break;
            case R.id.high:
                filterText.setVisibility(View.VISIBLE);
                filterText.setText(this.getResources().getText(R.string.filter_lens));
                toastHandler.postDelayed(hideFilterTextRunnable, 2000);
                highButton.setTextColor(Color.parseColor("#fa9c14"));
                lowButton.setTextColor(Color.WHITE);
                restartLensBlurFade();
                lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
                lensBlurOn = true;
                if (cameraController != null) {
                    FilterConfig.setLensBlur(true);
                    // High sets level 1 and low sets level 0; the chosen button is tinted orange
                    // and the other reset to white.
                    FilterConfig.setLensBlurLevel(1);
                    cameraController.refreshFilter();
                }
                break;
            case R.id.low:
                filterText.setVisibility(View.VISIBLE);
                filterText.setText(this.getResources().getText(R.string.filter_lens));
                toastHandler.postDelayed(hideFilterTextRunnable, 2000);
                highButton.setTextColor(Color.WHITE);
                lowButton.setTextColor(Color.parseColor("#fa9c14"));
                restartLensBlurFade();
                lensBlurButton.setImageResource(R.drawable.icon_lensblur_on);
                lensBlurOn = true;
                if (cameraController != null) {
                    FilterConfig.setLensBlur(true);
                    FilterConfig.setLensBlurLevel(0);
                    cameraController.refreshFilter();
                }
                break;
            case R.id.btn_camera_album: {
                hideFilterPanel();
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.APP_GALLERY");
                startActivity(intent);
                break;
            }
            case R.id.btn_appwall:
                AppWall.show(this);
                break;
            case R.id.ivShutter:
                hideFilterPanel();
                // During a countdown, a shutter press only shows a toast. With a delay set it
                // starts the countdown; otherwise it shows the spinner and shoots at once.
                if (!countingDown) {
                    if (delayEnabled) {
                        countdownText.setVisibility(View.VISIBLE);
                        delayHandler.post(countdownRunnable);
                        break;
                    }
                    takingPicProgress.setVisibility(View.VISIBLE);
                    takePicture();
                    break;
                }
                Toast.makeText(this, getResources().getText(R.string.count_down), Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_camera_filter:
                if (!filterPanelShown) {
                    showFilterPanel();
                    break;
                }
                hideFilterPanel();
                break;
            case R.id.iv_random_filter_btn: {
                hideFilterPanel();
                // Refills with a new shuffle once every filter has been drawn. Removing index 0
                // after use keeps each cycle free of repeats.
                if (randomFilters == null || randomFilters.size() <= 0) {
                    randomFilters = createShuffledFilterList();
                }
                int index = randomFilters.get(0);
                Log.i("changle-random", "" + index);
                selectFilter(index, true);
                randomFilters.remove(0);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Physical size in inches is pixels divided by dots per inch. A 1080 x 1920 screen at 400
        // dpi measures 2.7 x 4.8, a diagonal of about 5.5, so it gets the small layout.
        float widthInches = metrics.widthPixels / metrics.xdpi;
        float heightInches = metrics.heightPixels / metrics.ydpi;
        // Screens under 6.5 inches diagonal use the compact layout.
        smallScreen = Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0)) < 6.5;
        if (smallScreen) {
            setContentView(R.layout.activity_camera);
        } else {
            setContentView(R.layout.activity_camera_xl);
        }
        // Sets up the app wall and keeps the badge text in step with its count through a
        // registered observer, which onDestroy unregisters.
        AppWall.init(getApplicationContext(), new AppWallConfig().setAutoShow(false).setStyle(0).setDebug(false));
        advNumText = (TextView) findViewById(R.id.adv_num);
        advNumText.setText(AppWall.getCount(this));
        appWallCountObserver = new AppWallCountObserver(new AppWallCountObserver.Listener() {
            @Override
            public void onCountChanged(String count) {
                advNumText.setText("" + count);
            }
        });
        appWallCountObserver.register(this);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // Defaults to the front camera when no choice has been saved yet.
        prefs = getSharedPreferences("front_rear", Context.MODE_PRIVATE);
        isFrontCamera = prefs.getBoolean("isFront", true);
        FilterConfig.init(this);
        // Must come after prefs is assigned; initCamera passes prefs into CameraController.
        initCamera();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer feeds OrientationListener, which reports through orientationHandler;
        // the listener is removed in onDestroy.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        orientationListener = new OrientationListener(orientationHandler);
        sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_UI);
        // Starts a new random cycle for each activity instance.
        randomFilters = createShuffledFilterList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appWallCountObserver.unregister(this);
        sensorManager.unregisterListener(orientationListener);
        // Cancels a pending beauty restore so it cannot touch released views or the camera.
        beautyHandler.removeCallbacks(restoreBeautyRunnable);
        if (cameraController != null) {
            cameraController.releaseRenderer();
            cameraController.releaseCamera();
        }
        if (tabFilterList != null) {
            tabFilterList.removeOnTabSelectedListener(tabSelectedListener);
        }
        // Filter index 1 is the only one remembered; the flag makes restoreBeautyRunnable reselect
        // it on the next resume.
        if (FilterConfig.getFilter() == 1) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isBeauty", true);
            editor.apply();
        }
        // FilterConfig and RatioConfig hold static state, so they are reset here; otherwise the
        // next instance would start with this one's effects and ratio.
        FilterConfig.setLensBlur(false);
        FilterConfig.setVignette(false);
        FilterConfig.setFilter(0);
        RatioConfig.mode = RatioConfig.FULL;
        delayButton.setImageResource(R.drawable.icon_timer);
        countdownRemaining = 0;
        delayEnabled = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.b.b.b_2.a(this);
        if (cameraController != null) {
            // Stops the preview while paused; onResume restarts it.
            cameraController.stopPreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.cl);
        appWallLayout.setAnimation(animation);
        animation.start();
        com.b.b.b_2.b(this);
        if (cameraController != null) {
            // On every resume the zoom value is set to the middle of the range before
            // updateZoomBar applies it.
            zoomProgress = (maxZoom - minZoom) / 2;
            cameraController.startPreview();
            updateZoomBar();
        }
        takingPicProgress.setVisibility(View.GONE);
        // The restore waits 2000 ms after resuming before running.
        beautyHandler.postDelayed(restoreBeautyRunnable, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        countdownText.setVisibility(View.GONE);
        countingDown = false;
        // Cancelling a countdown on stop also resets it, so the next shutter press counts the full
        // delay again.
        countdownRemaining = countdownTotal;
        if (delayHandler != null && countdownRunnable != null) {
            delayHandler.removeCallbacks(countdownRunnable);
        }
        // The zoom value is kept in a static field when the activity stops.
        savedZoomProgress = zoomProgress;
    }
}
