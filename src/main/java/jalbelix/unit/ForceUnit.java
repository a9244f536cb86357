package jalbelix.unit;

/**
 * Each nTable entry is how many of that unit make one newton. It stays index-aligned with the
 * units array.
 */
public class ForceUnit extends BaseUnit {

	// Note : updates to this table should be accompanied by update to the table below

	private static final String[] units = {
		"dynes",
		"joules/cm",
		"newton",
		"ounce force (ozf)",
		"poundals",
		"pounds (lbf)",
	};
	// Note : updates to this table should be accompanied by update to the table above

	private static final double [] nTable = {
		100000.0,						// dynes
		0.01,							// joules/cm
		1.0,							// newton
		3.596942,						// ounce force
		7.230658,						// poundals
		0.22482,						// pounds
	};

	// -----------------------------------------------------

	public String[] getAllUnits() {
		return units;
	}

	public String convertUnit(String value, int from, int to)throws UnitException {
		double inVal = getDoubleValue(value);
		// Going through newtons, 1 lbf is 1 * 1.0 / 0.22482 ≈ 4.448 N. An index outside both
		// tables throws ArrayIndexOutOfBoundsException.
		double outVal = (inVal * nTable[to]) / nTable[from];
		return String.valueOf(outVal);
	}

	// ----------------------------------------------------

	public String toString() {
		return "Force";	// for tree display
	}
}
