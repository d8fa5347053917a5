/*
 * Lazily created singleton that shares one light-sensor registration among any number of
 * SensorListener callbacks. The first addListener registers with the system SensorManager. When
 * removeListener empties the list, it unregisters and clears the manager, so the next add
 * registers again. Each reading is stored in a static field readable through getValue and passed
 * to every listener.
 */
package com.pelvonor.chat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

public class LKSensorManager {
    private static LKSensorManager lksensorManager;
    /**
     * Static, so getValue returns the last reading even without the instance; it is 0 until the
     * first sensor event.
     */
    private static float value;
    private SensorManager sensorManager;
    private Sensor sensor;
    private ArrayList<SensorListener> all_listeners;

    public static LKSensorManager getInstance() {
        if (lksensorManager == null)
            lksensorManager = new LKSensorManager();
        return lksensorManager;
    }

    public static float getValue() {
        return value;
    }

    public void addListener(SensorListener listener) {
        if (all_listeners == null)
            all_listeners = new ArrayList<>();
        // Registration happens only while sensorManager is null, so repeated adds do not register
        // twice.
        if (sensorManager == null) {
            sensorManager = ((SensorManager) MyApplication.applicationContext.getSystemService(Context.SENSOR_SERVICE));
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            sensorManager.registerListener(this.listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Duplicates are ignored, so a listener is notified once per event.
        if (!all_listeners.contains(listener))
            all_listeners.add(listener);
    }

    public void removeListener(SensorListener listener) {
        if (all_listeners != null && all_listeners.contains(listener))
            all_listeners.remove(listener);
        // Unregisters only when the last listener leaves, and nulls sensorManager so a later add
        // registers anew.
        if (all_listeners != null && all_listeners.isEmpty() && sensorManager != null) {
            sensorManager.unregisterListener(this.listener);
            sensorManager = null;
        }
    }

    private SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // For a light sensor, values[0] is the ambient illuminance in lux.
            value = event.values[0];

            if (all_listeners != null) {
                for (int i = 0; i < all_listeners.size(); i++) {
                    SensorListener listener = all_listeners.get(i);
                    // Null entries are skipped rather than stopping delivery to the remaining
                    // listeners.
                    if (listener != null)
                        listener.onSensorChanged(value);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public interface SensorListener {
        public void onSensorChanged(float value);
    }

}
