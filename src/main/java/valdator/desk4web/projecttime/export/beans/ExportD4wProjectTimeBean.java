package valdator.desk4web.projecttime.export.beans;

import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;

import java.util.Date;

/**
 * One row of the project time export and report: the values of an entry (fillBean), its status as
 * the text of the status option list; or, for the end of a block, the sums of the block's hours of
 * work, travel times and travel ranges (isSummary).
 */
public class ExportD4wProjectTimeBean
{
	public static final String STATUS_OPTIONLIST = "MAIN_MODULE_MANAGEMENT/desk4web/projecttime/control/StatusOptionList";

	private SessionController sessionController = null;

	private boolean isSummary = false;
	private Date workDate = null;
	private String projectName = null;
	private String status = null;
	private String workClassification = null;
	private String workman = null;
	private String activityType = null;
	private String description = null;
	private double hoursOfWork = 0;
	private double travelTime = 0;
	private double travelRange = 0;
	private double hoursOfWorkSumm = 0;
	private double travelTimeSumm = 0;
	private double travelRangeSumm = 0;

	public ExportD4wProjectTimeBean(SessionController sessionController)
	{
		this.sessionController = sessionController;
	}

	/**
	 * takes the values of the entry; the status (the entry's flags) as the text of the status
	 * option list
	 */
	public void fillBean(D4wProjectTimeClientBean projectTime) throws Exception
	{
		workDate = projectTime.getWorkDate();
		projectName = projectTime.getProjectName();
		workClassification = projectTime.getWorkClassification();
		workman = projectTime.getWorkman();
		activityType = projectTime.getActivityType();
		description = projectTime.getDescription();
		hoursOfWork = projectTime.getHoursOfWork();
		travelTime = projectTime.getTravelTime();
		travelRange = projectTime.getTravelRange();
		OptionListHelper optionListHelper = new OptionListHelper(sessionController);
		optionListHelper.setOptionListName(STATUS_OPTIONLIST);
		status = optionListHelper.getTextByValue("" + projectTime.getFlags());
	}

	public boolean getIsSummary()
	{
		return isSummary;
	}

	public void setIsSummary(boolean isSummary)
	{
		this.isSummary = isSummary;
	}

	public Date getWorkDate()
	{
		return workDate;
	}

	public String getProjectName()
	{
		return projectName;
	}

	public String getStatus()
	{
		return status;
	}

	public String getWorkClassification()
	{
		return workClassification;
	}

	public String getWorkman()
	{
		return workman;
	}

	public String getActivityType()
	{
		return activityType;
	}

	public String getDescription()
	{
		return description;
	}

	public double getHoursOfWork()
	{
		return hoursOfWork;
	}

	public double getTravelTime()
	{
		return travelTime;
	}

	public double getTravelRange()
	{
		return travelRange;
	}

	public double getHoursOfWorkSumm()
	{
		return hoursOfWorkSumm;
	}

	public void setHoursOfWorkSumm(double hoursOfWorkSumm)
	{
		this.hoursOfWorkSumm = hoursOfWorkSumm;
	}

	public double getTravelTimeSumm()
	{
		return travelTimeSumm;
	}

	public void setTravelTimeSumm(double travelTimeSumm)
	{
		this.travelTimeSumm = travelTimeSumm;
	}

	public double getTravelRangeSumm()
	{
		return travelRangeSumm;
	}

	public void setTravelRangeSumm(double travelRangeSumm)
	{
		this.travelRangeSumm = travelRangeSumm;
	}
}
