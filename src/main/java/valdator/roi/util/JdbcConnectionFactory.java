/*
 * Opens a JDBC connection from settings stored in MetaDb under a key prefix the caller supplies:
 * driver class, URL, username and an encrypted password. The static getConnection reads each
 * property, decrypts the password through CryptKeyController, and passes the values to
 * DriverManager. The lazily created singleton serves only as the crypt authorization argument.
 */
package valdator.roi.util;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.DriverManager;

public class JdbcConnectionFactory implements CryptKeyAuthInterface 
{
    /**
	 * isPrivilegedForCrypting
	 * 
	 * Always grants this factory the right to decrypt the stored database password.
	 * 
	 * @return always true
	 */
	@Override
	public boolean isPrivilegedForCrypting(){
		return true;
	}
	
    /**
     * The JVM initializes this holder class once, on first access, so the instance is created
     * lazily.
     */
    private static class SingletonHolder
    {
        public static final JdbcConnectionFactory instance = new JdbcConnectionFactory();
    }
    private static JdbcConnectionFactory getInstance()
    {
        return SingletonHolder.instance;
    }

    public static Connection getConnection(SessionController sessionController, String metaDbKey) throws Exception
    {
    	JdbcConnectionFactory jdbcConnectionFactoryInstance = getInstance();
    	
        MetaDb metaDb = sessionController.getMetaDbInstance();

        // Any exception while reading the driver name or loading its class is swallowed, and the
        // connection attempt still runs.
        try
        {
            // For prefix "db" this reads "db/Driver", and the same pattern applies below; only the
            // first value of each property is used.
            String driverKey = metaDbKey + "/Driver";
            String driverValue = metaDb.getSimplePropertyValue(driverKey)[0];
            Class.forName(driverValue).newInstance();
        }
        catch (Exception e)
        {
        	// ignore
        }

        String metaDbURLKey = metaDbKey + "/URL";
        String url = metaDb.getSimplePropertyValue(metaDbURLKey)[0];
        
        String metaDbUsernameKey = metaDbKey + "/Username";
        String username = metaDb.getSimplePropertyValue(metaDbUsernameKey)[0];

        // special password access because the password is stored encrypted
        String metaDbPasswordKey = metaDbKey + "/Password";
        String password = metaDb.getSimplePropertyValue(metaDbPasswordKey)[0];

        CryptKeyController cryptKeyController = new CryptKeyController();
        // The singleton goes in as the authorization object, and its isPrivilegedForCrypting
        // returns true.
        password = cryptKeyController.unencrypt(password, "metadb", jdbcConnectionFactoryInstance, sessionController);
        
        return DriverManager.getConnection(url, username, password);
    }
}
