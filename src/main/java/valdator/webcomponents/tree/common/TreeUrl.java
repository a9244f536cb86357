package valdator.webcomponents.tree.common;

/**
 * What clicking a tree node opens, and in which frame.
 */
public class TreeUrl
{
  private String url;
  private String target;

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getTarget()
  {
    return target;
  }

  public void setTarget(String target)
  {
    this.target = target;
  }
}
