package valdator.desk4web.projecttime.editmasks.d4wprojecttimeexport.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the project time export: the period (dd.MM.yyyy) and the values the entries are filtered by (empty: all).
 */
public class D4wProjectTimeExportActionForm extends ActionForm
{
	private String fromDate = null;
	private String toDate = null;
	private String status = null;
	private String workClassification = null;
	private String workman = null;
	private String workmanCompany = null;
	private String customerName = null;
	private String payScale = null;
	private String workSkill = null;
	private String projectName = null;

	public String getFromDate()
	{
		return this.fromDate;
	}

	public void setFromDate(String fromDate)
	{
		this.fromDate = fromDate;
	}

	public String getToDate()
	{
		return this.toDate;
	}

	public void setToDate(String toDate)
	{
		this.toDate = toDate;
	}

	public String getStatus()
	{
		return this.status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getWorkClassification()
	{
		return this.workClassification;
	}

	public void setWorkClassification(String workClassification)
	{
		this.workClassification = workClassification;
	}

	public String getWorkman()
	{
		return this.workman;
	}

	public void setWorkman(String workman)
	{
		this.workman = workman;
	}

	public String getWorkmanCompany()
	{
		return this.workmanCompany;
	}

	public void setWorkmanCompany(String workmanCompany)
	{
		this.workmanCompany = workmanCompany;
	}

	public String getCustomerName()
	{
		return this.customerName;
	}

	public void setCustomerName(String customerName)
	{
		this.customerName = customerName;
	}

	public String getPayScale()
	{
		return this.payScale;
	}

	public void setPayScale(String payScale)
	{
		this.payScale = payScale;
	}

	public String getWorkSkill()
	{
		return this.workSkill;
	}

	public void setWorkSkill(String workSkill)
	{
		this.workSkill = workSkill;
	}

	public String getProjectName()
	{
		return this.projectName;
	}

	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}
}
