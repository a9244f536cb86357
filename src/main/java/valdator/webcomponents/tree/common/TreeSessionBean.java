package valdator.webcomponents.tree.common;

/**
 * What the nodes of one tree share while it is built (subclasses add e.g. the session
 * controller).
 */
public class TreeSessionBean
{
  public TreeSessionBean()
  {
  }
}
