/*
 * Ties android.hardware.Camera to the GL view. The constructor finds the first front and rear
 * camera ids, creates the CameraRenderer, opens one camera and installs the renderer. The renderer
 * later hands over its SurfaceTexture, which the controller attaches to whichever camera is open,
 * including after switchCamera. takePicture takes a JPEG and rebuilds it on a worker thread as the
 * screen showed it: cropped to RatioConfig's frame, turned upright by the device angle, and drawn
 * with FilterConfig's effects. The result is saved and then returned on the main thread.
 */
package net.prisario.core.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import net.prisario.camera.activity.CameraActivity;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.config.FilterConfig;
import net.prisario.config.RatioConfig;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens the camera, shows its preview in the GL view and takes the pictures.
 */
public class CameraController {
    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    private static final String TAG = "CameraController";

    private final SwitchGLSurfaceView view;
    private final int screenWidth;
    private final int screenHeight;
    /**
     * Pixel heights of the screen covers: RECT crops by topCoverSize and SQUARE by
     * bottomCoverSize.
     */
    private final int bottomCoverSize;
    private final int topCoverSize;
    private final CameraRenderer renderer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    // How far the open camera's image is turned from upright on the portrait screen.
    private int mountAngle;
    private SurfaceTexture previewTexture;
    /**
     * Null means pictures are only returned, not saved.
     */
    private String outputPath;

    public CameraController(Context context, SwitchGLSurfaceView view, int screenWidth, int screenHeight,
                            int bottomCoverSize, int topCoverSize, SharedPreferences prefs) {
        this.view = view;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.bottomCoverSize = bottomCoverSize;
        this.topCoverSize = topCoverSize;

        // Reset before the scan so ids from an earlier controller don't survive. An id stays -1
        // when no camera faces that way.
        CameraIds.rearId = -1;
        CameraIds.frontId = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Only the first camera of each facing is kept, and anything not front-facing counts as
        // rear.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (CameraIds.frontId == -1) {
                    CameraIds.frontId = id;
                }
            } else if (CameraIds.rearId == -1) {
                CameraIds.rearId = id;
            }
        }

        // Must exist before openCamera, which passes the camera's angle and facing to it.
        renderer = new CameraRenderer(this, view);
        // The front camera opens unless the rear one was chosen last, or it is the only one.
        boolean front = prefs.getBoolean("isFront", true) && CameraIds.frontId != -1 || CameraIds.rearId == -1;
        openCamera(front ? CameraIds.frontId : CameraIds.rearId);
        // GLSurfaceView needs the client version set before setRenderer and the render mode set
        // after it. With RENDERMODE_WHEN_DIRTY, frames are drawn only on requestRender, which the
        // renderer calls on each camera frame.
        view.setEGLContextClientVersion(2);
        view.setRenderer(renderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    private void openCamera(int id) {
        camera = Camera.open(id);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // Kept for takePicture, which turns the JPEG by the same angle the renderer turns the
        // preview.
        mountAngle = info.orientation;
        renderer.setOrientation(info.orientation, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
        // On a switch the renderer's texture already exists, so the new camera is attached to it
        // here. On the first open the texture arrives later through setPreviewTexture.
        if (previewTexture != null) {
            setPreviewTexture(previewTexture);
        }
    }

    /**
     * The renderer hands its SurfaceTexture over once GL has made it; the preview may already run.
     */
    void setPreviewTexture(SurfaceTexture texture) {
        // Stored so that openCamera can reattach it after a camera switch.
        previewTexture = texture;
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            Log.e(TAG, "The preview can't be shown", e);
        }
    }

    public void startPreview() {
        camera.startPreview();
    }

    public void stopPreview() {
        camera.stopPreview();
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public boolean hasCamera(int id) {
        // Checks only that the id is within 0..count-1, not which way it faces.
        return id >= 0 && id < getCameraCount();
    }

    public void switchCamera(int id) {
        // The old camera is released before the next open. openCamera reattaches the stored
        // texture, and then the preview restarts.
        releaseCamera();
        openCamera(id);
        camera.startPreview();
    }

    public int getMinZoom() {
        return 0;
    }

    public int getMaxZoom() {
        Camera.Parameters parameters = camera.getParameters();
        // 0 when zoom is unsupported, which makes the zoom range 0..0.
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    public void setZoom(int zoom) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            // Clamped into 0..max: with max 30, a request of 45 sets 30 and a request of -5 sets
            // 0. When zoom is unsupported the call is ignored.
            parameters.setZoom(Math.max(getMinZoom(), Math.min(zoom, parameters.getMaxZoom())));
            camera.setParameters(parameters);
        }
    }

    /**
     * The renderer reads FilterConfig on each frame, so a redraw shows its current effects.
     */
    public void refreshFilter() {
        view.requestRender();
    }

    public void setOutputPath(String path) {
        outputPath = path;
    }

    /**
     * The shot is made into the picture off the main thread, saved when there is an output path,
     * and handed to the callback on the main thread.
     */
    public void takePicture(final PictureCallback callback, final boolean isFront) {
        // Copied at the shutter, so a camera switch, a new path or turning the phone before the
        // worker runs doesn't change this picture.
        final int angle = mountAngle;
        final String path = outputPath;
        final int deviceAngle = CameraActivity.orientationAngle;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera shotCamera) {
                // The camera stops its preview for the shot.
                camera.startPreview();
                // Decoding, cropping and effects run on a new thread for each picture.
                // FilterConfig is read when drawEffects runs there.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap picture = makePicture(data, angle, isFront, deviceAngle);
                        if (path != null) {
                            // Saved before the callback runs; the callback gets the bitmap even if
                            // saving failed.
                            save(picture, path);
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onPictureTaken(picture);
                            }
                        });
                    }
                }).start();
            }
        });
    }

    private Bitmap makePicture(byte[] jpeg, int mountAngle, boolean isFront, int deviceAngle) {
        Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // First as the preview showed it: upright on the portrait screen, the front camera mirrored.
        Matrix toScreen = new Matrix();
        toScreen.postRotate(mountAngle);
        if (isFront) {
            // postScale after postRotate mirrors the already-turned image left to right, matching
            // how the preview shows the front camera.
            toScreen.postScale(-1, 1);
        }
        Bitmap screen = Bitmap.createBitmap(shot, 0, 0, shot.getWidth(), shot.getHeight(), toScreen, true);

        // Then cropped, centred, to the frame that the covers leave on the screen.
        int frameHeight = screenHeight;
        if (RatioConfig.mode == RatioConfig.RECT) {
            frameHeight = screenHeight - topCoverSize;
        } else if (RatioConfig.mode == RatioConfig.SQUARE) {
            frameHeight = screenHeight - bottomCoverSize;
        }
        int width = screen.getWidth();
        int height = screen.getHeight();
        // Compares the two width-to-height ratios by cross-multiplying in long, which avoids
        // division and int overflow. Example: a 3000x4000 image for a 1080x2340 frame gives
        // 7,020,000 > 4,320,000, so width becomes round(4000*1080/2340) = 1846 and the crop starts
        // at x = (3000-1846)/2 = 577.
        if ((long) width * frameHeight > (long) height * screenWidth) {
            width = Math.round((float) height * screenWidth / frameHeight);
        } else {
            height = Math.round((float) width * frameHeight / screenWidth);
        }

        // And turned as the phone was held, so the picture is upright.
        Matrix upright = new Matrix();
        // createBitmap applies this turn to the cropped region only, so width and height swap for
        // 90 and 270.
        upright.postRotate(deviceAngle);
        Bitmap framed = Bitmap.createBitmap(screen, (screen.getWidth() - width) / 2,
                (screen.getHeight() - height) / 2, width, height, upright, true);
        return drawEffects(framed);
    }

    /**
     * Draws the picture with FilterConfig's colour matrix, lens blur and vignette, as the renderer
     * draws the preview.
     */
    private Bitmap drawEffects(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Half the diagonal, so both gradients below reach their last stop exactly at the corners.
        float radius = (float) Math.hypot(width, height) / 2;
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new ColorMatrixColorFilter(FilterConfig.getColorMatrix()));
        // The colour matrix is applied once here; the blur and vignette then work on the filtered
        // image.
        canvas.drawBitmap(source, 0, 0, paint);

        if (FilterConfig.isLensBlurOn()) {
            // The picture scaled down and up again is the blur; the sharp one goes over it, fading
            // out away from the centre.
            int step = Math.max(1, Math.round(width * FilterConfig.getLensBlurRadius()));
            Bitmap small = Bitmap.createScaledBitmap(picture, Math.max(1, width / step), Math.max(1, height / step), true);
            Paint mask = new Paint();
            mask.setShader(new RadialGradient(width / 2f, height / 2f, radius, new int[]{0xff000000, 0xff000000, 0},
                    new float[]{0, 0.15f, 1}, Shader.TileMode.CLAMP));
            // DST_IN keeps the picture's pixels with the gradient's alpha: fully opaque out to
            // 0.15 of the radius, then fading to transparent at the corners.
            mask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            new Canvas(picture).drawRect(0, 0, width, height, mask);

            Bitmap sharp = picture;
            picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // From here canvas draws on the new bitmap, which is why the vignette below lands on
            // the returned picture.
            canvas = new Canvas(picture);
            canvas.drawBitmap(small, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
            // The small copy is drawn scaled back to full size, then the masked sharp picture goes
            // over it, so the blur shows only where the mask faded.
            canvas.drawBitmap(sharp, 0, 0, null);
        }
        if (FilterConfig.isVignetteOn()) {
            Paint vignette = new Paint();
            // Transparent out to 0.42 of the radius, then darkening towards black at alpha 0xb3 at
            // the corners.
            vignette.setShader(new RadialGradient(width / 2f, height / 2f, radius, new int[]{0, 0, 0xb3000000},
                    new float[]{0, 0.42f, 1}, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, height, vignette);
        }
        return picture;
    }

    private void save(Bitmap picture, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 95. try-with-resources closes the stream on success or failure, and
            // failures are only logged.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            Log.e(TAG, "The picture can't be saved to " + path, e);
        }
    }

    public void releaseRenderer() {
        // The renderer queues the actual freeing onto the GL thread.
        renderer.release();
    }

    public void releaseCamera() {
        // The field still holds the released camera afterwards; switchCamera is the path that
        // opens a new one.
        camera.stopPreview();
        camera.release();
    }
}
