/*
 * Exposes static entry points for Unity, which go through UnityPlayer.currentActivity to a
 * PedometerController fragment. The constructor must run first to capture the activity, init must
 * run next to attach the fragment, and only then may the other calls be made. Each call posts its
 * work to the UI thread. The void calls return at once, while the getters wrap the controller
 * query in a FutureTask and block the calling thread until the UI thread has run it. When isDebug
 * is set, a toast names each call.
 */
package com.lorvimex.androidsensor.pedometer;

import android.app.Activity;
import android.app.FragmentManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class PedometerPlugin {
	private static final String DEBUG_TAG = "[PedometerPlugin]";
	private static Activity activity;
	private static PedometerController pedometerController;
	/**
	 * Starts as true and is changed only by SetDebug, so toasts appear until 0 is passed.
	 */
	private static boolean isDebug = true;
	
    /**
     * Stores the activity in a static field that every other method uses. Calling any static
     * method before an instance exists dereferences a null activity.
     */
    public PedometerPlugin(){
        activity = UnityPlayer.currentActivity;
    }

    /**
     * A value of 0 disables the toasts; any other value enables them and shows a toast that echoes
     * the value.
     */
    public static void SetDebug(final int val) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(val == 0)
				{
					isDebug = false;
				}
				else
				{
					isDebug = true;
					
					Toast.makeText(activity, DEBUG_TAG + " enable debug " + val, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
    public static void init() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// pedometerController is assigned as soon as this runs. commit() is asynchronous,
				// so the fragment's onActivityCreated, which creates the database, runs only
				// later; until then the date getters return 0.
				pedometerController = new PedometerController();
				FragmentManager fm = activity.getFragmentManager();
				fm.beginTransaction().add(pedometerController, "pedometerController").commit();
				
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG +" init", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
    public static void setCallbackListener(final IPedometerCallback ipedometerCallback) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Setting the listener on the UI thread keeps it on the same thread as the
				// receiver's onReceive, which runs on the main thread because it was registered
				// without a handler.
				pedometerController.setCallbackListener(ipedometerCallback);
				
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " setCallbackListener", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
    public static void startPedometerService(final int sensorType) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				pedometerController.startPedometerService(sensorType);
				
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " startPedometerService sensorType: " + sensorType, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
    public static void stopPedometerService() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				pedometerController.stopPedometerService();
				
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " stopPedometerService", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
    public static void clearData() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				pedometerController.clearData();
				
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " clearData", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
    /**
     * month is forwarded unchanged, so it follows the controller's zero-based Calendar months.
     */
    public static int getStepByDate(final int month, final int day, final int year) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " getStepByDate...", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
    	int stepCount = 0;
    	
    	FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
    		public Integer call() throws Exception {
    			return pedometerController.getStepByDate(month, day, year);
    		}
    	});
    	
    	// runOnUiThread runs the task immediately when the caller is already on the UI thread, so
    	// the get() below does not deadlock there. From any other thread, the caller blocks until
    	// the main looper reaches the task.
    	activity.runOnUiThread(futureResult);
    	
    	try {
			// If the wait is interrupted or the controller throws, the stack trace is printed and
			// the initial 0 is returned.
			stepCount = futureResult.get().intValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
    	
    	return stepCount;
	}
    
    public static int getStepToday() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " getStepToday...", Toast.LENGTH_SHORT).show();
				}
			}
		});
    	int stepCount = 0;

    	FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
    		public Integer call() throws Exception {
    			return pedometerController.getStepToday();
    		}
    	});
    	
    	activity.runOnUiThread(futureResult);
    	
    	try {
			stepCount = futureResult.get().intValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
    	
    	return stepCount;
	}
    
    public static int getTotalStepYesterday() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " get Total Step Yesterday...", Toast.LENGTH_SHORT).show();
				}
			}
		});
    	int stepCount = 0;

    	FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
    		public Integer call() throws Exception {
    			return pedometerController.getTotalStepYesterday();
    		}
    	});
    	
    	activity.runOnUiThread(futureResult);
    	
    	try {
			stepCount = futureResult.get().intValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
    	
    	return stepCount;
	}
    
    public static int getStepYesterday() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " getStepYesterday...", Toast.LENGTH_SHORT).show();
				}
			}
		});
    	int stepCount = 0;

    	FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
    		public Integer call() throws Exception {
    			return pedometerController.getStepYesterday();
    		}
    	});
    	
    	activity.runOnUiThread(futureResult);
    	
    	try {
			stepCount = futureResult.get().intValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
    	
    	return stepCount;
	}
    
    public static int getStepLastDay(final int day) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " getStepDayFrom...", Toast.LENGTH_SHORT).show();
				}
			}
		});
    	int stepCount = 0;

    	FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
    		public Integer call() throws Exception {
    			// The same offset rule applies: 0 is today and 1 is yesterday.
    			return pedometerController.getStepLastDay(day);
    		}
    	});
    	
    	activity.runOnUiThread(futureResult);
    	
    	try {
			stepCount = futureResult.get().intValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
    	
    	return stepCount;
	}
    
    /**
     * The load calls return nothing; their results arrive through the listener's onLoad callbacks.
     */
    public static void loadPrevTotalStep() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				pedometerController.loadPrevTotalStep();
				
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " load Prev Total Step", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
    public static void loadTotalStep() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				pedometerController.loadTotalStep();
				
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " load Total Step", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
    public static void loadTotalStepToday() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				pedometerController.loadTotalStepToday();
				
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " load Total Step Today", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
    
    /**
     * Forwards to the controller, which reads the cumulative field of today's dated record.
     */
    public static int getTotalStep() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " getTotalStep...", Toast.LENGTH_SHORT).show();
				}
			}
		});
    	int stepCount = 0;

    	FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
    		public Integer call() throws Exception {
    			return pedometerController.getTotalStep();
    		}
    	});
    	
    	activity.runOnUiThread(futureResult);
    	
    	try {
    		stepCount = futureResult.get().intValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
    	
    	return stepCount;
	}
    
    public static int getTotalStepToday() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " getTotalStepToday...", Toast.LENGTH_SHORT).show();
				}
			}
		});
    	int stepCount = 0;

    	FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
    		public Integer call() throws Exception {
    			return pedometerController.getTotalStepToday();
    		}
    	});
    	
    	activity.runOnUiThread(futureResult);
    	
    	try {
    		stepCount = futureResult.get().intValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
    	
    	return stepCount;
	}
    
    /**
     * Returns the value cached by the last loadPrevTotalStep: 0 before the first load, and 0 again
     * after clearData.
     */
    public static int getPrevTotalStep() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(isDebug)
				{
					Toast.makeText(activity, DEBUG_TAG + " getPrevTotalStep...", Toast.LENGTH_SHORT).show();
				}
			}
		});
    	int prevStepCount = 0;

    	FutureTask<Integer> futureResult = new FutureTask<Integer>(new Callable<Integer>() {
    		public Integer call() throws Exception {
    			return pedometerController.getPrevTotalStep();
    		}
    	});
    	
    	activity.runOnUiThread(futureResult);
    	
    	try {
    		prevStepCount = futureResult.get().intValue();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
    	
    	return prevStepCount;
	}
}
