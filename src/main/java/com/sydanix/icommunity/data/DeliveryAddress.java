/*
 * Holds one delivery address as read-only values: its id, receiver name, phone, address text and
 * default flag. Because it is Serializable, it can be passed whole through Java serialization.
 */
package com.sydanix.icommunity.data;

import java.io.Serializable;

public class DeliveryAddress implements Serializable {
	private String addressId;
	private String name;
	private String phone;
	private String address;
	private Integer isDefault;

	public String getAddressId() {
		return addressId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public Integer getIsDefault() {
		return isDefault;
	}
}
