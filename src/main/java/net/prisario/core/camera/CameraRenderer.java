/*
 * Runs on the GLSurfaceView's GL thread. onSurfaceCreated makes an external OES texture, its
 * SurfaceTexture and the shader program, and posts the texture to CameraController on the main
 * thread, which feeds camera frames into it. Each new frame asks the view to render. onDrawFrame
 * then latches the frame, combines the SurfaceTexture transform with the orientation matrix set
 * from the main thread, converts FilterConfig's colour matrix for GL and draws one full-view quad.
 * release frees the GL objects on the GL thread, after which drawing stops.
 */
package net.prisario.core.camera;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;

import net.prisario.config.FilterConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera's preview over the whole view through one shader program that applies
 * FilterConfig's colour matrix, vignette and lens blur, the same effects as the picture's.
 */
class CameraRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    /**
     * The quad covers clip space -1..1, and vPos maps it to 0..1 across the view. uTexMatrix turns
     * vPos into camera texture coordinates, so both transforms act on 0..1 positions.
     */
    private static final String VERTEX_SHADER = ""
            + "attribute vec2 aPosition;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "varying vec2 vPos;\n"
            + "void main() {\n"
            + "    gl_Position = vec4(aPosition, 0.0, 1.0);\n"
            + "    vPos = aPosition * 0.5 + 0.5;\n"
            + "    vTexCoord = (uTexMatrix * vec4(vPos, 0.0, 1.0)).xy;\n"
            + "}\n";

    // The blur averages eight neighbours on a ring that widens away from the centre, so the centre
    // stays sharp; the vignette darkens towards the corners.
    private static final String FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "uniform mat4 uColorMatrix;\n"
            + "uniform vec4 uColorOffset;\n"
            + "uniform float uVignette;\n"
            + "uniform float uBlur;\n"
            + "varying vec2 vTexCoord;\n"
            + "varying vec2 vPos;\n"
            + "void main() {\n"
            + "    float d = distance(vPos, vec2(0.5));\n"
            + "    vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "    if (uBlur > 0.0) {\n"
            + "        float r = uBlur * smoothstep(0.1, 0.7, d);\n"
            + "        for (int i = 0; i < 8; i++) {\n"
            + "            float a = float(i) * 0.785398;\n"
            + "            color += texture2D(uTexture, vTexCoord + r * vec2(cos(a), sin(a)));\n"
            + "        }\n"
            + "        color /= 9.0;\n"
            + "    }\n"
            + "    color = uColorMatrix * color + uColorOffset;\n"
            + "    color.rgb *= 1.0 - uVignette * 0.7 * smoothstep(0.3, 0.7, d);\n"
            + "    gl_FragColor = vec4(clamp(color.rgb, 0.0, 1.0), 1.0);\n"
            + "}\n";

    private final CameraController controller;
    private final GLSurfaceView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Four corners in triangle-strip order: 8 floats of 4 bytes each, in a direct buffer of native
     * byte order as glVertexAttribPointer needs. put leaves the position at 8, so onDrawFrame
     * rewinds it.
     */
    private final FloatBuffer vertices = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{-1, -1, 1, -1, -1, 1, 1, 1});
    /**
     * Scratch arrays reused every frame, written and read only on the GL thread.
     */
    private final float[] surfaceMatrix = new float[16];
    private final float[] texMatrix = new float[16];
    private final float[] colorMatrix = new float[16];
    private final float[] colorOffset = new float[4];
    // Turns the view's coordinates into the camera image's; replaced whole from the main thread.
    private volatile float[] orientationMatrix = new float[16];
    private int textureId;
    private SurfaceTexture surfaceTexture;
    /**
     * Program and locations are created in onSurfaceCreated and belong to that GL context.
     */
    private int program;
    private int positionLocation;
    private int texMatrixLocation;
    private int colorMatrixLocation;
    private int colorOffsetLocation;
    private int vignetteLocation;
    private int blurLocation;

    CameraRenderer(CameraController controller, GLSurfaceView view) {
        this.controller = controller;
        this.view = view;
    }

    /**
     * The camera's image is turned by its mounting angle so that it stands upright on the portrait
     * screen, and the front camera's is mirrored, as a mirror would show it.
     */
    void setOrientation(int mountAngle, boolean mirror) {
        // Applied to a position from the last call back to the first: move the centre to the
        // origin, mirror x, rotate by mountAngle about z, then move back. Example at 90 degrees
        // with no mirror: vPos (1, 0.5) goes to (0.5, 0), then (0, 0.5), then (0.5, 1).
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(matrix, 0, mountAngle, 0, 0, 1);
        Matrix.scaleM(matrix, 0, mirror ? -1 : 1, 1, 1);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
        // A fresh array is assigned whole, so the GL thread reads either the old matrix or the new
        // one, never a mix.
        orientationMatrix = matrix;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Camera frames need the external OES target. Clamping makes blur samples beyond the edge
        // repeat the edge pixels.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Bound to this GL context's texture; its frame listener drives the redraws.
        final SurfaceTexture texture = new SurfaceTexture(textureId);
        texture.setOnFrameAvailableListener(this);
        surfaceTexture = texture;

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        // The shader's inputs, looked up once for every frame; the texture stays on unit 0.
        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        texMatrixLocation = GLES20.glGetUniformLocation(program, "uTexMatrix");
        colorMatrixLocation = GLES20.glGetUniformLocation(program, "uColorMatrix");
        colorOffsetLocation = GLES20.glGetUniformLocation(program, "uColorOffset");
        vignetteLocation = GLES20.glGetUniformLocation(program, "uVignette");
        blurLocation = GLES20.glGetUniformLocation(program, "uBlur");

        // The camera is driven from the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                controller.setPreviewTexture(texture);
            }
        });
    }

    /**
     * Creates, sources and compiles one shader of the given type and returns its handle for
     * glAttachShader.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The quad fills whatever viewport is set, so the preview stretches to the view's full
        // size.
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Null after release, so queued renders do nothing.
        if (surfaceTexture == null) {
            return;
        }
        // Latches the newest camera frame into the texture on the GL thread that owns it; this
        // must happen before the frame's transform is read.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(surfaceMatrix);
        // texMatrix is the SurfaceTexture transform times the orientation matrix, so the
        // orientation acts on vPos first and the SurfaceTexture transform last.
        Matrix.multiplyMM(texMatrix, 0, surfaceMatrix, 0, orientationMatrix, 0);
        // android.graphics.ColorMatrix is 4x5 by rows on 0..255; GL takes 4x4 by columns on 0..1.
        float[] matrix = FilterConfig.getColorMatrix();
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                // Element (row, column) moves from row*5+column to column*4+row. Example: the
                // red-into-green entry at index 5 goes to index 1.
                colorMatrix[column * 4 + row] = matrix[row * 5 + column];
            }
            // Only the fifth column holds 0..255 offsets, so only it is divided: an offset of 25.5
            // becomes 0.1.
            colorOffset[row] = matrix[row * 5 + 4] / 255f;
        }

        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(texMatrixLocation, 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(colorMatrixLocation, 1, false, colorMatrix, 0);
        GLES20.glUniform4fv(colorOffsetLocation, 1, colorOffset, 0);
        GLES20.glUniform1f(vignetteLocation, FilterConfig.isVignetteOn() ? 1 : 0);
        // 0 turns the shader's blur off. The shader scales any other value by smoothstep(0.1, 0.7,
        // d): no offset within 0.1 of the centre, the full value from 0.7 out.
        GLES20.glUniform1f(blurLocation, FilterConfig.getLensBlurRadius());

        // Rewound each frame because the attribute pointer reads from the buffer's current
        // position.
        vertices.position(0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertices);
        // Four vertices as a strip make the two triangles of the full-view quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
    }

    // A redraw on each camera frame.
    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        // May arrive on another thread; requestRender can be called from any thread. In
        // RENDERMODE_WHEN_DIRTY, this call is what draws each frame.
        view.requestRender();
    }

    /**
     * Frees the texture and its SurfaceTexture on the GL thread, where they were made.
     */
    void release() {
        view.queueEvent(new Runnable() {
            @Override
            public void run() {
                // The null check and reset mean a second release does nothing, and onDrawFrame
                // stops drawing.
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                    surfaceTexture = null;
                    GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                    GLES20.glDeleteProgram(program);
                }
            }
        });
    }
}
