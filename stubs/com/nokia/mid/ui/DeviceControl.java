package com.nokia.mid.ui;

// Stand-in for the Nokia UI API's DeviceControl (the phone's backlight), which MicroEmulator does not
// have. Only setLights(int,int), the call the game makes; it records the last call and prints a line.
public class DeviceControl {
	public static int lastLight = -1;
	public static int lastLevel = -1;

	public static void setLights(int num, int level) {
		lastLight = num;
		lastLevel = level;
		System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
	}
}
