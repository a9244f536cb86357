package valdator.roiwebui.pagecontrol.beans;

/**
 * One condition of a tab or entry: the class of the comparator
 * (valdator.roiwebui.conditionhandler.ComparatorInterface) that checks it and the parameters it
 * reads (ConditionType, Attribute, ...).
 */
public class ConditionBean
{
	private String conditionHandler = null;
	private ParameterBean parameterBean = null;

	public String getConditionHandler()
	{
		return conditionHandler;
	}

	public void setConditionHandler(String conditionHandler)
	{
		this.conditionHandler = conditionHandler;
	}

	public ParameterBean getParameterBean()
	{
		return parameterBean;
	}

	public void setParameterBean(ParameterBean parameterBean)
	{
		this.parameterBean = parameterBean;
	}
}
