/*
 * Converts temperatures between Fahrenheit, Celsius and Kelvin using offsets and scaling rather
 * than a factor table.
 */
package jalbelix.unit;

public class TemperatureUnit extends BaseUnit {

	private static final String[] units = {
		"\u00B0 Fahrenheit",
		"\u00B0 Celsius",
		"Kelvin",
	};
	private static final int FAHRENHEIT = 0;
	private static final int CELSIUS = 1;
	private static final int KELVIN = 2;

	// -----------------------------------------------------

	public String[] getAllUnits() {
		return units;
	}

	public String convertUnit(String value, int from, int to)throws UnitException {
		double val = getDoubleValue(value);
		// Normalizes to Celsius first, then converts out. For example, 212 F becomes (212-32)/1.8
		// = 100 C, which is 373.15 as Kelvin. Celsius and any other index pass through unchanged.
		switch(from) {
			case FAHRENHEIT:
				val = (val - 32.0) / 1.8;
				break;
				
			case KELVIN:
				val -= 273.15;
				break;

			default:
				break;
		}

		switch(to) {
			case FAHRENHEIT:
				val = val * 1.8 + 32.0;
				break;
				
			case KELVIN:
				val += 273.15;
				break;

			default:
				break;
		}

		return String.valueOf(val);
	}

	// ----------------------------------------------------

	public String toString() {
		return "Temperature";	// for tree display
	}
}
