/*
 * Holds one class listing row as strings with a getter and setter for each field; unlike several
 * other entities here it does not implement Serializable.
 */
package com.ixvirex.xhz.entity;

public class ClassReportEntity{
	private String id;
	private String image_url;
	private String class_title;
	private String begin_time;
	private String place;
	/**
	 * Cost is kept as text, so any arithmetic on it needs parsing first.
	 */
	private String cost;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getClass_title() {
		return class_title;
	}

	public void setClass_title(String class_title) {
		this.class_title = class_title;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

}
