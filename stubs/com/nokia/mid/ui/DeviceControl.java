package com.nokia.mid.ui;

/**
 * Stand-in for Nokia's DeviceControl, which no registry serves. There is no vibrator here, so
 * there is nothing to stop.
 */
public class DeviceControl {
	public static void stopVibra() {
	}
}
