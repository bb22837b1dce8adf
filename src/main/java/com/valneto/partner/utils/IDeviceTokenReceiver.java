package com.valneto.partner.utils;

/**
 * Device Token Receiver
 */
public interface IDeviceTokenReceiver {

	/**
	 * Called with the device token once it has been obtained.
	 */
	void deviceTokenReceived(String deviceToken);

}
