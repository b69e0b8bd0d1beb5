/*
 * Holds a user login record as strings, including token and password, read through getters only;
 * no code in this class assigns the fields.
 */
package com.ixvirex.xhz.entity;

public class LoginEntity{
	private String id;
	private String user_name;
	private String mobile;
	private String avatar;
	private String passwd;
	private String invitation_code;
	private String token;

	public String getId() {
		return id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getPasswd() {
		return passwd;
	}

	public String getInvitation_code() {
		return invitation_code;
	}

	public String getToken() {
		return token;
	}

}
