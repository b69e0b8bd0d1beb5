/*
 * Holds one delivery address as strings: consignee, phone, area, detailed address and a status,
 * each with a getter and setter. It implements Serializable, so instances can be written with Java
 * object serialization.
 */
package com.ixvirex.xhz.entity;

import java.io.Serializable;

public class ReceiptAddressEntity implements Serializable{
	private String id;
	private String consignee;
	private String mobile;
	private String local_area;
	private String detailed_address;
	/**
	 * Status is an opaque string here; this class gives its values no meaning.
	 */
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLocal_area() {
		return local_area;
	}

	public void setLocal_area(String local_area) {
		this.local_area = local_area;
	}

	public String getDetailed_address() {
		return detailed_address;
	}

	public void setDetailed_address(String detailed_address) {
		this.detailed_address = detailed_address;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
