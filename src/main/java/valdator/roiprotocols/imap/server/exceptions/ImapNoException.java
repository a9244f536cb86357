package valdator.roiprotocols.imap.server.exceptions;

/**
 * A refused operation (mailbox missing, login failed, ...): answered with a tagged NO, with an
 * optional response code.
 */
public class ImapNoException extends ImapException
{
  private static final long serialVersionUID = 1L;

  public ImapNoException(String message)
  {
    super("NO", message, null);
  }

  public ImapNoException(String message, String code)
  {
    super("NO", message, code);
  }

  public ImapNoException(Exception cause)
  {
    super("NO", cause);
  }
}
