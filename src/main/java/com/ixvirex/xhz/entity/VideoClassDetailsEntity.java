/*
 * Serializable holder for a video course's teacher, course and teacher introductions and its
 * VideoListEntity list, with only getters and setters. Serializing it also needs every element in
 * video_list to be serializable, or writing it fails at runtime.
 */
package com.ixvirex.xhz.entity;

import java.io.Serializable;
import java.util.List;

public class VideoClassDetailsEntity implements Serializable{
	private String teacher;
	private String course_introduction;
	
	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getCourse_introduction() {
		return course_introduction;
	}

	public void setCourse_introduction(String course_introduction) {
		this.course_introduction = course_introduction;
	}

	public String getTeacher_introduction() {
		return teacher_introduction;
	}

	public void setTeacher_introduction(String teacher_introduction) {
		this.teacher_introduction = teacher_introduction;
	}

	public List<VideoListEntity> getVideo_list() {
		return video_list;
	}

	public void setVideo_list(List<VideoListEntity> video_list) {
		this.video_list = video_list;
	}

	/**
	 * Declared after the accessors, but these fields are part of the serialized form just like the
	 * two above.
	 */
	private String teacher_introduction;
	private List<VideoListEntity> video_list;

}
