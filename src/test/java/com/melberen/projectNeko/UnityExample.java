/*
 * Runs a scripted session as a JUnit test that prints instead of asserting, with Robolectric
 * playing the Android device. It sets up both step sensors, starts the pedometer plug-in and its
 * service as Unity would, feeds counter and detector readings, reads counts back through each
 * query, then clears the data and stops the service. It then drives the push bridge under two
 * manufacturer strings, printing that pass's push log lines, and finally prints the cutout check.
 * Callbacks print indented under the device line that caused them.
 */
package com.melberen.projectNeko;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.lorvimex.androidsensor.pedometer.IPedometerCallback;
import com.lorvimex.androidsensor.pedometer.PedometerPlugin;
import com.lorvimex.androidsensor.pedometer.PedometerService;
import com.melberen.zbgamemain.UnityPlayerXGSDK;
import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The example (not a test): plays Unity's part against the plug-in, with Robolectric as the Android
 * device, and prints what comes back. Run it with
 * mvn -q test -Dtest=UnityExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	/**
	 * Kept as a field because sensorEvent sends through it after run has set it up.
	 */
	private SensorManager sensorManager;

	/** What Unity's AndroidJavaProxy does with each call: here, print it. */
	static class PrintingCallback implements IPedometerCallback {
		/**
		 * The indent sets callbacks apart from the device and Unity lines printed around them.
		 */
		public void onActivityCreated() { System.out.println("  callback onActivityCreated"); }
		public void onStepCount(int totalStep) { System.out.println("  callback onStepCount " + totalStep); }
		public void onStepCountToday(int stepCountToday) { System.out.println("  callback onStepCountToday " + stepCountToday); }
		public void onStepDetect() { System.out.println("  callback onStepDetect"); }
		public void onLoadPrevStepCount(int prevTotalStep) { System.out.println("  callback onLoadPrevStepCount " + prevTotalStep); }
		public void onLoadTotalStepCount(int totalStep) { System.out.println("  callback onLoadTotalStepCount " + totalStep); }
		public void onLoadTotalStepToday(int stepCountToday) { System.out.println("  callback onLoadTotalStepToday " + stepCountToday); }
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void sensorEvent(Sensor sensor, float value) {
		System.out.println("device: " + (sensor.getType() == Sensor.TYPE_STEP_COUNTER ? "step counter " + (int) value : "step detected"));
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { value }).setTimestamp(System.nanoTime()).build());
		idle();
	}

	@Test
	public void run() {
		// The device has both step sensors.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
		shadowOf(sensorManager).addSensor(counter);
		shadowOf(sensorManager).addSensor(detector);

		System.out.println("== Unity starts the pedometer plug-in");
		UnityPlayer.currentActivity = activity;
		new PedometerPlugin();
		// With debug on, the plug-in toasts its calls; the text of the latest toast is printed.
		PedometerPlugin.SetDebug(1);
		System.out.println("SetDebug(1) toast: " + ShadowToast.getTextOfLatestToast());
		PedometerPlugin.init();
		PedometerPlugin.setCallbackListener(new PrintingCallback());
		// Runs what init posted, so the load callbacks and onActivityCreated print here.
		idle();
		PedometerPlugin.startPedometerService(0);

		// Android starts the service from the plug-in's intent.
		Intent started = shadowOf(activity).getNextStartedService();
		// The intent carries sensor type 0, so both sensors are registered at
		// SENSOR_DELAY_FASTEST.
		ServiceController<PedometerService> service = Robolectric.buildService(PedometerService.class, started).create().startCommand(0, 1);

		System.out.println("== The device counts steps");
		// With no stored rows, today's count equals the counter reading, as in the no-yesterday
		// test: 5000 prints 5000 twice. The three detector events each print onStepDetect, and
		// 5003 then prints 5003 for both.
		sensorEvent(counter, 5000);
		sensorEvent(detector, 1);
		sensorEvent(detector, 1);
		sensorEvent(detector, 1);
		sensorEvent(counter, 5003);

		System.out.println("== Unity reads back");
		Calendar today = Calendar.getInstance();
		System.out.println("getStepToday " + PedometerPlugin.getStepToday());
		System.out.println("getTotalStep " + PedometerPlugin.getTotalStep());
		System.out.println("getStepYesterday " + PedometerPlugin.getStepYesterday());
		// getStepByDate takes the month from Calendar.MONTH, which counts from 0.
		System.out.println("getStepByDate(today) " + PedometerPlugin.getStepByDate(today.get(Calendar.MONTH),
				today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.YEAR)));
		System.out.println("getStepLastDay(0) " + PedometerPlugin.getStepLastDay(0));
		System.out.println("loadPrevTotalStep, loadTotalStep, loadTotalStepToday:");
		PedometerPlugin.loadPrevTotalStep();
		PedometerPlugin.loadTotalStep();
		PedometerPlugin.loadTotalStepToday();
		PedometerPlugin.clearData();
		System.out.println("clearData, then getStepToday " + PedometerPlugin.getStepToday());
		PedometerPlugin.stopPedometerService();
		// Android stops the service that the plug-in asked to stop.
		if (shadowOf(activity).getNextStoppedService() != null) {
			service.destroy();
		}
		System.out.println("stopPedometerService: sensors still listened to: " + shadowOf(sensorManager).hasListener(service.get()));

		// The first string takes the push bridge's general path and the second its maker-specific
		// path, as UnityPlayerXGSDKTest shows.
		for (String maker : new String[] { "Xiaomi", "vivo" }) {
			System.out.println("== Push bridge on a " + maker + " device");
			ShadowBuild.setManufacturer(maker);
			// Cleared on each pass, so only that pass's log lines print below.
			ShadowLog.clear();
			UnityPlayerXGSDK.InitXGSdk(activity, "player-42", "xm-appid", "xm-appkey", "mz-appid", "mz-appkey");
			UnityPlayerXGSDK.SetXGTag(activity, "level-10");
			System.out.println("GetXGToken " + UnityPlayerXGSDK.GetXGToken(activity));
			UnityPlayerXGSDK.DeleteXGTag(activity, "level-10");
			UnityPlayerXGSDK.DelAccount(activity, "player-42");
			for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
				if (item.tag.equals("TPush") || item.tag.equals("VIVO_PUSH")) {
					System.out.println("log " + item.tag + ": " + item.msg);
				}
			}
		}

		System.out.println("== Cutout check");
		// Runs under the manufacturer last set in the loop; CutoutUtil keeps its first answer in a
		// static.
		System.out.println("allowDisplayToCutout " + CutoutUtil.allowDisplayToCutout());
	}
}
