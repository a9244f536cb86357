package valdator.webcomponents.webservices.common;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.soap.Constants;
import org.apache.soap.Fault;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.BeanSerializer;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.transport.http.SOAPHTTPConnection;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.QName;

import valdator.commons.cache.GenericCache;
import valdator.webcomponents.webservices.beans.WebServiceSessionBean;

/**
 * Calls of the SOAP web services (Apache SOAP RPC, SOAP encoding) and the server's web service
 * sessions. A call sends one parameter, the request bean; beans are mapped with the
 * {@link BeanSerializer} under the type QName (providerName, simple class name), for the request
 * bean's class, the response class and the bean classes reachable from them through properties and
 * arrays. A fault is not thrown: its code and text are kept ({@link #getFaultCode()},
 * {@link #getFaultString()}).
 */
public class WebServiceUtils
{
  /** the server's web service sessions, by wsSessionId */
  public static final String SESSION_CACHE = "WebServiceSessions";
  /** the client's connections, by wsSessionId and url */
  private static final String CONNECTION_CACHE = "WebServiceConnections";

  private boolean useSoapAction = false;
  /** ms, 0: no timeout */
  private int timeout = 0;
  private String faultCode = null;
  private String faultString = null;
  private StringBuffer logError = new StringBuffer();
  private StringBuffer logMessage = new StringBuffer();
  /** the web service session of the call (callWebService), null for calls without one */
  private String wsSessionId = null;

  public WebServiceUtils()
  {
  }

  /**
   * The web service session of this id on the server, null if there is none (or it expired).
   */
  public WebServiceSessionBean getWebServiceSession(String wsSessionId)
  {
    if (wsSessionId == null)
      return null;
    GenericCache cache = GenericCache.getInstance(SESSION_CACHE, Integer.MAX_VALUE, 5000, 600000);
    return (WebServiceSessionBean) cache.get(wsSessionId);
  }

  /**
   * Calls serviceMethod of the provider at serviceUrl with the request bean (its wsSessionId set
   * first) and returns the response bean (null after a fault).
   */
  public Object callWebService(String wsSessionId, String serviceUrl, Object reqBean, String providerName,
      String serviceMethod, Class<?> responseClass) throws Exception
  {
    setWsSessionId(reqBean, wsSessionId);
    this.wsSessionId = wsSessionId;

    BeanMappingRegistry smr = new BeanMappingRegistry(providerName);
    Set<Class<?>> mapped = smr.mapped;
    mapBeanTypes(smr, providerName, reqBean.getClass(), mapped);
    mapBeanTypes(smr, providerName, responseClass, mapped);

    Vector<Parameter> params = new Vector<Parameter>();
    params.addElement(new Parameter("requestBean", reqBean.getClass(), reqBean, null));

    return invoke(serviceUrl, providerName, serviceMethod, smr, params, useSoapAction ? serviceMethod : "");
  }

  /**
   * Calls serviceMethod of the provider with the given parameters (param0, param1, ...), the bean
   * classes in registerTypes mapped; returns the response value as it comes.
   */
  public Object callWebServiceWithParameters(String serviceUrl, String providerName, String serviceMethod,
      Vector<?> parameterBeans, Vector<?> registerTypes, String soapAction) throws Exception
  {
    BeanMappingRegistry smr = new BeanMappingRegistry(providerName);
    Set<Class<?>> mapped = smr.mapped;
    if (registerTypes != null)
    {
      for (Object type : registerTypes)
        mapBeanTypes(smr, providerName, (Class<?>) type, mapped);
    }
    Vector<Parameter> params = new Vector<Parameter>();
    if (parameterBeans != null)
    {
      int i = 0;
      for (Object bean : parameterBeans)
      {
        if (bean instanceof Parameter)
          params.addElement((Parameter) bean);
        else
        {
          if (bean != null)
            mapBeanTypes(smr, providerName, bean.getClass(), mapped);
          params.addElement(new Parameter("param" + i, bean == null ? Object.class : bean.getClass(), bean, null));
        }
        i++;
      }
    }
    return invoke(serviceUrl, providerName, serviceMethod, smr, params,
        soapAction != null ? soapAction : (useSoapAction ? serviceMethod : ""));
  }

  private Object invoke(String serviceUrl, String providerName, String serviceMethod, SOAPMappingRegistry smr,
      Vector<Parameter> params, String soapAction) throws Exception
  {
    faultCode = null;
    faultString = null;

    Call call = new Call();
    call.setSOAPMappingRegistry(smr);
    call.setTargetObjectURI(providerName);
    call.setMethodName(serviceMethod);
    call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
    call.setParams(params);
    SOAPHTTPConnection connection = getConnection(wsSessionId, serviceUrl);
    Response resp;
    // the calls of one web service session go one at a time through its connection
    synchronized (connection)
    {
      connection.setTimeout(timeout);
      call.setSOAPTransport(connection);

      logMessage.append("Calling ").append(providerName).append('.').append(serviceMethod).append(" at ").append(serviceUrl).append('\n');
      long time = System.currentTimeMillis();
      resp = call.invoke(new URL(serviceUrl), soapAction);
      logMessage.append("Call finished in ").append(System.currentTimeMillis() - time).append(" ms\n");
    }

    if (resp.generatedFault())
    {
      Fault fault = resp.getFault();
      faultCode = fault.getFaultCode();
      faultString = fault.getFaultString();
      logError.append("Fault calling ").append(providerName).append('.').append(serviceMethod).append(": ")
          .append(faultCode).append(": ").append(faultString).append('\n');
      return null;
    }
    Parameter ret = resp.getReturnValue();
    return ret == null ? null : ret.getValue();
  }

  /**
   * The connection of a web service session to the server: it keeps the server's HTTP session (its
   * cookie) from call to call, where the services keep what one call sets for the next ones (e.g.
   * ClientExecute.init); a new one for a call without session.
   */
  private static SOAPHTTPConnection getConnection(String wsSessionId, String serviceUrl)
  {
    if (wsSessionId == null)
      return new SOAPHTTPConnection();
    GenericCache cache = GenericCache.getInstance(CONNECTION_CACHE, Integer.MAX_VALUE, 60000, 600000);
    synchronized (cache)
    {
      SOAPHTTPConnection connection = (SOAPHTTPConnection) cache.get(wsSessionId + "|" + serviceUrl);
      if (connection == null)
      {
        connection = new SOAPHTTPConnection();
        cache.put(wsSessionId + "|" + serviceUrl, connection);
      }
      return connection;
    }
  }

  /**
   * Maps the bean class (and the bean classes of its properties and array components) with the
   * BeanSerializer; classes of java.* and javax.*, primitives and interfaces are left to the
   * registry's own serializers.
   */
  private static void mapBeanTypes(SOAPMappingRegistry smr, String providerName, Class<?> cls, Set<Class<?>> mapped)
  {
    while (cls != null && cls.isArray())
      cls = cls.getComponentType();
    if (cls == null || cls.isPrimitive() || cls.isInterface() || cls.isEnum() || mapped.contains(cls))
      return;
    String name = cls.getName();
    if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("org.w3c."))
      return;
    mapped.add(cls);
    BeanSerializer bs = new BeanSerializer();
    String simple = name.substring(name.lastIndexOf('.') + 1);
    smr.mapTypes(Constants.NS_URI_SOAP_ENC, new QName(providerName, simple), cls, bs, bs);
    try
    {
      BeanInfo info = Introspector.getBeanInfo(cls, Object.class);
      for (PropertyDescriptor pd : info.getPropertyDescriptors())
      {
        if (pd.getPropertyType() != null)
          mapBeanTypes(smr, providerName, pd.getPropertyType(), mapped);
      }
    }
    catch (Exception e)
    {
      // a class without bean info has no properties to map
    }
  }

  /**
   * A mapping registry that also finds bean classes not mapped beforehand: a type QName
   * (providerName, X) with no mapping is taken as class X of the package of one of the mapped bean
   * classes (an answer may hold subclasses of the declared bean type, which live beside it), and
   * mapped then.
   */
  static class BeanMappingRegistry extends SOAPMappingRegistry
  {
    private final String providerName;
    final Set<Class<?>> mapped = new HashSet<Class<?>>();

    BeanMappingRegistry(String providerName)
    {
      this.providerName = providerName;
    }

    private boolean mapUnknown(QName elementType)
    {
      if (elementType == null || !providerName.equals(elementType.getNamespaceURI()))
        return false;
      Set<String> packages = new HashSet<String>();
      for (Class<?> c : mapped)
      {
        if (c.getPackage() != null)
          packages.add(c.getPackage().getName());
      }
      for (String pkg : packages)
      {
        try
        {
          Class<?> cls = Class.forName(pkg + "." + elementType.getLocalPart());
          mapBeanTypes(this, providerName, cls, mapped);
          return true;
        }
        catch (ClassNotFoundException e)
        {
          // not in this package
        }
      }
      return false;
    }

    @Override
    protected Deserializer queryDeserializer_(QName elementType, String encodingStyleURI)
    {
      Deserializer d = super.queryDeserializer_(elementType, encodingStyleURI);
      if (d == null && mapUnknown(elementType))
        d = super.queryDeserializer_(elementType, encodingStyleURI);
      return d;
    }

    @Override
    protected Class queryJavaType_(QName elementType, String encodingStyleURI)
    {
      Class c = super.queryJavaType_(elementType, encodingStyleURI);
      if (c == null && mapUnknown(elementType))
        c = super.queryJavaType_(elementType, encodingStyleURI);
      return c;
    }
  }

  /** sets the wsSessionId of the request bean (its setWsSessionId(String)), if it has one */
  private static void setWsSessionId(Object bean, String wsSessionId)
  {
    try
    {
      Method m = bean.getClass().getMethod("setWsSessionId", String.class);
      m.invoke(bean, wsSessionId);
    }
    catch (NoSuchMethodException e)
    {
      // not a session bound request
    }
    catch (Exception e)
    {
      throw new RuntimeException("Could not set wsSessionId on " + bean.getClass().getName(), e);
    }
  }

  public void setUseSoapAction(boolean useSoapAction)
  {
    this.useSoapAction = useSoapAction;
  }

  public void setTimeout(int timeout)
  {
    this.timeout = timeout;
  }

  /**
   * The code of the last call's fault (the name of the exception on the server), null if it
   * had none.
   */
  public String getFaultCode()
  {
    return faultCode;
  }

  public String getFaultString()
  {
    return faultString;
  }

  public StringBuffer getLogError()
  {
    return logError;
  }

  public StringBuffer getLogMessage()
  {
    return logMessage;
  }
}
