/*
 * Turns sensor readings into shake callbacks. Each event's magnitude in units of gravity is
 * compared with a threshold, and strong events at least a second apart notify the listener.
 * Nothing happens while listener is null.
 */
package com.velberio.dimglo.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class ShakeDetector implements SensorEventListener {
  public OnShakeListener listener;
  private int shakeCount;
  private long lastShakeTime;

  @Override public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    // Do Nothing
  }

  @Override public final void onSensorChanged(SensorEvent sensorEvent) {
    if (listener != null) {
      float x = sensorEvent.values[0];
      float y = sensorEvent.values[1];
      float z = sensorEvent.values[2];
      float gX = x / SensorManager.GRAVITY_EARTH;
      float gY = y / SensorManager.GRAVITY_EARTH;
      float gZ = z / SensorManager.GRAVITY_EARTH;
      // Magnitude in g, where a device at rest reads about 1; for example, values (0, 0, 9.81)
      // give 1.0.
      float gForce = (float) Math.sqrt(gX * gX + gY * gY + gZ * gZ);

      // Only accelerations above 2.7 g count as a shake.
      if (gForce > 2.7f) {
        long now = System.currentTimeMillis();

        // Ignore shakes that follow the previous one too closely
        if (lastShakeTime + 1000L > now) {
          return;
        }

        // Reset the count after a long pause
        if (lastShakeTime + 3000L < now) {
          shakeCount = 0;
        }

        // The time is stored only for accepted shakes, so ignored ones don't extend the one-second
        // window.
        lastShakeTime = now;
        shakeCount++;
        listener.onShake();
      }
    }
  }

  public interface OnShakeListener {
    void onShake();
  }
}
