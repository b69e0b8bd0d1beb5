/*
 * Holds one video's name, url, money and time as strings, readable through getters only, and
 * implements Serializable.
 */
package com.ixvirex.xhz.entity;

import java.io.Serializable;

public class VideoListEntity implements Serializable{
	private String video_name;
	private String video_url;
	private String money;
	private String time;

	public String getVideo_name() {
		return video_name;
	}

	public String getVideo_url() {
		return video_url;
	}

	public String getMoney() {
		return money;
	}

	public String getTime() {
		return time;
	}

}
