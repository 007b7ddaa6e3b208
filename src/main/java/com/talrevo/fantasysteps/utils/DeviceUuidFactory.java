/*
 * Gives a device UUID that stays the same across calls and restarts. The first run derives it from
 * ANDROID_ID, or picks a random one when ANDROID_ID is missing or empty, and saves its string in
 * the device_id preferences file; later runs read that back.
 */
package com.talrevo.fantasysteps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一标识：由ANDROID_ID生成，没有时随机生成，保存在SharedPreferences中
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private UUID uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id != null) {
			uuid = UUID.fromString(id);
		} else {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// nameUUIDFromBytes makes a name-based (MD5, version 3) UUID, so the same ANDROID_ID
			// always yields the same value.
			uuid = androidId != null && !androidId.isEmpty() ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)) : UUID.randomUUID();
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
