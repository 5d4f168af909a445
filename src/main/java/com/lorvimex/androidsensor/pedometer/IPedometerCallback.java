package com.lorvimex.androidsensor.pedometer;

/**
 * Callback that PedometerController pushes step events and loaded counts to. Unity hands in its
 * implementation through AndroidJavaProxy.
 */
public interface IPedometerCallback {
	void onActivityCreated();

	void onStepCount(int totalStep);

	void onStepCountToday(int stepCountToday);

	void onStepDetect();

	void onLoadPrevStepCount(int prevTotalStep);

	void onLoadTotalStepCount(int totalStep);

	void onLoadTotalStepToday(int stepCountToday);
}
