/*
 * Unpacks five alarm flags from an integer bitmask and writes them back into one. Bits 0x01, 0x02,
 * 0x08, 0x10 and 0x80 map to fence, GPS disconnected, low main battery, low internal battery and
 * system test. Any other bits are ignored when reading and passed through unchanged by
 * applyToMask.
 */
package com.zalsavo.link.model.pb1;

/**
 * Model of ACP alarm mask
 */
public class AcpAlarmMask {
	public boolean fence;
	public boolean gpsDisconnected;
	public boolean lowMainBattery;
	public boolean lowInternalBattery;
	public boolean systemTest;
	
	public AcpAlarmMask(int mask) {
		// Example: mask 0x19 sets fence, lowMainBattery and lowInternalBattery and leaves the rest
		// false.
		fence = (mask&0x01) != 0;
		gpsDisconnected = (mask&0x02) != 0;
		lowMainBattery = (mask&0x08) != 0;
		lowInternalBattery = (mask&0x10) != 0;
		systemTest = (mask&0x80) != 0;
	}
	
	public AcpAlarmMask(boolean fence, boolean gpsDisconnected, boolean lowMainBattery,
			boolean lowInternalBattery, boolean systemTest) {
		this.fence = fence;
		this.gpsDisconnected = gpsDisconnected;
		this.lowMainBattery = lowMainBattery;
		this.lowInternalBattery = lowInternalBattery;
		this.systemTest = systemTest;
	}
	
	public int applyToMask(int mask) {
		// 0x9b is the union 0x01|0x02|0x08|0x10|0x80, so only the five flag bits are cleared.
		// Example: mask 0x24 with only fence set returns 0x25, because bits 0x04 and 0x20 pass
		// through.
		mask &= ~0x9b; // reset bits
		mask |= isFence() ? 0x01 : 0x00;
		mask |= isGpsDisconnected() ? 0x02 : 0x00;
		mask |= isLowMainBattery() ? 0x08 : 0x00;
		mask |= isLowInternalBattery() ? 0x10 : 0x00;
		mask |= isSystemTest() ? 0x80 : 0x00;
		
		return mask;
	}
	
	@Override
	public boolean equals(Object o) {
		// instanceof rejects null, so equals(null) is false. Equality looks only at the five
		// flags.
		if (!(o instanceof AcpAlarmMask)) {
			return false;
		} else {
			AcpAlarmMask sec = (AcpAlarmMask)o;
			return sec.isFence() == this.isFence() &&
					sec.isGpsDisconnected() == this.isGpsDisconnected() &&
					sec.isLowMainBattery() == this.isLowMainBattery() &&
					sec.isLowInternalBattery() == this.isLowInternalBattery() &&
					sec.isSystemTest() == this.isSystemTest();
		}
	}
	
	public boolean isFence() {
		return fence;
	}

	public boolean isGpsDisconnected() {
		return gpsDisconnected;
	}

	public boolean isLowInternalBattery() {
		return lowInternalBattery;
	}

	public boolean isLowMainBattery() {
		return lowMainBattery;
	}

	public boolean isSystemTest() {
		return systemTest;
	}
	
	public void setFence(boolean fence) {
		this.fence = fence;
	}
	
	public void setGpsDisconnected(boolean gpsDisconnected) {
		this.gpsDisconnected = gpsDisconnected;
	}
	
	public void setLowInternalBattery(boolean lowInternalBattery) {
		this.lowInternalBattery = lowInternalBattery;
	}
	
	public void setLowMainBattery(boolean lowMainBattery) {
		this.lowMainBattery = lowMainBattery;
	}
	
	public void setSystemTest(boolean systemTest) {
		this.systemTest = systemTest;
	}
	
	@Override
	public String toString() {
		return "AcpAlarmMask{" +
				"fence=" + fence +
				", gpsDisconnected=" + gpsDisconnected +
				", lowMainBattery=" + lowMainBattery +
				", lowInternalBattery=" + lowInternalBattery +
				", systemTest=" + systemTest +
				'}';
	}
}
