package jalbelix.unit;

public class PressureUnit extends BaseUnit {

	// Note : updates to this table should be accompanied by update to the table below

	private static final String[] units = {
		"atm (kgf/cm\u00B2)",		// 0 = atm (metric)
		"atm (std)",				// 1 = atm (std)
		"bar",						// 2 = bar
		"cm Hg (0\u00B0C)", 		// 3 = cm Hg (0 degree C)
		"cm water (4\u00B0C)", 		// 4 = cm water (4 degree C)
		"dyne/cm\u00B2", 			// 5 = dyne per cm square
		"ft water (39.2\u00B0F)",	// 6 = foot of water (39.2 Farenheit)
		"gf/cm\u00B2", 				// 7 = gram force per cm square
		"in Hg (32\u00B0F)",	 	// 8 = inch of mercury (32 Farenheit)
		"in Hg (60\u00B0F)",	 	// 9 = inch of mercury (60 Farenheit)
		"in water (39.2\u00B0F)",	// 10 = inch of water (39.2 Farenheit)
		"in water (60\u00B0F)",		// 11 = inch of water (60 Farenheit)
		"kgf/cm\u00B2",				// 12 = kgf per cm square
		"kgf/m\u00B2",				// 13 = kgf per m square
		"kgf/mm\u00B2",				// 14 = kgf per mm square
		"kPa",						// 15 = kPa
		"kip/in\u00B2", 			// 16 = kip/in\u00B2
		"ksi",						// 17 = ksi
		"micron (\u00B5)", 			// 18 
		"mbar", 					// 19
		"mm Hg (0\u00B0C)",			// 20
		"Pascal (Pa)",				// 21
		"poundal/ft\u00B2",	 		// 22 = poundal per foot square
		"lbf/ft\u00B2", 			// 23 = pounds per foot square
		"lbf/in\u00B2", 			// 24 = pounds per inch square
		"psi",						// 25 = psi
		"torr (mm Hg 0\u00B0C)",	// 26 = torr
	};

	// Note : updates to this table should be accompanied by update to the above table

	private static final double [] pascalTable = {
		0.000010197162,				// 0.				
		0.0000098692327,			// 1.				
		0.00001,					// 2.				
		0.00075006376,				// 3.				
		0.010197443,				// 4.				
		10,							// 5.				
		0.00033456229,				// 6.				
		0.010197162,				// 7.				
		0.00029530059,				// 8.				
		0.00029613397,				// 9.				
		0.0040147421,				// 10.				
		0.0040186465,				// 11.				
		0.000010197162,				// 12.				
		0.10197162,					// 13.				
		0.00000010197162,			// 14.				
		0.001,						// 15.				
		0.00000014503774,			// 16.				
		0.00000014503774,			// 17.				
		7.5006376,					// 18.				
		0.01,						// 19.				
		0.0075006376,				// 20.				
		1,							// 21.				
		0.67196895,					// 22.				
		0.0208854,					// 23.				
		0.0001450377,				// 24.				
		0.0001450377,				// 25.				
		0.0075006,					// 26.				
	};

	// -----------------------------------------------------

	public String[] getAllUnits() {
		// This returns the static array itself, so changing an element changes it for every later
		// caller.
		return units;
	}

	public String convertUnit(String value, int from, int to)throws UnitException {
		double inVal = getDoubleValue(value);
		// Going through pascals, 1 atm (std) is 1 * 0.0001450377 / 0.0000098692327 ≈ 14.696 psi.
		// Pairs that share a factor, such as 0 and 12, 16 and 17, or 24 and 25, return the input
		// unchanged. An index outside both tables throws ArrayIndexOutOfBoundsException.
		double outVal = (inVal * pascalTable[to]) / pascalTable[from];
		return String.valueOf(outVal);
	}

	// ----------------------------------------------------

	public String toString() {
		return "Pressure";	// for tree display
	}
}
