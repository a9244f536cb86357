package valdator.commons.statistic;

public class SystemActionException extends Exception
{
  private static final long serialVersionUID = 1L;

  public SystemActionException(String message)
  {
    super(message);
  }

  public SystemActionException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
