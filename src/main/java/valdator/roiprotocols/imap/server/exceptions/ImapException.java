package valdator.roiprotocols.imap.server.exceptions;

import valdator.roiprotocols.imap.server.beans.ImapCommandRequestBean;

/**
 * A command that ends with a tagged NO or BAD: the handler throws it and ImapCommands sends the
 * reply built by getImapResponse, tagged with the command's sequence and carrying the response
 * code (e.g. ALREADYEXISTS, NONEXISTENT) when one is given.
 */
public class ImapException extends Exception
{
  private static final long serialVersionUID = 1L;

  private String status = null;

  private String code = null;

  public ImapException(String status, String message, String code)
  {
    super(message);
    this.status = status;
    this.code = code;
  }

  public ImapException(String status, Exception cause)
  {
    super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    this.status = status;
  }

  /**
   * The tagged reply, e.g. "A003 NO [NONEXISTENT] DELETE Mailbox doesn't exist: x". Without a
   * command (nothing was read) the reply goes out untagged.
   */
  public String getImapResponse(ImapCommandRequestBean command)
  {
    StringBuffer response = new StringBuffer();
    if (command != null && command.getSequence() != null)
    {
      response.append(command.getSequence());
    }
    else
    {
      response.append("*");
    }
    response.append(" ");
    response.append(status);
    response.append(" ");
    if (code != null)
    {
      response.append("[");
      response.append(code);
      response.append("] ");
    }
    if (command != null && command.getCommand() != null)
    {
      if (command.getIsUidCommand())
      {
        response.append("UID ");
      }
      response.append(command.getCommand());
      response.append(" ");
    }
    response.append(getMessage());
    response.append("\r\n");
    return response.toString();
  }
}
