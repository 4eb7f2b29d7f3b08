/*
 * Read-only holder of three time strings: there are no setters, and unset fields read as null.
 */
package com.welretor.time;

/**
 * The times RecordTime.recodeTime writes for one jump to a child app.
 */
public class TimeModel {
	private String depstartTime;
	private String serstarTime;
	private String childRunTime;

	public String getDepstartTime() {
		return depstartTime;
	}

	public String getSerstarTime() {
		return serstarTime;
	}

	public String getChildRunTime() {
		return childRunTime;
	}
}
