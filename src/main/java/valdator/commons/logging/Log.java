package valdator.commons.logging;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logging facade of the project: static calls from anywhere, each written to the
 * log4j logger of the calling class, or handed to a global logger if one is registered.
 */
public class Log
{
  /**
   * Severities, from the most to the least severe: a severity compares lower than
   * every severity that follows it.
   */
  public enum Severity
  {
    ERROR, WARNING, INFO, DEBUG
  }

  /**
   * Receives every log entry instead of log4j, once registered with
   * {@link Log#registerGlobalLogger(Logger)}.
   */
  public interface Logger
  {
    public void log(Severity severity, Date timeStamp, String className, String methodName, String fileName, int lineNum, String msg);
  }

  private static volatile Logger globalLogger = null;

  public static void registerGlobalLogger(Logger logger)
  {
    globalLogger = logger;
  }

  public static void debug(Object msg)
  {
    log(Severity.DEBUG, msg, null);
  }

  public static void debug(Object msg, Throwable t)
  {
    log(Severity.DEBUG, msg, t);
  }

  public static void info(Object msg)
  {
    log(Severity.INFO, msg, null);
  }

  public static void info(Object msg, Throwable t)
  {
    log(Severity.INFO, msg, t);
  }

  public static void warning(Object msg)
  {
    log(Severity.WARNING, msg, null);
  }

  public static void warning(Object msg, Throwable t)
  {
    log(Severity.WARNING, msg, t);
  }

  public static void error(Object msg)
  {
    log(Severity.ERROR, msg, null);
  }

  public static void error(Object msg, Throwable t)
  {
    log(Severity.ERROR, msg, t);
  }

  public static void log(Severity severity, Object msg)
  {
    log(severity, msg, null);
  }

  public static void log(Severity severity, Object msg, Throwable t)
  {
    if (t == null && msg instanceof Throwable)
    {
      t = (Throwable) msg;
      msg = t.toString();
    }

    StackTraceElement caller = findCaller();
    String className = caller != null ? caller.getClassName() : Log.class.getName();

    Logger logger = globalLogger;
    if (logger != null)
    {
      String text = String.valueOf(msg);
      if (t != null)
      {
        java.io.StringWriter sw = new java.io.StringWriter();
        t.printStackTrace(new java.io.PrintWriter(sw));
        text = text + "\n" + sw;
      }
      logger.log(severity, new Date(), className, caller != null ? caller.getMethodName() : null,
          caller != null ? caller.getFileName() : null, caller != null ? caller.getLineNumber() : -1, text);
      return;
    }

    org.apache.log4j.Logger log4j = org.apache.log4j.Logger.getLogger(className);
    log4j.log(toLevel(severity), msg, t);
  }

  private static Level toLevel(Severity severity)
  {
    switch (severity)
    {
      case ERROR:
        return Level.ERROR;
      case WARNING:
        return Level.WARN;
      case INFO:
        return Level.INFO;
      default:
        return Level.DEBUG;
    }
  }

  /** The first stack frame outside this class. */
  private static StackTraceElement findCaller()
  {
    StackTraceElement[] stack = new Throwable().getStackTrace();
    for (int i = 0; i < stack.length; i++)
    {
      if (!stack[i].getClassName().equals(Log.class.getName()))
        return stack[i];
    }
    return null;
  }
}
