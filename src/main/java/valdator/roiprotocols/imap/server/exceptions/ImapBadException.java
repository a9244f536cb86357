package valdator.roiprotocols.imap.server.exceptions;

/**
 * Protocol misuse (wrong state, invalid arguments, unknown items): answered with a tagged BAD.
 */
public class ImapBadException extends ImapException
{
  private static final long serialVersionUID = 1L;

  public ImapBadException(String message)
  {
    super("BAD", message, null);
  }
}
