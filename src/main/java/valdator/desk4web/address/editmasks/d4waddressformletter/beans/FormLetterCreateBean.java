package valdator.desk4web.address.editmasks.d4waddressformletter.beans;

import valdator.desk4web.address.editmasks.d4waddressformletter.common.FormLetterHelper;
import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;

import java.util.ArrayList;

/**
 * A form letter run, kept in the session while its addresses are done one by one: the addresses, the template, the folders, the texts of e-mail and fax, the printer, the label lists and the log file.
 */
public class FormLetterCreateBean
{
	private boolean test = false;
	private FormLetterHelper formLetterHelper = null;
	private ArrayList itemList = null;
	private FolderObjectClientBean docFolder = null;
	private FolderObjectClientBean actDocFolder = null;
	private FolderObjectClientBean tmpFolder = null;
	private FileObjectClientBean logFile = null;
	private FileObjectClientBean template = null;
	private String templateExt = null;
	private String EMailSender = null;
	private String EMailSubject = null;
	private String EMailText = null;
	private String EMailAttaName = null;
	private Long EMailTemplateId = null;
	private String faxSender = null;
	private String faxSubject = null;
	private String faxText = null;
	private String printerName = null;
	private boolean labelsPrint = false;
	private ArrayList labelsPrintItemList = null;
	private boolean labelsSave = false;
	private ArrayList labelsSaveItemList = null;
	private boolean hasErrorOccurred = false;

	public boolean getTest()
	{
		return this.test;
	}

	public void setTest(boolean test)
	{
		this.test = test;
	}

	public FormLetterHelper getFormLetterHelper()
	{
		return this.formLetterHelper;
	}

	public void setFormLetterHelper(FormLetterHelper formLetterHelper)
	{
		this.formLetterHelper = formLetterHelper;
	}

	public ArrayList getItemList()
	{
		return this.itemList;
	}

	public void setItemList(ArrayList itemList)
	{
		this.itemList = itemList;
	}

	public FolderObjectClientBean getDocFolder()
	{
		return this.docFolder;
	}

	public void setDocFolder(FolderObjectClientBean docFolder)
	{
		this.docFolder = docFolder;
	}

	public FolderObjectClientBean getActDocFolder()
	{
		return this.actDocFolder;
	}

	public void setActDocFolder(FolderObjectClientBean actDocFolder)
	{
		this.actDocFolder = actDocFolder;
	}

	public FolderObjectClientBean getTmpFolder()
	{
		return this.tmpFolder;
	}

	public void setTmpFolder(FolderObjectClientBean tmpFolder)
	{
		this.tmpFolder = tmpFolder;
	}

	public FileObjectClientBean getLogFile()
	{
		return this.logFile;
	}

	public void setLogFile(FileObjectClientBean logFile)
	{
		this.logFile = logFile;
	}

	public FileObjectClientBean getTemplate()
	{
		return this.template;
	}

	public void setTemplate(FileObjectClientBean template)
	{
		this.template = template;
	}

	public String getTemplateExt()
	{
		return this.templateExt;
	}

	public void setTemplateExt(String templateExt)
	{
		this.templateExt = templateExt;
	}

	public String getEMailSender()
	{
		return this.EMailSender;
	}

	public void setEMailSender(String EMailSender)
	{
		this.EMailSender = EMailSender;
	}

	public String getEMailSubject()
	{
		return this.EMailSubject;
	}

	public void setEMailSubject(String EMailSubject)
	{
		this.EMailSubject = EMailSubject;
	}

	public String getEMailText()
	{
		return this.EMailText;
	}

	public void setEMailText(String EMailText)
	{
		this.EMailText = EMailText;
	}

	public String getEMailAttaName()
	{
		return this.EMailAttaName;
	}

	public void setEMailAttaName(String EMailAttaName)
	{
		this.EMailAttaName = EMailAttaName;
	}

	public Long getEMailTemplateId()
	{
		return this.EMailTemplateId;
	}

	public void setEMailTemplateId(Long EMailTemplateId)
	{
		this.EMailTemplateId = EMailTemplateId;
	}

	public String getFaxSender()
	{
		return this.faxSender;
	}

	public void setFaxSender(String faxSender)
	{
		this.faxSender = faxSender;
	}

	public String getFaxSubject()
	{
		return this.faxSubject;
	}

	public void setFaxSubject(String faxSubject)
	{
		this.faxSubject = faxSubject;
	}

	public String getFaxText()
	{
		return this.faxText;
	}

	public void setFaxText(String faxText)
	{
		this.faxText = faxText;
	}

	public String getPrinterName()
	{
		return this.printerName;
	}

	public void setPrinterName(String printerName)
	{
		this.printerName = printerName;
	}

	public boolean getLabelsPrint()
	{
		return this.labelsPrint;
	}

	public void setLabelsPrint(boolean labelsPrint)
	{
		this.labelsPrint = labelsPrint;
	}

	public ArrayList getLabelsPrintItemList()
	{
		return this.labelsPrintItemList;
	}

	public void setLabelsPrintItemList(ArrayList labelsPrintItemList)
	{
		this.labelsPrintItemList = labelsPrintItemList;
	}

	public boolean getLabelsSave()
	{
		return this.labelsSave;
	}

	public void setLabelsSave(boolean labelsSave)
	{
		this.labelsSave = labelsSave;
	}

	public ArrayList getLabelsSaveItemList()
	{
		return this.labelsSaveItemList;
	}

	public void setLabelsSaveItemList(ArrayList labelsSaveItemList)
	{
		this.labelsSaveItemList = labelsSaveItemList;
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
