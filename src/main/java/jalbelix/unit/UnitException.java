package jalbelix.unit;

/**
 * Raised for an input value that cannot be converted; its message is shown to the user.
 */
public class UnitException extends Exception {

	public UnitException(String msg) {
		super(msg);
	}
}
