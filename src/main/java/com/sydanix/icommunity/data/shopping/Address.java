/*
 * Mutable address record with id, name, phone and address text, each with a getter and a setter.
 * It implements Serializable, so the whole object can travel as a Serializable extra in an Intent
 * or Bundle.
 */
package com.sydanix.icommunity.data.shopping;

import java.io.Serializable;

public class Address implements Serializable {
	private String addressId;
	private String name;
	private String phone;
	private String address;

	public String getAddressId() {
		return addressId;
	}

	public void setAddressId(String addressId) {
		this.addressId = addressId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
