/*
 * Checked exception that carries nothing but a message string.
 */
package valdator.roi.exception;

public class ContentReadException extends Exception {

	public ContentReadException(String message)
	{
		super(message);
	}
}
