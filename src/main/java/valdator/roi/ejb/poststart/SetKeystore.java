/*
 * Reads the keystore path and password from MetaDb at startup and sets them as the JVM's
 * javax.net.ssl keystore system properties. runPostStart replaces a ${HomeDir} placeholder with
 * EnvTools' home directory, sets the path, then passes the stored password through
 * CryptKeyController.unencrypt with itself as caller. isPrivilegedForCrypting reports true only
 * while that password step runs. Failures reading either value are swallowed; other errors print
 * to standard error.
 */
package valdator.roi.ejb.poststart;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.EnvTools;
import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;

/**
 *
 * PostStart-Implementation, die den angegebenen Keystore samt Passwort als
 * Systemparameter setzt.
 *
 */
public class SetKeystore implements PostStartInterface, CryptKeyAuthInterface
{
    /**
     * Reset in the finally block, so it is false again even when an exception leaves the password
     * step.
     */
    private transient boolean privilegedForCrypting = false;

    public SetKeystore()
    {
    }

    public void runPostStart(SessionController sessionController)
    {
        try
        {
            String keyStorePath;
            String password;

            MetaDb mdb = sessionController.getMetaDbInstance();

            keyStorePath = null;
            try
            {
                // Uses the first array element; a missing property leaves the path null and sets
                // no property.
                keyStorePath = mdb
                       .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/keystore/KeystorePath")[0];
            }
            catch (Throwable t)
            {
            }

            if (keyStorePath != null)
            {
                if (keyStorePath.indexOf("${HomeDir}") != -1)
                {
                    EnvTools envTools = new EnvTools();
                    // quoteReplacement stops backslashes or dollar signs in the home directory
                    // from being read as group references.
                    keyStorePath = keyStorePath.replaceAll("\\$\\{HomeDir\\}",
                            java.util.regex.Matcher.quoteReplacement(envTools.getHomeDir()));
                }

                System.setProperty("javax.net.ssl.keyStore", keyStorePath);

                password = null;
                try
                {
                    try
                    {
                        password = mdb
                             .getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/keystore/KeystorePassword")[0];
                    }
                    catch (Throwable e)
                    {
                    }

                    CryptKeyController cryptKeyController = new CryptKeyController();
                    // Raised just before unencrypt, which receives this object as its authorising
                    // caller.
                    privilegedForCrypting = true;
                    try
                    {
                        // If decryption throws, password keeps the raw stored value.
                        password = cryptKeyController.unencrypt(password, "metadb", this, sessionController);
                    }
                    catch( Exception e )
                    {
                    }

                    System.setProperty("javax.net.ssl.keyStorePassword", password);
                }
                finally
                {
                    privilegedForCrypting = false;
                }
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace(System.err);
        }
    }

    public boolean isPrivilegedForCrypting()
    {
        return privilegedForCrypting;
    }
}
