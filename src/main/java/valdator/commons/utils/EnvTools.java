package valdator.commons.utils;

/**
 * The environment of the process.
 */
public class EnvTools
{
  public EnvTools()
  {
  }

  /**
   * The value of the environment variable, null if it is not set.
   */
  public String getEnvParameter(String name)
  {
    return System.getenv(name);
  }

  /**
   * The home folder of the user running the process.
   */
  public String getHomeDir()
  {
    return System.getProperty("user.home");
  }
}
