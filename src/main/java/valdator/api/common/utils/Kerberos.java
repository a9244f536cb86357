/*
 * Authenticates CXF JAX-RS requests by accepting GSS-API Negotiate tokens as a service logged in
 * through JAAS, and builds the 401 challenge that asks a client for such a token. initialize
 * stores the login config that every later check uses, and storing it also switches the challenge
 * from Basic to Negotiate. authenticate decodes the first Negotiate Authorization header, logs the
 * service in, accepts the token as that service subject and returns the client name without its
 * realm, or null if nothing was authenticated.
 */
package valdator.api.common.utils;

import valdator.api.common.beans.common.Property;
import valdator.api.common.beans.common.PropertyMap;
import valdator.commons.logging.Log;
import valdator.commons.string.StringBase64Utils;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.ext.MessageContext;
import org.apache.cxf.jaxrs.ext.MessageContextImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageUtils;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class Kerberos
{
    private static final String AUTH_NEGOTIATE = "Negotiate";

    private static final String AUTH_BASIC = "Basic realm=\"valdator core API\"";

    private static final String USE_KERBEROS = "auth.spnego.useKerberosOid";

    private static final String OID_KERBEROS = "1.2.840.113554.1.2.2";

    private static final String OID_SPNEGO = "1.3.6.1.5.5.2";

    /**
     * Static state shared by all calls; it stays null until initialize gets a map with a "Class"
     * entry.
     */
    private static PropertyMap defaultConfig = null;

    public static String authenticate(Message message)
    {
        return authenticate(new MessageContextImpl(message));
    }

    public static String authenticate(MessageContext messageContext)
    {
        // look for a Negotiate Authorization header
        for (String authHeader : messageContext.getHttpHeaders().getRequestHeader("Authorization"))
        {
            // Splits the scheme from the token at the first space; headers without a space are
            // skipped. The scheme match is case-sensitive, and the first Negotiate header decides
            // the result even when its token fails, because later headers are not examined.
            int i = authHeader.indexOf(" ");
            if (i >= 0)
            {
                if (AUTH_NEGOTIATE.equals(authHeader.substring(0, i)))
                {
                    return authenticate(messageContext, StringBase64Utils.decode(authHeader.substring(i + 1)));
                }
            }
        }

        // not authenticated yet
        return null;
    }

    public static Response initiate(Object entity)
    {
        // Negotiate is offered only once initialize has stored a config; otherwise the client is
        // asked for Basic credentials with the fixed realm.
        return Response.status(Response.Status.UNAUTHORIZED).header("WWW-Authenticate", defaultConfig == null ? AUTH_BASIC : AUTH_NEGOTIATE).entity(entity).build();
    }

    public static void initialize(PropertyMap config)
    {
        // A config lacking "Class" is ignored, so an earlier config stays in place and no call can
        // clear it.
        if (config != null && config.getString("Class") != null)
        {
            defaultConfig = config;
        }
    }

    private static String authenticate(MessageContext messageContext, byte [] serviceTicket)
    {
        try
        {
            // create the service subject
            LoginContext lc = login(defaultConfig);

            // select the mechanism OID (Kerberos or SPNEGO)
            final Oid oid = new Oid(MessageUtils.isTrue(messageContext.getContextualProperty(USE_KERBEROS)) ? OID_KERBEROS : OID_SPNEGO);

            GSSManager gssManager = GSSManager.getInstance();

            final GSSContext gssContext = gssManager.createContext(gssManager.createName(getServicePrincipal(lc), null).canonicalize(oid), oid, null, GSSContext.DEFAULT_LIFETIME);

            // verify service ticket from client
            Subject.doAs(lc.getSubject(), new PrivilegedExceptionAction<byte []>()
            {
                @Override
                public byte [] run() throws Exception
                {
                    return gssContext.acceptSecContext(serviceTicket, 0, serviceTicket.length);
                }
            });

            GSSName srcName = gssContext.getSrcName();
            gssContext.dispose();

            String fullName = srcName.toString();
            // Drops the realm after the last '@': "user@REALM" yields "user", and a name without
            // '@' is returned as is.
            int i = fullName.lastIndexOf("@");
            if (i >= 0)
            {
                return fullName.substring(0, i);
            }
            return fullName;
        }

        catch (LoginException e)
        {
            // Each of these failures is logged and ends in a null result, the same as an
            // unauthenticated request.
            Log.warning(e);
        }

        catch (GSSException e)
        {
            Log.warning(e);
        }

        catch (PrivilegedActionException e)
        {
            Log.warning(e);
        }

        return null;
    }

    public static LoginContext login(PropertyMap config) throws LoginException
    {
        final String className = config.getString("Class");

        final Map<String, String> options = new HashMap<>();
        if (config.getMap("options") != null)
        {
            for (Map.Entry<String, Property> entry : config.getMap("options").entrySet())
            {
                options.put(entry.getKey(), entry.getValue().getString());
            }
        }

        // The inline Configuration hands back one REQUIRED entry for whatever name is asked, so
        // "HTTP" does not choose among entries; option values were flattened to strings just
        // above.
        LoginContext lc = new LoginContext("HTTP", null, null, new Configuration()
        {
            @Override
            public AppConfigurationEntry [] getAppConfigurationEntry(String name)
            {
                return new AppConfigurationEntry []
                { new AppConfigurationEntry(className, AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
            }
        });
        lc.login();

        return lc;
    }

    private static String getServicePrincipal(LoginContext lc)
    {
        // Takes whichever principal the subject's set yields first; an empty set throws
        // NoSuchElementException.
        return lc.getSubject().getPrincipals().iterator().next().getName();
    }
}
