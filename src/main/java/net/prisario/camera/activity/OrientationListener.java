/*
 * Reads raw accelerometer values on each sensor change and ignores readings taken while the device
 * lies nearly flat. It turns the remaining tilt into an angle and posts it to the handler given at
 * construction.
 */
package net.prisario.camera.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer events into the device's rotation angle, 0..359 growing clockwise from
 * upright, and sends it to the handler as a message with what == 888 and arg1 == angle.
 */
class OrientationListener implements SensorEventListener {
    private final Handler handler;

    OrientationListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        // While the phone lies flat, gravity is almost all on z and the angle means nothing.
        if ((x * x + y * y) * 4 < z * z) {
            return;
        }
        // Example: values (0, 9.8, 0) give y=-9.8 and atan2(9.8, 0)=90°, so the angle is 0. Values
        // (-9.8, 0, 0) give atan2(0, 9.8)=0°, so the angle is 90.
        int angle = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
        // 90 minus atan2's -180..180 range spans -90..270, so adding 360 and taking the remainder
        // brings every result into 0..359.
        angle = (angle + 360) % 360;
        handler.obtainMessage(888, angle, 0).sendToTarget();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
