/*
 * Declares the contract for a unit category, which is a list of unit names plus conversion by
 * index, and parses input text into a double for the subclasses.
 */
package jalbelix.unit;

abstract public class BaseUnit {
	abstract public String[] getAllUnits();
	abstract public String convertUnit(String value, int fromUnit, int toUnit)throws UnitException;

	// --------------------------------------------------------

	public static double getDoubleValue(String input)throws UnitException {
		if (input == null)
			throw new UnitException("Input cannot be null");

		// Trimming first makes whitespace-only input fail as not found.
		input = input.trim();
		if (input.equals(""))
			throw new UnitException("Input not found");

		try {
			return Double.parseDouble(input);
		}
		catch (NumberFormatException ex) {
			throw new UnitException(input + " : not a valid input");
		}
	}
}
