/*
 * Drives the pedometer plug-in through the static methods Unity calls, on a Robolectric device
 * that has both a step counter and a step detector, and checks the callbacks, stored rows,
 * preferences and sensor rates that result. setUp adds both sensors, opens the same database the
 * plug-in reads, sets UnityPlayer.currentActivity, builds the plug-in and turns debug off. Tests
 * then call init, attach a RecordingCallback, start the service from the intent the plug-in sent
 * and feed sensor readings, idling the main looper so that posted work and broadcasts reach the
 * callback. Rows use day keys from dayKey or the fixed keys "aup_totalstep" and "aup_has_reset".
 */
package com.lorvimex.androidsensor.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The pedometer plug-in, started as Unity starts it, with Robolectric playing the device. */
@RunWith(RobolectricTestRunner.class)
public class PedometerPluginTest {
	/** Plays Unity's AndroidJavaProxy: records each call. */
	static class RecordingCallback implements IPedometerCallback {
		/**
		 * The assertions compare this whole list, so both the order and the exact number of
		 * callbacks count; a repeated call would fail them.
		 */
		final List<String> calls = new ArrayList<>();
		public void onActivityCreated() { calls.add("onActivityCreated"); }
		public void onStepCount(int totalStep) { calls.add("onStepCount " + totalStep); }
		public void onStepCountToday(int stepCountToday) { calls.add("onStepCountToday " + stepCountToday); }
		public void onStepDetect() { calls.add("onStepDetect"); }
		public void onLoadPrevStepCount(int prevTotalStep) { calls.add("onLoadPrevStepCount " + prevTotalStep); }
		public void onLoadTotalStepCount(int totalStep) { calls.add("onLoadTotalStepCount " + totalStep); }
		public void onLoadTotalStepToday(int stepCountToday) { calls.add("onLoadTotalStepToday " + stepCountToday); }
	}

	/**
	 * JUnit makes a new test instance for each test, so this list starts empty in every test.
	 */
	private final RecordingCallback callback = new RecordingCallback();
	private Activity activity;
	private SensorManager sensorManager;
	private Sensor counter;
	private Sensor detector;
	private DatabaseHandler db;

	@Before
	public void setUp() {
		// Rows that db writes through this context are the ones the plug-in's queries read back,
		// as the queries test shows.
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
		// Both sensors are added before any service starts, so the service finds them when it
		// registers its listeners.
		shadowOf(sensorManager).addSensor(counter);
		shadowOf(sensorManager).addSensor(detector);
		db = new DatabaseHandler(app);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before the plug-in is built, as Unity does it; the services the plug-in starts and
		// its preferences are then read from this activity.
		UnityPlayer.currentActivity = activity;
		new PedometerPlugin();
		// With debug at 0 no toasts are shown, so the toast count in setDebug_turnsToastsOffAndOn
		// starts at zero.
		PedometerPlugin.SetDebug(0);
	}

	private void initWithCallback() {
		PedometerPlugin.init();
		PedometerPlugin.setCallbackListener(callback);
		// Runs what init posted, so its onLoad calls and onActivityCreated are recorded here; most
		// tests clear the list afterwards.
		idle();
	}

	private static void idle() {
		// Posted tasks and broadcasts run only when the main looper is idled, so every step that
		// expects a callback goes through here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Android's part: starts the service from the intent that the plug-in sent. */
	private ServiceController<PedometerService> startService(int sensorType) {
		// The plug-in only sends an intent; the test builds the service from that intent, then
		// runs onCreate and onStartCommand with flags 0 and start id 1.
		PedometerPlugin.startPedometerService(sensorType);
		Intent started = shadowOf(activity).getNextStartedService();
		return Robolectric.buildService(PedometerService.class, started).create().startCommand(0, 1);
	}

	private void send(Sensor sensor, float value) {
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { value }).setTimestamp(1).build());
		idle();
	}

	/**
	 * Builds the per-day key: local midnight of the day daysAgo days back, in milliseconds, after
	 * "aup_steplog". For example, daysAgo 1 gives yesterday at 00:00:00.000. The tests depend on
	 * this being the key the plug-in looks up.
	 */
	private static String dayKey(int daysAgo) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, -daysAgo);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return "aup_steplog" + calendar.getTimeInMillis();
	}

	private SharedPreferences prefs() {
		// The service saves the sensor type under "aup_sensortype" in this preference file.
		return activity.getSharedPreferences("aup_pref_key", Context.MODE_PRIVATE);
	}

	/**
	 * With yesterday's total at 10000, today's row at 12000 and 2000, and the saved total at
	 * 12000, init pushes 10000, 12000 and 2000 in that order and then onActivityCreated. A single
	 * detector broadcast yields exactly one onStepDetect.
	 */
	@Test
	public void init_pushesStoredCountsAndRelaysEachBroadcastOnce() {
		db.addSteplog(new StepLog(dayKey(1), 10000, 800));
		db.addSteplog(new StepLog(dayKey(0), 12000, 2000));
		db.addSteplog(new StepLog("aup_totalstep", 12000, 0));

		initWithCallback();
		activity.sendBroadcast(new Intent("com.lorvimex.androidsensor.pedometer.step.detector"));
		idle();

		assertEquals(Arrays.asList("onLoadPrevStepCount 10000", "onLoadTotalStepCount 12000",
				"onLoadTotalStepToday 2000", "onActivityCreated", "onStepDetect"), callback.calls);
	}

	/**
	 * Debug 0 keeps init silent; SetDebug(2) toasts its own level, and while debug is on each
	 * plug-in call toasts its name and arguments.
	 */
	@Test
	public void setDebug_turnsToastsOffAndOn() {
		PedometerPlugin.init();
		idle();
		assertEquals(0, ShadowToast.shownToastCount());

		PedometerPlugin.SetDebug(2);
		assertEquals("[PedometerPlugin] enable debug 2", ShadowToast.getTextOfLatestToast());
		PedometerPlugin.startPedometerService(0);
		assertEquals("[PedometerPlugin] startPedometerService sensorType: 0", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setCallbackListener_nullDetachesTheCallback() {
		initWithCallback();
		PedometerPlugin.setCallbackListener(null);
		activity.sendBroadcast(new Intent("com.lorvimex.androidsensor.pedometer.step.detector"));
		idle();

		// The broadcast is still sent, but nothing reaches the detached callback.
		assertFalse(callback.calls.contains("onStepDetect"));
	}

	/**
	 * With no row for yesterday, today's count equals the counter reading: 120 gives 120 for both
	 * the total and today, and 120 is saved under "aup_totalstep".
	 */
	@Test
	public void counting_withoutYesterday_relaysTotalsAndStepsAndStoresToday() {
		initWithCallback();
		callback.calls.clear();
		PedometerService service = startService(2).get();

		// The default of -1 tells a missing key apart from a saved type.
		assertEquals(2, prefs().getInt("aup_sensortype", -1));
		assertTrue(shadowOf(sensorManager).hasListener(service, counter));
		assertTrue(shadowOf(sensorManager).hasListener(service, detector));

		send(counter, 120);
		send(detector, 1);

		assertEquals(Arrays.asList("onStepCount 120", "onStepCountToday 120", "onStepDetect"), callback.calls);
		assertEquals(120, db.getSteplogByDate("aup_totalstep").getStepCount());
		assertEquals(120, PedometerPlugin.getStepToday());
	}

	/**
	 * Today is the counter minus yesterday's total: 12000 - 10000 = 2000, which is stored in
	 * today's row. Clearing the table drops the saved 12000, which a lower reading would otherwise
	 * meet as a counter restart (see the reboot test). With only yesterday left, 9000 - 10000 =
	 * -1000 is reported as 0.
	 */
	@Test
	public void counting_withYesterday_countsFromYesterdaysTotalAndNeverBelowZero() {
		db.addSteplog(new StepLog(dayKey(1), 10000, 800));
		initWithCallback();
		callback.calls.clear();
		startService(0);

		send(counter, 12000);
		assertEquals(Arrays.asList("onStepCount 12000", "onStepCountToday 2000"), callback.calls);
		assertEquals(2000, db.getSteplogByDate(dayKey(0)).getStepCountToday());

		callback.calls.clear();
		db.clearTable();
		db.addSteplog(new StepLog(dayKey(1), 10000, 800));
		send(counter, 9000);
		assertEquals(Arrays.asList("onStepCount 9000", "onStepCountToday 0"), callback.calls);
	}

	/**
	 * A reading of 100 is saved; the next reading of 0 is below it, so it is taken as a counter
	 * restart and totals stay at 100. After that, readings add to the saved total: 100 + 30 = 130.
	 */
	@Test
	public void reboot_counterBelowSavedTotal_carriesTodaysStepsOver() {
		initWithCallback();
		callback.calls.clear();
		startService(0);

		send(counter, 100);
		send(counter, 0);
		send(counter, 30);

		// The restart is marked by a row under a fixed key whose count is 1.
		assertEquals(1, db.getSteplogByDate("aup_has_reset").getStepCount());
		assertEquals(Arrays.asList("onStepCount 100", "onStepCountToday 100", "onStepCount 100",
				"onStepCountToday 100", "onStepCount 130", "onStepCountToday 130"), callback.calls);
	}

	/**
	 * Before the boot, 12000 against yesterday's 10000 gives a total of 12000 and 2000 for today.
	 * A boot start with hasboot 1 adds the restarted counter's 300, giving 12300 and 2300, and
	 * sends no callback. Once Unity starts the same service with type 1, 310 gives 12310 and 2310;
	 * these are relayed, and the counter is registered at SENSOR_DELAY_GAME.
	 */
	@Test
	public void reboot_bootStartThenUnityStart_carriesTotalsOverAndRelaysAtTheGivenRate() {
		db.addSteplog(new StepLog(dayKey(1), 10000, 800));
		initWithCallback();
		ServiceController<PedometerService> beforeBoot = startService(0);
		send(counter, 12000);
		beforeBoot.destroy();
		callback.calls.clear();

		// The intent BootReceiver sends on ACTION_BOOT_COMPLETED.
		Intent boot = new Intent(activity, PedometerService.class).putExtra("hasboot", 1);
		ServiceController<PedometerService> afterBoot = Robolectric.buildService(PedometerService.class, boot).create().startCommand(0, 1);
		send(counter, 300);
		assertEquals(12300, db.getSteplogByDate("aup_totalstep").getStepCount());
		assertEquals(2300, PedometerPlugin.getStepToday());

		PedometerPlugin.startPedometerService(1);
		// Hands the plug-in's new intent to the running service as start id 2, without creating
		// the service again.
		afterBoot.withIntent(shadowOf(activity).getNextStartedService()).startCommand(0, 2);
		send(counter, 310);
		assertEquals(SensorManager.SENSOR_DELAY_GAME, (int) RateRecordingSensorManager.rates.get(Sensor.TYPE_STEP_COUNTER));
		assertEquals(Arrays.asList("onStepCount 12310", "onStepCountToday 2310"), callback.calls);
	}

	/**
	 * With no intent, the service falls back to the saved type 3, so the counter is registered at
	 * SENSOR_DELAY_NORMAL. The reading of 50 is stored as today's count, and no callback fires.
	 */
	@Test
	public void restartByOs_reregistersWithTheSavedSensorTypeAndStaysQuiet() {
		initWithCallback();
		startService(3).destroy();
		callback.calls.clear();
		RateRecordingSensorManager.rates.clear();

		PedometerService service = Robolectric.buildService(PedometerService.class).create().get();
		// Called directly with a null intent, the case where no sensor type arrives with the
		// start.
		service.onStartCommand(null, 0, 2);
		send(counter, 50);

		assertEquals(SensorManager.SENSOR_DELAY_NORMAL, (int) RateRecordingSensorManager.rates.get(Sensor.TYPE_STEP_COUNTER));
		assertEquals(50, PedometerPlugin.getStepToday());
		assertTrue(callback.calls.isEmpty());
	}

	/**
	 * Type 0 maps to FASTEST, 1 to GAME, 2 to UI and 3 to NORMAL; the out-of-range type 7 falls
	 * back to FASTEST. Both sensors get the same rate, and a start intent with no type extra also
	 * gives FASTEST.
	 */
	@Test
	public void sensorType_setsTheRateOfBothSensors_outOfRangeOrMissingIsFastest() {
		initWithCallback();
		int[][] typeToRate = { { 0, SensorManager.SENSOR_DELAY_FASTEST }, { 1, SensorManager.SENSOR_DELAY_GAME },
				{ 2, SensorManager.SENSOR_DELAY_UI }, { 3, SensorManager.SENSOR_DELAY_NORMAL },
				{ 7, SensorManager.SENSOR_DELAY_FASTEST } };
		for (int[] pair : typeToRate) {
			RateRecordingSensorManager.rates.clear();
			// Each service is destroyed so the next start registers afresh; the map is cleared
			// first, so a registration that did not happen unboxes null and the test errors.
			startService(pair[0]).destroy();
			assertEquals("type " + pair[0], pair[1], (int) RateRecordingSensorManager.rates.get(Sensor.TYPE_STEP_COUNTER));
			assertEquals("type " + pair[0], pair[1], (int) RateRecordingSensorManager.rates.get(Sensor.TYPE_STEP_DETECTOR));
		}

		RateRecordingSensorManager.rates.clear();
		Robolectric.buildService(PedometerService.class, new Intent(activity, PedometerService.class)).create().startCommand(0, 1);
		assertEquals(SensorManager.SENSOR_DELAY_FASTEST, (int) RateRecordingSensorManager.rates.get(Sensor.TYPE_STEP_COUNTER));
	}

	@Test
	public void stopPedometerService_stopsTheServiceAndItsListeners() {
		initWithCallback();
		ServiceController<PedometerService> controller = startService(0);

		// The plug-in only asks Android to stop the service; the test records that request, then
		// destroys the service as Android would and checks that no listener is left.
		PedometerPlugin.stopPedometerService();
		Intent stopped = shadowOf(activity).getNextStoppedService();
		assertEquals(PedometerService.class.getName(), stopped.getComponent().getClassName());
		controller.destroy();

		assertFalse(shadowOf(sensorManager).hasListener(controller.get()));
	}

	/**
	 * getTotalStep answers 12000 from today's row, while loadTotalStep pushes 12500 from
	 * "aup_totalstep". getStepLastDay(2) is 0 because no row exists for two days ago.
	 * getPrevTotalStep reads yesterday's total of 10000.
	 */
	@Test
	public void queries_readTheStoredDays() {
		db.addSteplog(new StepLog(dayKey(0), 12000, 2000));
		db.addSteplog(new StepLog(dayKey(1), 10000, 800));
		db.addSteplog(new StepLog(dayKey(3), 7000, 300));
		db.addSteplog(new StepLog("aup_totalstep", 12500, 0));
		initWithCallback();
		callback.calls.clear();
		Calendar threeDaysAgo = Calendar.getInstance();
		threeDaysAgo.add(Calendar.DATE, -3);

		assertEquals(2000, PedometerPlugin.getStepToday());
		assertEquals(800, PedometerPlugin.getStepYesterday());
		assertEquals(10000, PedometerPlugin.getTotalStepYesterday());
		// The month is passed as Calendar.MONTH, which counts from 0, so January is 0.
		assertEquals(300, PedometerPlugin.getStepByDate(threeDaysAgo.get(Calendar.MONTH),
				threeDaysAgo.get(Calendar.DAY_OF_MONTH), threeDaysAgo.get(Calendar.YEAR)));
		assertEquals(300, PedometerPlugin.getStepLastDay(3));
		assertEquals(0, PedometerPlugin.getStepLastDay(2));
		assertEquals(12000, PedometerPlugin.getTotalStep());
		assertEquals(2000, PedometerPlugin.getTotalStepToday());
		assertEquals(10000, PedometerPlugin.getPrevTotalStep());

		PedometerPlugin.loadPrevTotalStep();
		PedometerPlugin.loadTotalStep();
		PedometerPlugin.loadTotalStepToday();
		assertEquals(Arrays.asList("onLoadPrevStepCount 10000", "onLoadTotalStepCount 12500",
				"onLoadTotalStepToday 2000"), callback.calls);
	}

	/**
	 * After a reading of 10500 with type 1, clearData removes the saved sensor type, today's row
	 * and the saved total, and getPrevTotalStep falls to 0 with yesterday's 10000 gone.
	 */
	@Test
	public void clearData_dropsSensorTypeTableAndPreviousTotal() {
		db.addSteplog(new StepLog(dayKey(1), 10000, 800));
		initWithCallback();
		startService(1);
		send(counter, 10500);

		PedometerPlugin.clearData();

		assertFalse(prefs().contains("aup_sensortype"));
		assertNull(db.getSteplogByDate(dayKey(0)));
		assertNull(db.getSteplogByDate("aup_totalstep"));
		assertEquals(0, PedometerPlugin.getPrevTotalStep());
	}
}
