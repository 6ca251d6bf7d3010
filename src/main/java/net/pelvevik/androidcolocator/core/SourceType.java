/*
 * Numeric codes for data sources, with fromValue mapping a code back to its constant.
 */
package net.pelvevik.androidcolocator.core;

public enum SourceType {

    LOCATION(1),
    BLUETOOTH(2),
    WIFI(4),
    CLIENT(5),
    CAPABILITY(7),
    IBEACON(8),
    MARKER(9),
    ALIAS(10),
    UNKNOWN(-1);
	
	public final int value;
	private SourceType(int value) { this.value = value; }

	public static SourceType fromValue(int source) {
		switch(source) {
			case 1: return SourceType.LOCATION;
			case 2: return SourceType.BLUETOOTH;
			case 4: return SourceType.WIFI;
			case 5: return SourceType.CLIENT;
			case 7: return SourceType.CAPABILITY;
			case 8: return SourceType.IBEACON;
			case 9: return SourceType.MARKER;
			case 10: return SourceType.ALIAS;
		}
		// Any code without a case, such as 0, 3 or 6, maps to UNKNOWN instead of failing;
		// UNKNOWN's own -1 also ends here.
		return SourceType.UNKNOWN;
	}
};
