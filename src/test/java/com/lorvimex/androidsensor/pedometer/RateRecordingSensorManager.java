package com.lorvimex.androidsensor.pedometer;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Records the rate each sensor type was last registered at, which ShadowSensorManager drops. Named
 * in robolectric.properties so that every test shares one shadow of SensorManager.
 */
@Implements(SensorManager.class)
public class RateRecordingSensorManager extends ShadowSensorManager {
	static final Map<Integer, Integer> rates = new HashMap<>();

	@Implementation
	@Override
	protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
		rates.put(sensor.getType(), rate);
		return super.registerListener(listener, sensor, rate);
	}
}
