/*
 * Tracks the latest ambient light reading from the device's default light sensor while enabled.
 * setEnabled registers or unregisters this listener with SensorManager and records the sensor's
 * maximum range, and callers poll the last value and maximum through the getters.
 */
package com.cysario.player.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class DisplaySensorEventListener implements SensorEventListener {
        /**
         * Last lux value seen; stays 0 until the first event and keeps its last value after
         * disabling.
         */
        private float mLightSensorValue = 0f;
        private boolean mEnabled;
        /**
         * Stays 0 until a light sensor has been registered successfully.
         */
        private float mMaxLightSensorValue = 0f;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Filters by type in case this listener also receives events from other sensors.
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                mLightSensorValue = event.values[0];
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void setEnabled(Context context, boolean enabled) {
            // Repeated calls with the same state do nothing, so the listener is never registered
            // twice.
            if (enabled == isEnabled())
                return;

            mEnabled = enabled;
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (enabled) {
                Sensor lightSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);

                if (lightSensor != null
                        && sm.registerListener(
                        this,
                        lightSensor,
                        SensorManager.SENSOR_DELAY_NORMAL)) {
                    mMaxLightSensorValue = lightSensor.getMaximumRange();
                    return;
                }
                // No light sensor to listen to: not enabled, so a later call tries again.
                mEnabled = false;
            } else {
                // Unregisters this listener from every sensor it was registered with.
                sm.unregisterListener(this);
            }
        }

        public boolean isEnabled() {
            return mEnabled;
        }

        public float getLightSensorValue() {
            return mLightSensorValue;
        }

        public float getLightSensorMaxValue() {
            return mMaxLightSensorValue;
        }

}
