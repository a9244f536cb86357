package valdator.webcomponents.filelist.common;

import java.util.ArrayList;

/**
 * The rows of a list and the position (index of the first row) of the page shown.
 */
public class ListArrayList<E> extends ArrayList<E>
{
  private static final long serialVersionUID = 1L;

  private int position = 0;

  public int getPosition()
  {
    return position;
  }

  public void setPosition(int position)
  {
    this.position = position;
  }
}
