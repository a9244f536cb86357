package valdator.commons.statistic;

/**
 * A link shown with a check detail or a configuration attribute.
 */
public class SystemLink
{
  private String link;
  private String description;

  public String getLink()
  {
    return link;
  }

  public void setLink(String link)
  {
    this.link = link;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }
}
