package valdator.webcomponents.xmlcontroller;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;

/**
 * Reads one kind of element of the XmlController's configuration files and saves what it reads in
 * the {@link XmlController}.
 */
public interface XmlConfiguratorInterface
{
  /**
   * @param xmlDoc        the element to read
   * @param mandatorIdent the mandator the file configures ("default" unless the file names one)
   * @param isStatic      whether the configuration is kept for all sessions
   */
  public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent,
      boolean isStatic) throws Exception;

  /**
   * Runs after all files are read, if the configurator asked for it with
   * {@link XmlController#addToPostTasks(XmlConfiguratorInterface)}.
   */
  public void performPostTask();
}
