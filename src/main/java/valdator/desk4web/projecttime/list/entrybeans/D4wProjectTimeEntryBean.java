package valdator.desk4web.projecttime.list.entrybeans;

import valdator.roiwebui.list.entrybeans.DefaultEntryBean;

import java.util.Date;

/**
 * A row of a project time entry: its status text and the values of the entry.
 */
public class D4wProjectTimeEntryBean extends DefaultEntryBean
{
	private String status = null;
	private double hoursOfWork = 0;
	private Date workDate = null;
	private String workClassification = null;
	private String workman = null;
	private String workmanCompany = null;
	private String customerName = null;
	private String activityType = null;
	private String payScale = null;
	private String workSkill = null;
	private double travelTime = 0;
	private double travelRange = 0;

	public D4wProjectTimeEntryBean(Object object)
	{
		super(object);
	}

	public String getStatus()
	{
		return this.status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public double getHoursOfWork()
	{
		return this.hoursOfWork;
	}

	public void setHoursOfWork(double hoursOfWork)
	{
		this.hoursOfWork = hoursOfWork;
	}

	public Date getWorkDate()
	{
		return this.workDate;
	}

	public void setWorkDate(Date workDate)
	{
		this.workDate = workDate;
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

	public String getActivityType()
	{
		return this.activityType;
	}

	public void setActivityType(String activityType)
	{
		this.activityType = activityType;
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

	public double getTravelTime()
	{
		return this.travelTime;
	}

	public void setTravelTime(double travelTime)
	{
		this.travelTime = travelTime;
	}

	public double getTravelRange()
	{
		return this.travelRange;
	}

	public void setTravelRange(double travelRange)
	{
		this.travelRange = travelRange;
	}
}
