package valdator.roiwebui.pagecontrol.beans;

import java.util.Hashtable;

/**
 * A ParameterController entry: the action (ActionController name) a parameter identifier runs,
 * with its parameters and transient parameters; custom entries are made from a user's menu entry
 * objects (PortalMenuHelper).
 */
public class ParameterControlBean
{
	private String identifier = null;
	private String action = null;
	private String parameterAccessIdentifier = null;
	private Hashtable parameters = new Hashtable();
	private Hashtable transParameters = new Hashtable();
	private boolean isCustom = false;

	public String getIdentifier()
	{
		return identifier;
	}

	public void setIdentifier(String identifier)
	{
		this.identifier = identifier;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getParameterAccessIdentifier()
	{
		return parameterAccessIdentifier;
	}

	public void setParameterAccessIdentifier(String parameterAccessIdentifier)
	{
		this.parameterAccessIdentifier = parameterAccessIdentifier;
	}

	public Hashtable getParameters()
	{
		return parameters;
	}

	public void setParameters(Hashtable parameters)
	{
		this.parameters = parameters;
	}

	public Hashtable getTransParameters()
	{
		return transParameters;
	}

	public void setTransParameters(Hashtable transParameters)
	{
		this.transParameters = transParameters;
	}

	public boolean getIsCustom()
	{
		return isCustom;
	}

	public void setIsCustom(boolean isCustom)
	{
		this.isCustom = isCustom;
	}
}
