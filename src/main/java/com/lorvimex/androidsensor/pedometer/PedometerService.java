/*
 * Counts steps in a background service that listens to the step counter and step detector sensors
 * and keeps a running daily and total tally in the database through StepLog records. Each start
 * reads the intent to pick a sensor rate, or on a boot start marks that the hardware counter has
 * restarted. Each counter event turns the raw count into a total and a today value, stores them
 * under a per-day key, and broadcasts them. Settings such as the reset flag and carry-over offsets
 * are stored as StepLog rows under fixed keys, while the rate code goes to shared preferences.
 */
package com.lorvimex.androidsensor.pedometer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.IBinder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PedometerService extends Service implements SensorEventListener {
    private static final String DEBUG_TAG = "PedometerService";

	public SensorManager mSensorManager;
	public Sensor mStepCounterSensor;
	public Sensor mStepDetectorSensor;
	
	/**
	 * Rate code for registerSensorListener: 0 fastest, 1 game, 2 UI, 3 normal; any other value
	 * falls back to fastest.
	 */
	private int sensorType = 0;
	/**
	 * 1 while the current start came from a boot intent; it suppresses the count broadcast in
	 * onSensorChanged.
	 */
	private int hasBoot = 0;

	private static final DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private static final DateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd");
	
	private SharedPreferences sharedPref;
	private SharedPreferences.Editor editor;
	
	/**
	 * Kept so onSensorChanged can tell whether the service was started with an intent; a null
	 * intent also suppresses the broadcast.
	 */
	private Intent currentIntent;
	/**
	 * Instance field, so it is false again whenever the service is recreated, which allows one
	 * carry-over per instance.
	 */
	private boolean hasAddedExtraStep;
	
	private DatabaseHandler db;
	
	@Override
	public void onCreate() {
		// The database must exist before any sensor event, because every save and load helper uses
		// db without a null check except the per-day ones.
		initDatabase();
        
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager != null) {
			mStepCounterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
			mStepDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		}
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		currentIntent = intent;
        
		if (currentIntent != null) {
			try {
				// A start without the key (or without extras) is not a boot start, whatever the
				// previous start was.
				hasBoot = intent.getIntExtra("hasboot", 0);
				// A boot start always registers at the fastest rate and does not overwrite the
				// saved rate code.
				if (hasBoot == 1) {
					//lets reset calculation from 0, because sensor counter is resetted after reboot
					saveHasReset(1);
					sensorType = 0;
					registerSensorListener(sensorType);
				} else {
					hasBoot = 0;

					// Persisted so that a later restart with a null intent reuses the same rate.
					sensorType = intent.getIntExtra("sensorType", 0);
					saveSensorType(sensorType);
					registerSensorListener(sensorType);
				}
			} catch (Exception ex) { }
		} else {
			//intent is null when the OS restarts the service
			hasBoot = 0;
			loadSensorType();
			registerSensorListener(sensorType);
		}
		
		// START_STICKY asks the system to recreate the service after it is killed, which is the
		// null-intent branch above.
		return START_STICKY;
    }
	

	@Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters both sensors so events stop reaching this instance.
		removeSensorListener();
	}
	
	
    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }

    /**
     * Registers this service for both sensors at the same rate; nothing happens if the sensor
     * manager was unavailable.
     */
    public void registerSensorListener(int sensorListenerType) {
    	if (mSensorManager == null) {
    		return;
    	}
    	
    	switch (sensorListenerType) {
	    	case 0 :
				mSensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_FASTEST);
				mSensorManager.registerListener(this, mStepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
				break;
	    	case 1 :
	    		mSensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_GAME);
	    		mSensorManager.registerListener(this, mStepDetectorSensor, SensorManager.SENSOR_DELAY_GAME);
				break;
			case 2 :
				mSensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_UI);
				mSensorManager.registerListener(this, mStepDetectorSensor, SensorManager.SENSOR_DELAY_UI);
				break;
			case 3 :
				mSensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_NORMAL);
				mSensorManager.registerListener(this, mStepDetectorSensor, SensorManager.SENSOR_DELAY_NORMAL);
				break;
    		default :
    			mSensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_FASTEST);
    			mSensorManager.registerListener(this, mStepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
    	}			
    }
    
    public void removeSensorListener() {
    	if (mSensorManager == null) {
    		return;
    	}
    	
    	mSensorManager.unregisterListener(this, mStepCounterSensor);
		mSensorManager.unregisterListener(this, mStepDetectorSensor);
	}
    
    private void initDatabase() {
    	db = new DatabaseHandler(this);
    }
    
    /**
     * commit writes synchronously, so the rate is stored before the listener is registered.
     */
    private void saveSensorType(int val) {
    	if (sharedPref == null) {
    		sharedPref = getSharedPreferences("aup_pref_key", MODE_PRIVATE);
    	}
    	
    	editor = sharedPref.edit();
        editor.putInt("aup_sensortype", val);
        editor.commit();
    }
    
    /**
     * Upsert pattern shared by the helpers below: fetch the record for a fixed key, update it if
     * present, otherwise insert a new one.
     */
    private void saveHasReset(int val) {
    	StepLog sl = db.getSteplogByDate("aup_has_reset");
		if(sl != null) {
			sl.setStepCount(val);
			db.updateSteplog(sl);
		} else {
			db.addSteplog(new StepLog("aup_has_reset",val,0));
		}
    }

    /**
     * Returns 0 when no flag has been stored yet.
     */
    public int loadHasReset() {
    	StepLog sl = db.getSteplogByDate("aup_has_reset");
    	if(sl != null)
			return sl.getStepCount();
		else return 0;
    }
    
    
    private void saveTotalStep(int val) {
    	StepLog sl = db.getSteplogByDate("aup_totalstep");
		if(sl != null) {
			sl.setStepCount(val);
			db.updateSteplog(sl);
		} else {
			db.addSteplog(new StepLog("aup_totalstep",val,0));
		}
    }

    public int loadTotalStep() {
    	StepLog sl = db.getSteplogByDate("aup_totalstep");
    	return sl != null ? sl.getStepCount() : 0;
    }
    
    
    private void loadSensorType() {
    	if (sharedPref == null) {
    		sharedPref = getSharedPreferences("aup_pref_key", MODE_PRIVATE);
    	}
    	sensorType = sharedPref.getInt("aup_sensortype", 0);
    }
    
    
    /**
     * Holds yesterday's total at the moment of a carry-over; it is added to the raw count after a
     * counter restart.
     */
    private void saveLastTotalStep(int val) {
    	StepLog sl = db.getSteplogByDate("aup_boot_last_total_step");
		if(sl != null) {
			sl.setStepCount(val);
			db.updateSteplog(sl);
		} else {
			db.addSteplog(new StepLog("aup_boot_last_total_step",val,0));
		}
    }

    public int getLastTotalStep() {
    	StepLog sl = db.getSteplogByDate("aup_boot_last_total_step");
		return sl != null ? sl.getStepCount() : 0;
    }
    
    /**
     * Stored in the today column rather than the total column, unlike the other fixed-key helpers.
     */
    private void saveLastStep(int val) {
    	StepLog sl = db.getSteplogByDate("aup_last_today_step");
		if(sl != null) {
			sl.setStepCountToday(val);
			db.updateSteplog(sl);
		} else {
			db.addSteplog(new StepLog("aup_last_today_step",0,val));
		}
    }

    public int getLastStep() {
    	StepLog sl = db.getSteplogByDate("aup_last_today_step");
		return sl != null ? sl.getStepCountToday() : 0;
    }
    
    
    

    /**
     * Each day's record is keyed by the prefix plus local midnight in milliseconds, so all calls
     * on the same local day hit the same row.
     */
    public int getStepToday() {
    	Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    	cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);
    	
    	long currentDate = cal.getTimeInMillis();

		StepLog sl = null;
		if (db != null) sl = db.getSteplogByDate("aup_steplog"+Long.toString(currentDate));
    	
    	return sl != null ? sl.getStepCountToday() : 0;
    }
    
    /**
     * Writes both the running total and today's count into today's row, creating it on the first
     * event of the day.
     */
    public void saveStepsForToday(int step, int stepToday) {
    	Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    	cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);
    	
    	long currentDate = cal.getTimeInMillis();
    	
		StepLog sl = null;
		if (db != null) sl = db.getSteplogByDate("aup_steplog"+Long.toString(currentDate));
    	
		if(sl != null) {
			sl.setStepCount(step);
			sl.setStepCountToday(stepToday);
			db.updateSteplog(sl);
		} else {
			db.addSteplog(new StepLog("aup_steplog"+Long.toString(currentDate),step,stepToday));
		}
    	
    }
    

    /**
     * Steps back one calendar day before truncating to midnight, giving the key of yesterday's
     * row.
     */
    public int getStepYesterday() {
    	Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    	cal.add(Calendar.DATE,-1);
    	cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);
    	
    	long currentDate = cal.getTimeInMillis();

		StepLog sl = null;
		if (db != null) sl = db.getSteplogByDate("aup_steplog"+Long.toString(currentDate));
    	
    	return sl != null ? sl.getStepCountToday() : 0;
    }
    
    

    /**
     * Same key as getStepYesterday but returns the total column, which onSensorChanged uses as the
     * baseline for today.
     */
    public int getTotalStepYesterday() {
    	Calendar cal = Calendar.getInstance(TimeZone.getDefault());
    	cal.add(Calendar.DATE,-1);
    	cal.set(Calendar.HOUR_OF_DAY, 0);
    	cal.set(Calendar.MINUTE, 0);
    	cal.set(Calendar.SECOND, 0);
    	cal.set(Calendar.MILLISECOND, 0);
    	
    	long currentDate = cal.getTimeInMillis();

		StepLog sl = null;
		if (db != null) sl = db.getSteplogByDate("aup_steplog"+Long.toString(currentDate));
    	
    	return sl != null ? sl.getStepCount() : 0;
    }
    
    

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    

	@Override
	public void onSensorChanged(SensorEvent event) {
		int tempTotalStep = 0;
		int tempStepToday = 0;
		
	    Sensor sensor = event.sensor;
	    
		if (sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
			if (event.values.length > 0) {
				// The counter reports a float; it is truncated to an int.
				int step = (int)event.values[0];

                // A raw count below the saved total means the hardware counter restarted, so the
                // reset flag is raised even without a boot start.
                if (step < loadTotalStep() && loadHasReset() == 0) {
                	saveHasReset(1);
                }
                
        		// Read before today's row is written, so it is the baseline for the subtraction
        		// below.
        		int totalStepYesterday = getTotalStepYesterday();
                if (loadHasReset() == 1) { //continue from last count
                	
                	// The counter restarted when the raw step plus the saved offsets falls below the
                	// saved total, whatever the first raw value after the reboot is.
                	if (hasAddedExtraStep == false && step + getLastTotalStep() + getLastStep() < loadTotalStep()) {
                		hasAddedExtraStep = true; //carry the saved steps over only once in this instance
                		// Snapshot of today's count and yesterday's total becomes the offset added
                		// to the restarted raw count.
                		saveLastStep(getStepToday());
                		saveLastTotalStep(getTotalStepYesterday());
                	}                	
                	// Example: saved total 5300, today 300, yesterday total 5000, last offset 0;
                	// after reboot the raw count is 20, so 20+0+300 < 5300 triggers the
                	// carry-over, and the total becomes 20+5000+300 = 5320 with today 5320-5000 =
                	// 320.
                	tempTotalStep = step + getLastTotalStep() + getLastStep();
                	saveTotalStep(tempTotalStep);
                	if (totalStepYesterday > 0) {
                		tempStepToday = tempTotalStep - totalStepYesterday;
                	} else {
                		tempStepToday = tempTotalStep; //if there is no step for yesterday, use the total step
                	}
                	// A total below yesterday's baseline would give a negative value, so it is
                	// clamped to 0.
                	if (tempStepToday < 0) tempStepToday = 0; //never report negative steps
                	saveStepsForToday(tempTotalStep, tempStepToday);
                } else { //there is no reset
                	// Without a reset the raw counter value itself is the total, e.g. raw 5300
                	// minus yesterday 5000 gives 300 today.
                	tempTotalStep = step;
                	saveTotalStep(tempTotalStep);
                	if (totalStepYesterday > 0) {
                		tempStepToday = tempTotalStep - totalStepYesterday;
                	} else {
                		tempStepToday = tempTotalStep; //if there is no step for yesterday, use the total step
                	}
                	if (tempStepToday < 0) tempStepToday = 0; //never report negative steps
                	saveStepsForToday(tempTotalStep, tempStepToday);
                	// Stores today's count so a later carry-over can add it to a restarted raw
                	// count.
                	saveLastStep(tempStepToday);
                }
            
                // No count broadcast after a boot start or an OS restart with a null intent.
                if (currentIntent != null && hasBoot == 0) {
                	//broadcast new step count
                	  Intent myFilteredRequest = new Intent("com.lorvimex.androidsensor.pedometer.step.counter");
                	  Bundle mBundle = new Bundle();
                	  mBundle.putInt("totalstep", tempTotalStep);
                	  mBundle.putInt("steptoday", tempStepToday);
                	  myFilteredRequest.putExtras(mBundle);
                	  sendBroadcast(myFilteredRequest);
                }
			}
		} else if (sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
			// Each detector event sends a broadcast with no extras, one per detected step.
			Intent myFilteredRequest = new Intent("com.lorvimex.androidsensor.pedometer.step.detector");
			sendBroadcast(myFilteredRequest);
		}
	}

}
