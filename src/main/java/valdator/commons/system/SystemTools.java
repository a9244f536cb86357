package valdator.commons.system;

/**
 * Access to the system the JVM runs on.
 */
public class SystemTools
{
  public SystemTools()
  {
  }

  /**
   * The value of the environment variable, null if it is not set.
   */
  public String getEnv(String name)
  {
    return System.getenv(name);
  }
}
