package valdator.tools.comminterface;

import java.io.Serializable;

/**
 * A call sent from CommConnection to CommInterface: the class to instantiate, the method to run
 * with its arguments, and the session of the caller.
 */
public class CommExecBean implements Serializable
{

    private static final long serialVersionUID = 1L;

    private String className = null;

    private String methodName = null;

    private String sessionId = null;

    private Object[] arguments = null;

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public String getMethodName()
    {
        return methodName;
    }

    public void setMethodName(String methodName)
    {
        this.methodName = methodName;
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public Object[] getArguments()
    {
        return arguments;
    }

    public void setArguments(Object[] arguments)
    {
        this.arguments = arguments;
    }
}
