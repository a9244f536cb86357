package valdator.commons.statistic;

import java.util.Date;

/**
 * One log entry of a statistic, check or action.
 */
public class SystemStatisticLog
{
  private Date date = new Date();
  private String message;
  private String detail;
  private String objectId;
  private String severity;
  private boolean exception;

  public SystemStatisticLog()
  {
  }

  public SystemStatisticLog(String severity, String message, String detail, Object objectId, boolean exception)
  {
    this.severity = severity;
    this.message = message;
    this.detail = detail;
    this.objectId = objectId == null ? null : objectId.toString();
    this.exception = exception;
  }

  public Date getDate()
  {
    return date;
  }

  public void setDate(Date date)
  {
    this.date = date;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public String getDetail()
  {
    return detail;
  }

  public void setDetail(String detail)
  {
    this.detail = detail;
  }

  public String getObjectId()
  {
    return objectId;
  }

  public void setObjectId(String objectId)
  {
    this.objectId = objectId;
  }

  public String getSeverity()
  {
    return severity;
  }

  public void setSeverity(String severity)
  {
    this.severity = severity;
  }

  public boolean isException()
  {
    return exception;
  }
}
