package valdator.desk4web.address.editmasks.d4waddressformletter.beans;

/**
 * What was done for one address of a form letter run (e-mail, fax, print, save; failed or duplicated), written to the log file.
 */
public class LogFileBean
{
	private int addressNumber = 0;
	private String addressName = null;
	private boolean EMail = false;
	private boolean EMailFailed = false;
	private boolean EMailDuplicated = false;
	private String EMailFrom = null;
	private String EMailTo = null;
	private String[] EMailCC = null;
	private String[] EMailBCC = null;
	private String EMailPriority = null;
	private String EMailSensitivity = null;
	private String EMailDispositionNotificationTo = null;
	private String[] EMailAttachments = null;
	private String EMailSubject = null;
	private String EMailBody = null;
	private boolean fax = false;
	private boolean faxFailed = false;
	private boolean faxDuplicated = false;
	private boolean print = false;
	private boolean printFailed = false;
	private boolean save = false;
	private boolean saveFailed = false;
	private Throwable exception = null;

	public int getAddressNumber()
	{
		return this.addressNumber;
	}

	public void setAddressNumber(int addressNumber)
	{
		this.addressNumber = addressNumber;
	}

	public String getAddressName()
	{
		return this.addressName;
	}

	public void setAddressName(String addressName)
	{
		this.addressName = addressName;
	}

	public boolean getEMail()
	{
		return this.EMail;
	}

	public void setEMail(boolean EMail)
	{
		this.EMail = EMail;
	}

	public boolean getEMailFailed()
	{
		return this.EMailFailed;
	}

	public void setEMailFailed(boolean EMailFailed)
	{
		this.EMailFailed = EMailFailed;
	}

	public boolean getEMailDuplicated()
	{
		return this.EMailDuplicated;
	}

	public void setEMailDuplicated(boolean EMailDuplicated)
	{
		this.EMailDuplicated = EMailDuplicated;
	}

	public String getEMailFrom()
	{
		return this.EMailFrom;
	}

	public void setEMailFrom(String EMailFrom)
	{
		this.EMailFrom = EMailFrom;
	}

	public String getEMailTo()
	{
		return this.EMailTo;
	}

	public void setEMailTo(String EMailTo)
	{
		this.EMailTo = EMailTo;
	}

	public String[] getEMailCC()
	{
		return this.EMailCC;
	}

	public void setEMailCC(String[] EMailCC)
	{
		this.EMailCC = EMailCC;
	}

	public String[] getEMailBCC()
	{
		return this.EMailBCC;
	}

	public void setEMailBCC(String[] EMailBCC)
	{
		this.EMailBCC = EMailBCC;
	}

	public String getEMailPriority()
	{
		return this.EMailPriority;
	}

	public void setEMailPriority(String EMailPriority)
	{
		this.EMailPriority = EMailPriority;
	}

	public String getEMailSensitivity()
	{
		return this.EMailSensitivity;
	}

	public void setEMailSensitivity(String EMailSensitivity)
	{
		this.EMailSensitivity = EMailSensitivity;
	}

	public String getEMailDispositionNotificationTo()
	{
		return this.EMailDispositionNotificationTo;
	}

	public void setEMailDispositionNotificationTo(String EMailDispositionNotificationTo)
	{
		this.EMailDispositionNotificationTo = EMailDispositionNotificationTo;
	}

	public String[] getEMailAttachments()
	{
		return this.EMailAttachments;
	}

	public void setEMailAttachments(String[] EMailAttachments)
	{
		this.EMailAttachments = EMailAttachments;
	}

	public String getEMailSubject()
	{
		return this.EMailSubject;
	}

	public void setEMailSubject(String EMailSubject)
	{
		this.EMailSubject = EMailSubject;
	}

	public String getEMailBody()
	{
		return this.EMailBody;
	}

	public void setEMailBody(String EMailBody)
	{
		this.EMailBody = EMailBody;
	}

	public boolean getFax()
	{
		return this.fax;
	}

	public void setFax(boolean fax)
	{
		this.fax = fax;
	}

	public boolean getFaxFailed()
	{
		return this.faxFailed;
	}

	public void setFaxFailed(boolean faxFailed)
	{
		this.faxFailed = faxFailed;
	}

	public boolean getFaxDuplicated()
	{
		return this.faxDuplicated;
	}

	public void setFaxDuplicated(boolean faxDuplicated)
	{
		this.faxDuplicated = faxDuplicated;
	}

	public boolean getPrint()
	{
		return this.print;
	}

	public void setPrint(boolean print)
	{
		this.print = print;
	}

	public boolean getPrintFailed()
	{
		return this.printFailed;
	}

	public void setPrintFailed(boolean printFailed)
	{
		this.printFailed = printFailed;
	}

	public boolean getSave()
	{
		return this.save;
	}

	public void setSave(boolean save)
	{
		this.save = save;
	}

	public boolean getSaveFailed()
	{
		return this.saveFailed;
	}

	public void setSaveFailed(boolean saveFailed)
	{
		this.saveFailed = saveFailed;
	}

	public Throwable getException()
	{
		return this.exception;
	}

	public void setException(Throwable exception)
	{
		this.exception = exception;
	}

	/**
	 * the sensitivity, under the name the log file is written with
	 */
	public String geteMailSensitivity()
	{
		return this.EMailSensitivity;
	}
}
