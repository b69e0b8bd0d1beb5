/*
 * Holds an id and a name, with only the name readable.
 */
package com.ixvirex.xhz.entity;

public class QuEntity{
	private String id;
	private String name;

	public String getName() {
		return name;
	}

}
