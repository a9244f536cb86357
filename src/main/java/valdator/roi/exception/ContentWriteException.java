/*
 * Checked exception that carries only a message string.
 */
package valdator.roi.exception;

public class ContentWriteException extends Exception {

	public ContentWriteException(String message)
	{
	super(message);
	}

}
