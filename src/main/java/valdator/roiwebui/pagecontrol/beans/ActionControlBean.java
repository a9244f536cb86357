package valdator.roiwebui.pagecontrol.beans;

/**
 * An ActionController entry: the name of an action (as a ParameterController entry names it) and
 * the controller class (valdator.roiwebui.pagecontrol.controller.ControllerInterface) that runs it.
 */
public class ActionControlBean
{
	private String name = null;
	private String controller = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getController()
	{
		return controller;
	}

	public void setController(String controller)
	{
		this.controller = controller;
	}

	/**
	 * A new instance of the controller class for each call: a controller keeps the form it makes
	 * for the request it runs.
	 */
	public Object getControllerInstance() throws Exception
	{
		return Class.forName(controller).newInstance();
	}
}
