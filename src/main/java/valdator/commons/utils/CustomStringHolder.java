package valdator.commons.utils;

/**
 * Holds a string that is set and read in different places.
 */
public class CustomStringHolder
{
  private String value;

  public CustomStringHolder()
  {
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String value)
  {
    this.value = value;
  }
}
