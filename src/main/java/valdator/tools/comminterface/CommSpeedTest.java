package valdator.tools.comminterface;

/**
 * Server side of TestCommSpeed: takes the buffer sent by the client and answers with the number
 * of bytes received in the given range. It extends CommInterface for the session bean that
 * CommInterface hands to every class it calls within a session.
 */
public class CommSpeedTest extends CommInterface
{

    public CommReturnBean send(byte[] buffer, Integer offset, Integer length)
    {
        CommReturnBean crb = new CommReturnBean();
        int received = Math.min(buffer.length - offset.intValue(), length.intValue());
        crb.setReturnValues(new Object[] {new Integer(received)});
        return crb;
    }
}
