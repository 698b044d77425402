/*
 * Stand-in for the SenseTime SDK's accelerometer helper: it listens to the device accelerometer
 * and keeps which way the device is turned, for the face and segmentation models.
 */
package com.sensetime.stmobile.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Accelerometer implements SensorEventListener {
    /** How far the device is turned clockwise from upright portrait. */
    public enum CLOCKWISE_ANGLE {
        Deg0(0), Deg90(1), Deg180(2), Deg270(3);

        private final int value;

        CLOCKWISE_ANGLE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private static volatile CLOCKWISE_ANGLE direction = CLOCKWISE_ANGLE.Deg0;
    private final SensorManager sensorManager;
    private boolean started = false;

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (!started && sensor != null) {
            started = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
    }

    public static int getDirection() {
        return direction.getValue();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        if (Math.abs(y) >= Math.abs(x)) {
            direction = y >= 0 ? CLOCKWISE_ANGLE.Deg0 : CLOCKWISE_ANGLE.Deg180;
        } else {
            direction = x > 0 ? CLOCKWISE_ANGLE.Deg270 : CLOCKWISE_ANGLE.Deg90;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
