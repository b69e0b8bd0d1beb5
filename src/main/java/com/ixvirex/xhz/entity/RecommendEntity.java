/*
 * Holds one recommended item as strings with getters and setters and implements Serializable.
 * VideoClass builds these from JSON but sets only id, image and title, so subtitle, contents, add
 * time and type stay null in that list.
 */
package com.ixvirex.xhz.entity;

import java.io.Serializable;

public class RecommendEntity implements Serializable{
	private String id;
	private String image;
	private String title;
	private String subtitle;
	private String contents;
	private String add_time;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public void setType(String type) {
		this.type = type;
	}

}
