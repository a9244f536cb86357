package valdator.commons.uuid;

import java.util.UUID;

/**
 * Makes random UUIDs (upper case hex with dashes, e.g. "0F8FAD5B-D9CB-469F-A165-70867728950E").
 */
public class UUIDGenerator
{
  public UUIDGenerator()
  {
  }

  public String getUUID()
  {
    return get();
  }

  public static String get()
  {
    return UUID.randomUUID().toString().toUpperCase();
  }
}
