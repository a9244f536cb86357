package jalbelix.unit;

/**
 * Each kgTable entry is how many of that unit make one kilogram. It stays index-aligned with the
 * units array.
 */
public class WeightUnit extends BaseUnit {

	// Note : updates to this table should be accompanied by update to the table below
	private static final String[] units = {
		"ounce",
		"pound",
		"gram",
		"kilogram",
	};

	// Note : updates to this table should be accompanied by update to the table above
	private static final double [] kgTable = {
		35.27396194958041,				// ounce
		2.2046226218487757,				// pound
		1000.0,							// gram
		1.0,							// kilogram
	};

	// -----------------------------------------------------

	public String[] getAllUnits() {
		return units;
	}

	public String convertUnit(String value, int from, int to)throws UnitException {
		double inVal = getDoubleValue(value);
		// Going through kilograms, 1 pound is 1 * 35.27396 / 2.20462 ≈ 16 ounces. An index outside
		// both tables throws ArrayIndexOutOfBoundsException.
		double outVal = (inVal * kgTable[to]) / kgTable[from];
		return String.valueOf(outVal);
	}

	// ----------------------------------------------------

	public String toString() {
		return "Weight";	// for tree display
	}
}
