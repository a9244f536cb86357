package valdator.desk4web.address.editmasks.d4waddressformletter.beans;

/**
 * The end of a form letter run: the log file written and whether an error occurred.
 */
public class FormLetterFinishedBean
{
	private Long logFileId = null;
	private boolean hasErrorOccurred = false;

	public Long getLogFileId()
	{
		return this.logFileId;
	}

	public void setLogFileId(Long logFileId)
	{
		this.logFileId = logFileId;
	}

	public boolean getHasErrorOccurred()
	{
		return this.hasErrorOccurred;
	}

	public void setHasErrorOccurred(boolean hasErrorOccurred)
	{
		this.hasErrorOccurred = hasErrorOccurred;
	}
}
