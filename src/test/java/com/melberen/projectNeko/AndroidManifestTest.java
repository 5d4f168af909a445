/*
 * Checks what the app's manifest registers, through Robolectric's package manager and its
 * broadcast delivery. The boot broadcast starts PedometerService marked as a boot start, and that
 * service then records a counter restart and listens to the counter without sending broadcasts.
 * Each push receiver must be registered for its actions and take a broadcast without failing. The
 * package name, the first declared service and the app's own permissions are read from the package
 * info.
 */
package com.melberen.projectNeko;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.lorvimex.androidsensor.pedometer.DatabaseHandler;
import com.lorvimex.androidsensor.pedometer.PedometerService;
import com.melberen.zbgamemain.MZPushMessageReceiver;
import com.melberen.zbgamemain.MiPushMessageReceiver;
import com.melberen.zbgamemain.VIVOPushMessageReceiver;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** What src/main/AndroidManifest.xml joins to Android. */
@RunWith(RobolectricTestRunner.class)
public class AndroidManifestTest {
	/**
	 * Each test gets its own Robolectric application built from the manifest.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private void broadcast(String action) {
		// setPackage limits delivery to this app's receivers; the idle then runs them.
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootCompleted_startsThePedometerServiceAsABootStart() {
		// The sensors are added before the boot broadcast, so the service that follows can
		// register its listeners.
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
		shadowOf(sensorManager).addSensor(counter);
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR));

		broadcast(Intent.ACTION_BOOT_COMPLETED);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PedometerService.class.getName(), started.getComponent().getClassName());
		// The default of 0 tells a plain start apart from the boot start, which carries 1.
		assertEquals(1, started.getIntExtra("hasboot", 0));

		PedometerService service = Robolectric.buildService(PedometerService.class, started).create().startCommand(0, 1).get();
		// The boot start writes the restart row with count 1 as soon as the service is started.
		assertEquals(1, new DatabaseHandler(app).getSteplogByDate("aup_has_reset").getStepCount());
		assertTrue(shadowOf(sensorManager).hasListener(service, counter));

		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(counter).setValues(new float[] { 40 }).setTimestamp(1).build());
		// The recorded list also holds the boot broadcast itself, so the check passes only if the
		// counter reading of 40 caused no broadcast of any other action.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			assertTrue(sent.getAction(), Intent.ACTION_BOOT_COMPLETED.equals(sent.getAction()));
		}
	}

	@Test
	public void pushReceivers_takeTheirSdksBroadcasts() {
		// Each pair is a receiver class and one action its manifest entry must accept.
		Object[][] receiverActions = {
				{ MZPushMessageReceiver.class, "com.meizu.flyme.push.intent.MESSAGE" },
				{ MZPushMessageReceiver.class, "com.meizu.flyme.push.intent.REGISTER.FEEDBACK" },
				{ MiPushMessageReceiver.class, "com.xiaomi.mipush.RECEIVE_MESSAGE" },
				{ MiPushMessageReceiver.class, "com.xiaomi.mipush.ERROR" },
				{ VIVOPushMessageReceiver.class, "com.vivo.pushclient.action.RECEIVE" } };
		for (Object[] pair : receiverActions) {
			boolean found = false;
			for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent((String) pair[1]))) {
				// The classes are compared with ==, so a subclass does not count; |= keeps found
				// true once any receiver matches.
				found |= receiver.getClass() == pair[0];
			}
			assertTrue((String) pair[1], found);
			// Sending the action for real makes the test fail if that receiver throws on a bare
			// intent.
			broadcast((String) pair[1]);
		}
	}

	@Test
	public void packageManager_holdsThePackageTheServiceAndThePermissions() throws Exception {
		assertEquals("com.melberen.projectNeko", app.getPackageName());
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);

		// Reads services[0], so PedometerService must be the first service declared.
		assertEquals(PedometerService.class.getName(), info.services[0].name);
		Set<String> permissions = new HashSet<>();
		for (PermissionInfo permission : info.permissions) {
			permissions.add(permission.name);
		}
		// Manifest here is the app's own generated class in this package, not android.Manifest,
		// and info.permissions lists only the permissions the app itself declares.
		assertTrue(permissions.contains(Manifest.permission.C2D_MESSAGE));
		assertTrue(permissions.contains(Manifest.permission.MIPUSH_RECEIVE));
		assertTrue(permissions.contains(Manifest.permission.MESSAGE));
	}
}
