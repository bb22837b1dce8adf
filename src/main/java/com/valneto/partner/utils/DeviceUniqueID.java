package com.valneto.partner.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUniqueID{
	/**
	 * Tries the telephony device id, then ANDROID_ID; returns "not_found" when both are null or
	 * empty or the ANDROID_ID read throws, so the result is never null.
	 */
	public static String getUniqueId(Context context) {
		String str_uniqueID = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				str_uniqueID = telephonyManager.getDeviceId();
			} catch (Exception e) {
				// Without the phone-state permission, or on an OS that keeps the device id, fall back to ANDROID_ID.
				e.printStackTrace();
			}
			Log.e("imei","="+str_uniqueID);
			if (str_uniqueID != null && !str_uniqueID.isEmpty()) {
				return str_uniqueID;
			}
			str_uniqueID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Log.e("androidId","="+str_uniqueID);
			if (str_uniqueID != null && !str_uniqueID.isEmpty()) {
				return str_uniqueID;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "not_found";
	}
}
