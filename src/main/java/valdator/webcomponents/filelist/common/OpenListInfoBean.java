package valdator.webcomponents.filelist.common;

/**
 * What an {@link OpenListArrayList} needs to make its rows: the display identifier of the list.
 */
public class OpenListInfoBean
{
  private String displayIdentifier;

  public OpenListInfoBean(String displayIdentifier)
  {
    this.displayIdentifier = displayIdentifier;
  }

  public String getDisplayIdentifier()
  {
    return displayIdentifier;
  }
}
