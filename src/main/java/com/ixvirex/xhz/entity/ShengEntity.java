/*
 * Holds an id, a name and a city list, set through setters only; the city list stays one unparsed
 * string.
 */
package com.ixvirex.xhz.entity;

public class ShengEntity{
	private String id;
	private String name;
	private String city_list;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCity_list(String city_list) {
		this.city_list = city_list;
	}

}
