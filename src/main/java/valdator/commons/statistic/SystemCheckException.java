package valdator.commons.statistic;

public class SystemCheckException extends Exception
{
  private static final long serialVersionUID = 1L;

  public SystemCheckException(String message)
  {
    super(message);
  }

  public SystemCheckException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
