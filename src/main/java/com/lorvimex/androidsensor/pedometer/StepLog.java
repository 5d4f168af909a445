/*
 * Holds one database record: an id, a string key in the date field, a running step total and a
 * today count. The service stores both per-day records and fixed-key settings in it.
 */
package com.lorvimex.androidsensor.pedometer;

public class StepLog {
	
	/**
	 * Stays 0 when built with the three-argument constructor.
	 */
	int _id;
	String _date;
	int _stepCount;
	int _stepCountToday;
	
	// Empty constructor
	public StepLog(){
	}
	// constructor
	public StepLog(int id, String date, int stepCount, int stepCountToday){
		this._id = id;
		this._date = date;
		this._stepCount = stepCount;
		this._stepCountToday = stepCountToday;
	}
	
	// constructor
	public StepLog(String date, int stepCount, int stepCountToday){
		this._date = date;
		this._stepCount = stepCount;
		this._stepCountToday = stepCountToday;
	}
	// getting ID
	public int getID(){
		return this._id;
	}
	
	// setting id
	public void setID(int id){
		this._id = id;
	}
	
	// getting stepCount
	public int getStepCount(){
		return this._stepCount;
	}
	
	// setting stepCount
	public void setStepCount(int stepCount){
		this._stepCount = stepCount;
	}
	
	// getting date
	public String getDate(){
		return this._date;
	}
	
	// setting date
	public void setDate(String date){
		this._date = date;
	}
	
	// getting stepCountToday
	public int getStepCountToday(){
		return this._stepCountToday;
	}
	
	// setting stepCountToday
	public void setStepCountToday(int stepCount){
		this._stepCountToday = stepCount;
	}
}
