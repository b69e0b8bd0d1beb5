/*
 * Holds one class's details as strings with getters only; no code in this class assigns the
 * fields, so each reads null until something outside fills them.
 */
package com.ixvirex.xhz.entity;

public class ClassReportDetailsEntity{
	private String id;
	private String class_title;
	private String begin_time;
	private String place;
	private String teacher;
	private String cost;
	private String contents;

	public String getId() {
		return id;
	}

	public String getClass_title() {
		return class_title;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public String getPlace() {
		return place;
	}

	public String getTeacher() {
		return teacher;
	}

	public String getCost() {
		return cost;
	}

	public String getContents() {
		return contents;
	}

}
