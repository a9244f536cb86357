package valdator.tools.comminterface;

import java.io.Serializable;

/**
 * The answer of CommInterface to a CommExecBean: the return values of the method, or the message
 * of the error it raised on the server side.
 */
public class CommReturnBean implements Serializable
{

    private static final long serialVersionUID = 1L;

    private Object[] returnValues = null;

    private String exception = null;

    public Object[] getReturnValues()
    {
        return returnValues;
    }

    public void setReturnValues(Object[] returnValues)
    {
        this.returnValues = returnValues;
    }

    public String getException()
    {
        return exception;
    }

    public void setException(String exception)
    {
        this.exception = exception;
    }
}
