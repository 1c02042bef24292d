/*
 * Enumerates alarm-zone arm settings, each tied to a lowercase wire string that toString returns
 * and that fromString matches without regard to case. Null or unmatched text yields UNKNOWN.
 */
package com.dortedex.avhs.data;

public enum ArmSetting {

	SCHEDULE("schedule"),
	ARMED("armed"),
	DISARMED("disarmed"),
	UNKNOWN("unknown");

	private final String setting;

	ArmSetting(String setting) {
		this.setting = setting;
	}

	public static ArmSetting fromString(String arm_setting) {
		if (arm_setting == null) {
			return UNKNOWN;
		}
		for (ArmSetting as : ArmSetting.values()) {
			if (arm_setting.equalsIgnoreCase(as.setting)) {
				return as;
			}
		}
		return UNKNOWN;
	}

	@Override
	public String toString() {
		return this.setting;
	}

}
