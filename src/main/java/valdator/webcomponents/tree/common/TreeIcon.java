package valdator.webcomponents.tree.common;

/**
 * The image of a tree node (a name the image servlet serves).
 */
public class TreeIcon
{
  private String imageUrl;

  public String getImageUrl()
  {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl)
  {
    this.imageUrl = imageUrl;
  }
}
