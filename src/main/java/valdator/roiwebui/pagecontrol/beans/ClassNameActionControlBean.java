package valdator.roiwebui.pagecontrol.beans;

import java.util.Hashtable;

/**
 * A ClassNameActionController entry: what an action (e.g. "open") does for objects of a class:
 * open a URL in a tab, or run a ParameterController entry.
 */
public class ClassNameActionControlBean
{
	private String className = null;
	private String action = null;
	private String url = null;
	private String parameterIdentifier = null;
	private Hashtable parameters = new Hashtable();
	private Hashtable transParameters = new Hashtable();

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getParameterIdentifier()
	{
		return parameterIdentifier;
	}

	public void setParameterIdentifier(String parameterIdentifier)
	{
		this.parameterIdentifier = parameterIdentifier;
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
}
