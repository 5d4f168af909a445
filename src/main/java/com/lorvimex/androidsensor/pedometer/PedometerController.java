/*
 * A fragment with no UI links a background step-counting service to one callback listener and
 * answers step queries from a local database. When the activity is created it opens the database,
 * sends the previous, total and today's counts to the listener, and builds a broadcast receiver.
 * onResume registers that receiver for both the counter and detector actions, and onPause and
 * onDestroy unregister it. Daily records are looked up by a key made of a prefix plus the
 * local-midnight timestamp in milliseconds, and a missing record reads as zero. The listener must
 * be set before onActivityCreated, or the initial load results go nowhere.
 */
package com.lorvimex.androidsensor.pedometer;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Calendar;
import java.util.TimeZone;

public class PedometerController extends Fragment{
	private static  final String DEBUG_TAG = "PedometerController";
	private Activity act;
	private BroadcastReceiver receiver;
	private IntentFilter sensorStepCounterFilter;
	private IntentFilter sensorStepDetectFilter;
	private DatabaseHandler db;
	/**
	 * Every use is null-checked, so events and load results are simply dropped while no listener
	 * is set.
	 */
	private IPedometerCallback ipedometerCallback;
	/**
	 * Cached by loadPrevTotalStep, kept at 0 or above, and reset to 0 by clearData.
	 */
	private int prevTotalStep;

	/**
	 * Opened lazily by clearSharedPrefData on its first call; the editor is refetched on each
	 * call.
	 */
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getActivityInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// The database must exist before loadStepData, because loadTotalStep calls db without a
		// null check.
		initDatabase();
		loadStepData();
		// This only builds the receiver; onResume, which comes after onActivityCreated in the
		// fragment lifecycle, registers it.
		registerBroadcastReciever();

		if( ipedometerCallback != null )
		{
			ipedometerCallback.onActivityCreated();
		}
	}

	private void getActivityInstance()
	{
		if(act == null)
		{
			act = getActivity();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		removeBroadcastReciever();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		addBroadcastReciever();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// After onPause the receiver is already unregistered, so this second call throws, and the
		// empty catch below swallows it.
		removeBroadcastReciever();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Builds a single receiver that handles both actions. Only the first call constructs it;
	 * onResume, which follows, registers it once.
	 */
	private void registerBroadcastReciever() {

		if(receiver == null)
		{
			receiver = new BroadcastReceiver() {
	
				@Override
				public void onReceive(Context context, Intent intent) {
	
					// Counter broadcasts carry the running total and today's count, which are
					// forwarded in that order; detector broadcasts carry no data that is read
					// here.
					if("com.lorvimex.androidsensor.pedometer.step.counter".equals(intent.getAction()))
					{
						int currentTotalStep = intent.getExtras().getInt("totalstep");
						int stepCountToday = intent.getExtras().getInt("steptoday");
	
						if(ipedometerCallback != null)
						{
							ipedometerCallback.onStepCount(currentTotalStep);
							ipedometerCallback.onStepCountToday(stepCountToday);
						}
					}
					else if("com.lorvimex.androidsensor.pedometer.step.detector".equals(intent.getAction()))
					{
						if(ipedometerCallback != null)
						{
							ipedometerCallback.onStepDetect();
						}
					}
				}
			};
		}
	}
	
	private void addBroadcastReciever()
	{
		if(receiver != null)
		{
			// The same receiver is registered under two filters. The single unregisterReceiver
			// call in removeBroadcastReciever removes both, because Android drops every filter
			// registered for a receiver.
			sensorStepCounterFilter = new IntentFilter("com.lorvimex.androidsensor.pedometer.step.counter");
			sensorStepDetectFilter = new IntentFilter("com.lorvimex.androidsensor.pedometer.step.detector");
	
			getActivity().registerReceiver(receiver, sensorStepCounterFilter);
			getActivity().registerReceiver(receiver, sensorStepDetectFilter);
		}
	}
	
	private void removeBroadcastReciever()
	{
		if(receiver != null)
		{
			try
			{
				getActivity().unregisterReceiver(receiver);
			}
			catch(Exception e)
			{
	
			}
		}
	}
	
	private void initDatabase()
	{
		// Uses the application context rather than the activity.
		db = new DatabaseHandler(getActivity().getApplicationContext());
	}
	
	public void loadStepData()
	{
		loadPrevTotalStep();
		loadTotalStep();
		loadTotalStepToday();
	}
	
	public void startPedometerService(int sensorType)
	{
		Intent mIntent = new Intent(getActivity(), PedometerService.class);
		Bundle mBundle = new Bundle();
		// The service reads the sensor choice from the "sensorType" extra.
		mBundle.putInt("sensorType", sensorType);
		mIntent.putExtras(mBundle);
		getActivity().startService(mIntent);
	}
	
	public void stopPedometerService()
	{
		Intent mIntent = new Intent(getActivity(), PedometerService.class);
		getActivity().stopService(mIntent);
	}
	
	/**
	 * Returns the cumulative count field of yesterday's record, whereas getStepYesterday returns
	 * that record's daily field. The date is moved back one day and then the time is zeroed, so a
	 * call at 15:30 looks up yesterday at 00:00:00.000 local time.
	 */
	public int getTotalStepYesterday()
	{
		int defaultCount = 0;
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.add(Calendar.DATE, -1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		long targetDate = calendar.getTimeInMillis();

		StepLog stepLog = null;

		if(db != null)
		{
			stepLog = db.getSteplogByDate("aup_steplog" + Long.toString(targetDate) );
		}
		
		return ( stepLog != null ) ? stepLog.getStepCount() : defaultCount;
	}
	
	public int getStepByDate(int month, int day, int year)
	{
		int defaultCount = 0;
		// The month goes straight into Calendar.MONTH, so it is zero-based: 0 selects January and
		// 11 selects December.
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		long targetDate = calendar.getTimeInMillis();

		StepLog stepLog = null;

		if(db != null)
		{
			stepLog = db.getSteplogByDate("aup_steplog" + Long.toString(targetDate) );
		}
		
		return ( stepLog != null ) ? stepLog.getStepCountToday() : defaultCount;
	}
	
	/**
	 * Uses the same key as getTodayTotalStep but reads the daily field instead of the cumulative
	 * one.
	 */
	public int getStepToday()
	{
		int defaultCount = 0;
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		long targetDate = calendar.getTimeInMillis();

		StepLog stepLog = null;

		if(db != null)
		{
			stepLog = db.getSteplogByDate("aup_steplog" + Long.toString(targetDate) );
		}
		
		return ( stepLog != null ) ? stepLog.getStepCountToday() : defaultCount;
	}
	
	public int getTodayTotalStep()
	{
		int defaultCount = 0;
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		long targetDate = calendar.getTimeInMillis();

		StepLog stepLog = null;

		if(db != null)
		{
			stepLog = db.getSteplogByDate("aup_steplog" + Long.toString(targetDate) );
		}
		
		return ( stepLog != null ) ? stepLog.getStepCount() : defaultCount;
	}
	
	public int getStepYesterday()
	{
		int defaultCount = 0;
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.add(Calendar.DATE, -1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		long targetDate = calendar.getTimeInMillis();

		StepLog stepLog = null;

		if(db != null)
		{
			stepLog = db.getSteplogByDate("aup_steplog" + Long.toString(targetDate) );
		}
		
		return ( stepLog != null ) ? stepLog.getStepCountToday() : defaultCount;
	}
	
	/**
	 * A day of 0 gives today and 1 gives the same result as getStepYesterday; a negative value
	 * looks forward in time.
	 */
	public int getStepLastDay(int day)
	{
		int defaultCount = 0;
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.add(Calendar.DATE, -day );
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		long targetDate = calendar.getTimeInMillis();

		StepLog stepLog = null;

		if(db != null)
		{
			stepLog = db.getSteplogByDate("aup_steplog" + Long.toString(targetDate) );
		}
		
		return ( stepLog != null ) ? stepLog.getStepCountToday() : defaultCount;
	}
	
	public void loadPrevTotalStep()
	{
		prevTotalStep = getTotalStepYesterday();
		

		// A missing record gives 0, and any negative stored value is also clamped to 0.
		if( prevTotalStep <= 0 )
		{
			prevTotalStep = 0;
		}
		
		if(ipedometerCallback != null)
		{
			ipedometerCallback.onLoadPrevStepCount(prevTotalStep);
		}
	}
	
	public void loadTotalStep()
	{
		// Reads a single fixed key, not a per-date record, and needs initDatabase to have run
		// first.
		StepLog stepLog = db.getSteplogByDate("aup_totalstep");

		int totalStep = 0;

		if(stepLog != null)
		{
			totalStep = stepLog.getStepCount();
		}

		if(ipedometerCallback != null)
		{
			ipedometerCallback.onLoadTotalStepCount(totalStep);

		}
	}
	
	public void loadTotalStepToday()
	{
		int stepCountToday = getStepToday();
		
		if(ipedometerCallback != null)
		{
			ipedometerCallback.onLoadTotalStepToday(stepCountToday);
		}
	}
	
	public int getPrevTotalStep()
	{
		return prevTotalStep;
	}
	
	/**
	 * Reads today's dated record, not the fixed "aup_totalstep" record that loadTotalStep reports.
	 */
	public int getTotalStep()
	{
		return getTodayTotalStep();
	}
	
	public int getTotalStepToday()
	{
		return getStepToday();
	}		
	
	private void clearSharedPrefData()
	{
		if(sharedPref == null)
		{
			// Only the stored sensor type is removed; commit writes it synchronously.
			sharedPref = getActivity().getSharedPreferences(
					"aup_pref_key",
					Context.MODE_PRIVATE);
		}

		editor = sharedPref.edit();

		if(editor != null)
		{
			editor.remove("aup_sensortype");
			editor.commit();
		}
	}
	
	/**
	 * Neither stops the service nor notifies the listener; db must already be initialized.
	 */
	public void clearData()
	{
		clearSharedPrefData();
		db.clearTable();
		
		prevTotalStep = 0;
	}
	
	public void setCallbackListener(IPedometerCallback ipedometerCallback)
	{
		this.ipedometerCallback = ipedometerCallback;
	}
}
