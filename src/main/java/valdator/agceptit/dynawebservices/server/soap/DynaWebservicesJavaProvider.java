package valdator.agceptit.dynawebservices.server.soap;

import valdator.agceptit.dynawebservices.server.services.DynaWebservicesDefaultHandlerImpl;

import javax.servlet.http.HttpServletRequest;

import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.SOAPException;
import org.apache.soap.providers.RPCJavaProvider;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.server.DeploymentDescriptor;

/**
 * The Apache SOAP provider of the dynamic web services (MetaDbConfigManager names it in each
 * deployment descriptor): calls the provider's method as the Java provider does, after handing a
 * DynaWebservicesDefaultHandlerImpl the HTTP request of the call.
 */
public class DynaWebservicesJavaProvider extends RPCJavaProvider
{
	public void locate(DeploymentDescriptor dd, Envelope env, Call call, String methodName, String targetObjectURI, SOAPContext reqContext) throws SOAPException
	{
		super.locate(dd, env, call, methodName, targetObjectURI, reqContext);
		if (this.targetObject instanceof DynaWebservicesDefaultHandlerImpl)
		{
			((DynaWebservicesDefaultHandlerImpl) this.targetObject).setHttpServletRequest((HttpServletRequest) reqContext.getProperty(Constants.BAG_HTTPSERVLETREQUEST));
		}
	}
}
