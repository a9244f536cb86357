package jalbelix.unit;

/**
 * Each jouleTable entry is how many of that unit make one joule. It stays index-aligned with the
 * units array.
 */
public class EnergyUnit extends BaseUnit {

	// Note : updates to this table should be accompanied by update to the table below

	private static final String[] units = {
		"joule (J)",
		"electronvolt (eV)",
		"erg",
		"ft.lbf",
		"calorie (cal)",
		"kgf.m",
		"British Thermal Unit (Btu)",
		"watt hour (W.h)",
		"kilowatt hour (kW.h)",
		"therm",
	};

	// Note : updates to this table should be accompanied by update to the table above

	private static final double [] jouleTable = {
		1.0,							// joule
		6241509074460763000.0,			// electronvolt
		10000000.0,						// erg
		0.73756,						// ft.lbf
		0.23885,						// calorie
		0.10197,						// kgf.m
		0.0009478,						// Btu
		0.00027778,						// W.h
		0.00000027778,					// kW.h
		0.0000000094781,				// therm
	};

	// -----------------------------------------------------

	public String[] getAllUnits() {
		return units;
	}

	public String convertUnit(String value, int from, int to)throws UnitException {
		double inVal = getDoubleValue(value);
		// Going through joules, 1 kW.h is 1 * 1.0 / 0.00000027778 ≈ 3,600,000 J. An index outside
		// both tables throws ArrayIndexOutOfBoundsException.
		double outVal = (inVal * jouleTable[to]) / jouleTable[from];
		return String.valueOf(outVal);
	}

	public String toString() {
		return "Energy";	// for tree display
	}
}
