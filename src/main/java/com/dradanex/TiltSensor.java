/*
 * Listens to the default accelerometer and keeps the latest x and y readings in public fields,
 * together with the display rotation at the time of each reading. startListening and stopListening
 * register and unregister the listener, and a flag makes repeated calls do nothing.
 */
package com.dradanex;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.WindowManager;

public class TiltSensor implements SensorEventListener
{
    private SensorManager sensorManager;
    private Sensor accelerometer;

    private Application application;

    public float tiltX, tiltY;
    public int rotation;
    private float[] lastValues;
    private boolean listening;

    public TiltSensor(Context context, Application application)
    {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.application = application;

        listening = false;
    }

    public void startListening()
    {
        if (!listening)
        {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            listening = true;
        }
    }

    public void stopListening()
    {
        if (listening)
        {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {

    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // The values are copied before use. x comes from index 0 and y from index 1, and rotation
        // is queried on every event, so it follows orientation changes.
        lastValues = event.values.clone();
        tiltY = lastValues[1];
        tiltX = lastValues[0];
        rotation = ((WindowManager)application.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
    }
}
