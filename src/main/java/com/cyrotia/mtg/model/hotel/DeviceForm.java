/*
 * Bean holding a device id; the no-arg constructor leaves it null and the other sets it.
 */
package com.cyrotia.mtg.model.hotel;

/**
 * Identifies the device to the server.
 */
public class DeviceForm {

	private String deviceId;

	public DeviceForm() {
	}

	public DeviceForm(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
