package jalbelix.unit;

/**
 * Each meterTable entry is how many of that unit make one meter. It stays index-aligned with the
 * units array.
 */
public class DistanceUnit extends BaseUnit {

	// Note : updates to this table should be accompanied by update to the table below

	private static final String[] units = {
		"inch",
		"foot",
		"yard",
		"mile",
		"millimeter",
		"centimeter",
		"meter",
		"kilometer",
	};

	// Note : updates to this table should be accompanied by update to the table above

	private static final double [] meterTable = {
		39.37007874015748,				// inch
		3.280839895013123,				// foot
		1.0936132983377078,				// yard
		0.0006213711922373339,			// mile
		1000.0,							// millimeter
		100.0,							// centimeter
		1.0,							// meter
		0.001,							// kilometer
	};

	// -----------------------------------------------------

	public String[] getAllUnits() {
		return units;
	}

	public String convertUnit(String value, int from, int to)throws UnitException {
		double inVal = getDoubleValue(value);
		// Going through meters, 1 mile is 1 * 3.28084 / 0.00062137 ≈ 5280 feet. An index outside
		// both tables throws ArrayIndexOutOfBoundsException, not UnitException.
		double outVal = (inVal * meterTable[to]) / meterTable[from];
		return String.valueOf(outVal);
	}

	// ----------------------------------------------------

	public String toString() {
		return "Distance";	// for tree display
	}
}
