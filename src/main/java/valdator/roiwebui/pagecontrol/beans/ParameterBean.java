package valdator.roiwebui.pagecontrol.beans;

import java.util.Hashtable;

/**
 * The parameters of a configuration element (&lt;Parameters&gt;&lt;Parameter&gt;&lt;Name/&gt;&lt;Value/&gt;
 * &lt;/Parameter&gt;...&lt;/Parameters&gt;), by name.
 */
public class ParameterBean
{
	private Hashtable parameters = new Hashtable();

	/**
	 * The value of the parameter, null if it is not set.
	 */
	public Object getParameter(String name)
	{
		if (name == null)
			return null;
		return parameters.get(name);
	}

	public void setParameter(String name, Object value)
	{
		if (name != null && value != null)
			parameters.put(name, value);
	}

	public Hashtable getParameters()
	{
		return parameters;
	}

	public void setParameters(Hashtable parameters)
	{
		this.parameters = parameters;
	}
}
