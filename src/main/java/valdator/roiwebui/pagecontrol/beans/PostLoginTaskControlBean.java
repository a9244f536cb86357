package valdator.roiwebui.pagecontrol.beans;

/**
 * A PostLoginTasksController entry: a task (valdator.roiwebui.postlogintasks.PostLoginTask) run
 * after each login.
 */
public class PostLoginTaskControlBean
{
	private String name = null;
	private String taskClass = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTaskClass()
	{
		return taskClass;
	}

	public void setTaskClass(String taskClass)
	{
		this.taskClass = taskClass;
	}

	/**
	 * A new instance of the task class.
	 */
	public Object getTaskInstance() throws Exception
	{
		return Class.forName(taskClass).newInstance();
	}
}
