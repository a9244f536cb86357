/*
 * Checked exception for index engine failures, carrying a message and cause.
 */
package valdator.searchengine.common;

public class IndexEngineException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public IndexEngineException(String msg, Exception ex)
	{
		super(msg,ex);
	}
}
