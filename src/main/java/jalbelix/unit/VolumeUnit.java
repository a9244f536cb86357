package jalbelix.unit;

/**
 * Each m3Table entry is how many of that unit make one cubic meter. It stays index-aligned with
 * the units array.
 */
public class VolumeUnit extends BaseUnit {

	// Note : updates to this table should be accompanied by update to the table below

	private static final String[] units = {
		"cubic inches",
		"cubic feet",
		"cubic yards",
		"fluid ounces (US)",
		"pints (US)",
		"quarts (US)",
		"gallons (US)",
		"gallons (UK)",
		"cubic cm",
		"liters",
		"cubic meters",
	};

	// Note : updates to this table should be accompanied by update to the table above

	private static final double [] m3Table = {
		61023.74409473229,				// cubic inches
		35.314666721488585,				// cubic feet
		1.3079506193143922,				// cubic yards
		33814.022701843,				// fluid ounces (US)
		2113.3764188651876,				// pints (US)
		1056.6882094325938,				// quarts (US)
		264.17205235814845,				// gallons (US)
		219.96924829908778,				// gallons (UK)
		1000000.0,						// cubic cm
		1000.0,							// liters
		1.0,							// cubic meters
	};

	// -----------------------------------------------------

	public String[] getAllUnits() {
		return units;
	}

	public String convertUnit(String value, int from, int to)throws UnitException {
		double inVal = getDoubleValue(value);
		// Going through cubic meters, 1 gallon (US) is 1 * 1000 / 264.172 ≈ 3.785 liters.
		double outVal = (inVal * m3Table[to]) / m3Table[from];
		return String.valueOf(outVal);
	}

	// ----------------------------------------------------

	public String toString() {
		return "Volume";	// for tree display
	}
}
