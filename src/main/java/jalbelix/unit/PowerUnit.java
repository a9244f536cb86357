package jalbelix.unit;

/**
 * Each wattTable entry is how many of that unit make one watt. It stays index-aligned with the
 * units array.
 */
public class PowerUnit extends BaseUnit {

	// Note : updates to this table should be accompanied by update to the table below

	private static final String[] units = {
		"watt (W)",
		"ft.lbf/s",
		"kgf.m/s",
		"horsepower (metric)",
		"horsepower (hp)",
	};

	// Note : updates to this table should be accompanied by update to the table above

	private static final double [] wattTable = {
		1.0,							// watt
		0.7375,							// ft.lbf/s
		0.10197,						// kgf.m/s
		0.0013596,						// horsepower (metric)
		0.001341,						// horsepower (hp)
	};

	// -----------------------------------------------------

	public String[] getAllUnits() {
		return units;
	}

	public String convertUnit(String value, int from, int to)throws UnitException {
		double inVal = getDoubleValue(value);
		// Going through watts, 1 hp is 1 * 1.0 / 0.001341 ≈ 745.7 W. An index outside both tables
		// throws ArrayIndexOutOfBoundsException.
		double outVal = (inVal * wattTable[to]) / wattTable[from];
		return String.valueOf(outVal);
	}

	// ----------------------------------------------------

	public String toString() {
		return "Power";	// for tree display
	}
}
