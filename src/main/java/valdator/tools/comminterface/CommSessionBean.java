package valdator.tools.comminterface;

/**
 * The server-side state of one CommInterface session. A class called through CommInterface gets
 * it by setSessionBean and may register the connection it opened; CommInterface disconnects that
 * connection when the client goes away.
 */
public class CommSessionBean
{

    /**
     * A connection held for a session, closed by CommInterface when its client disconnects.
     */
    public interface ConnectionInterface
    {
        public void autoDisconnect();
    }

    private ConnectionInterface connectionInterface = null;

    public ConnectionInterface getConnectionInterface()
    {
        return connectionInterface;
    }

    public void setConnectionInterface(ConnectionInterface connectionInterface)
    {
        this.connectionInterface = connectionInterface;
    }
}
