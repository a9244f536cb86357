package valdator.tools.comminterface;

/**
 * An error raised on the server side of a CommInterface call.
 */
public class CommException extends Exception
{

    private static final long serialVersionUID = 1L;

    public CommException(String message)
    {
        super(message);
    }
}
