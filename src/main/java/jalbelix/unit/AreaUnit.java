package jalbelix.unit;

/**
 * Each m2Table entry is how many of that unit make one square meter. Its positions must match the
 * units array, because one index selects from both.
 */
public class AreaUnit extends BaseUnit {

	// Note : updates to this table should be accompanied by update to the table below

	private static final String[] units = {
		"square inches",
		"square feet",
		"square yards",
		"square miles",
		"acres",
		"square cm",
		"square meters",
		"square km",
		"hectares",
	};
	// Note : updates to this table should be accompanied by update to the table above

	private static final double [] m2Table = {
		1550.0031000062002,				// square inches
		10.763910416709722,				// square feet
		1.1959900463010802,				// square yards
		3.8610215854781257e-07,			// square miles
		0.0002471053814671653,			// acres
		10000.0,						// square cm
		1.0,							// square meters
		0.000001,						// square km
		0.0001,							// hectares
	};

	// -----------------------------------------------------

	public String[] getAllUnits() {
		return units;
	}

	public String convertUnit(String value, int from, int to)throws UnitException {
		double inVal = getDoubleValue(value);
		// Dividing by the from factor gives square meters, and multiplying by the to factor gives
		// the target. For example, 1 square foot is 1 * 1550.0031 / 10.7639 ≈ 144 square inches.
		double outVal = (inVal * m2Table[to]) / m2Table[from];
		return String.valueOf(outVal);
	}

	// ----------------------------------------------------

	public String toString() {
		return "Area";	// for tree display
	}
}
