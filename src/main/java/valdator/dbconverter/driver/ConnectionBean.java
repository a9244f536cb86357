package valdator.dbconverter.driver;

/**
 * Abstract Connection Wrapper
 */
public abstract class ConnectionBean {
	/**
	 * close the connection encapsulated by this class
	 */
	public abstract void close() throws Exception;
}
