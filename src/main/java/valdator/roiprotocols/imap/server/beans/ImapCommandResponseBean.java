package valdator.roiprotocols.imap.server.beans;

/**
 * The tagged completion of a command: status (OK unless a handler says otherwise), an optional
 * response code and the text. noResponse: the handler has sent (or will send) its own tagged
 * line, so ImapCommands sends none.
 */
public class ImapCommandResponseBean
{
  private String status = "OK";

  private String code = null;

  private String message = "completed";

  private boolean noResponse = false;

  public ImapCommandResponseBean()
  {
  }

  /**
   * For the commands that come in a UID form (FETCH, STORE, COPY, SEARCH, EXPUNGE); the "UID"
   * in the completion is written by ImapCommunicationHelper.sendStatusResponse from the request.
   */
  public ImapCommandResponseBean(boolean isUidCommand)
  {
    this();
  }

  public String getStatus()
  {
    return status;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public String getCode()
  {
    return code;
  }

  public void setCode(String code)
  {
    this.code = code;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public boolean getNoResponse()
  {
    return noResponse;
  }

  public void setNoResponse(boolean noResponse)
  {
    this.noResponse = noResponse;
  }
}
