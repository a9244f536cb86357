package valdator.commons.statistic;

import java.io.IOException;

/**
 * Saves all statistics as text and restores them (the implementation lives with the support
 * module and is loaded by name).
 */
public interface SupportStatusSerializerInterface
{
  public String serialize() throws IOException;

  public void deserialize(String json) throws IOException;
}
