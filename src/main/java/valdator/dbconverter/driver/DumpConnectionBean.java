/*
 * A connection bean whose close method does nothing.
 */
package valdator.dbconverter.driver;

public class DumpConnectionBean extends ConnectionBean
{

  @Override
  public void close() throws Exception
  {
  }
}
