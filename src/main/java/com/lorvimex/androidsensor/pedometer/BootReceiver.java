package com.lorvimex.androidsensor.pedometer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts PedometerService after a reboot with hasboot 1, so the service carries the saved counts
 * over the step counter's restart from 0.
 */
public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			context.startService(new Intent(context, PedometerService.class).putExtra("hasboot", 1));
		}
	}
}
