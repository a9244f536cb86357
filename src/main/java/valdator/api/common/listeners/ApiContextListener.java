/*
 * Starts the API layer once the servlet context is up. A daemon timer checks every second until
 * the autoupdate reports finished, then connects a session controller as the system user and reads
 * the control settings from MetaDb. Each configured service is loaded by class name, initialized
 * and checked for XmlType naming. It is then registered as REST, where all such services are
 * collected into one JAX-RS server at "/rest", and/or as SOAP, with one JAX-WS endpoint per
 * service. Interceptors and the fault listener go onto the thread's default bus before any
 * endpoint is created, and Startup is signalled last.
 */
package valdator.api.common.listeners;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.Flags;
import valdator.api.common.beans.request.BaseRequest;
import valdator.api.common.beans.response.BaseResponse;
import valdator.api.common.factories.ApiJAXRSServiceFactoryBean;
import valdator.api.common.factories.ApiJaxWsServiceFactoryBean;
import valdator.api.common.filters.ApiCrossOriginResourceSharingFilter;
import valdator.api.common.filters.ApiRequestConversionFilter;
import valdator.api.common.impl.BaseService;
import valdator.api.common.interceptors.ApiResponseCodeInterceptor;
import valdator.api.common.interceptors.ApiServiceInvokerInterceptor;
import valdator.api.common.invokers.ApiJAXRSInvoker;
import valdator.api.common.providers.ApiJsonProvider;
import valdator.api.common.providers.ApiJsonpProvider;
import valdator.api.common.utils.Kerberos;
import valdator.api.common.utils.MetaDbToProperty;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.logging.Log;
import valdator.roi.common.Startup;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceAuthInterface;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.jws.WebService;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.ws.rs.Path;
import javax.xml.bind.annotation.XmlType;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.binding.BindingFactoryManager;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.jaxb.JAXBDataBinding;
import org.apache.cxf.jaxrs.JAXRSBindingFactory;
import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.jaxrs.impl.WebApplicationExceptionMapper;
import org.apache.cxf.jaxrs.provider.JAXBElementProvider;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.jaxws.support.JaxWsServiceConfiguration;
import org.apache.cxf.jaxws.support.JaxWsServiceFactoryBean;
import org.apache.cxf.logging.FaultListener;
import org.apache.cxf.service.factory.AbstractServiceConfiguration;
import org.apache.cxf.service.factory.DefaultServiceConfiguration;
import org.apache.cxf.service.factory.ReflectionServiceFactoryBean;

public class ApiContextListener implements ServletContextListener
{
  /**
   * Prefix under which every control setting lives; the keys below are appended to it, e.g.
   * METADB_BASE + METADB_HTTPAUTH gives "MAIN_MODULE_MANAGEMENT/api/control/HTTPAuth".
   */
  private static final String METADB_BASE = "MAIN_MODULE_MANAGEMENT/api/control/";
  private static final String METADB_LOGINVOCATIONS = "LogInvocations";
  private static final String METADB_LOGEXCEPTIONS = "LogExceptions";
  private static final String METADB_HTTPAUTH = "HTTPAuth";
  private static final String METADB_LOGIN = "Login";
  /**
   * Bundle whose child names are the service names; each child holds Interface and Implementation
   * entries naming classes.
   */
  private static final String METADB_SERVICES = "Services";
  private static final String METADB_INTERFACE = "Interface";
  private static final String METADB_IMPLEMENTATION = "Implementation";

  /**
   * Filled once per service in the loop: the endpoint address, the interface whose annotations
   * choose REST and/or SOAP, and the already initialized implementation.
   */
  private class ServiceInfo
  {
    public String address;
    public Class<?> interf;
    public BaseService impl;
  }

  @Override
  public void contextDestroyed(ServletContextEvent sce) { }

  @Override
  public void contextInitialized(ServletContextEvent sce)
  {
    // The task schedules itself in its constructor, so creating it is enough; this returns at once
    // and the real work runs later on the timer thread.
    new InitializeTask();
  }

  /**
   * Defers initialize until ServiceUtils reports the autoupdate finished, so services never start
   * against a half-updated system.
   */
  private class InitializeTask extends TimerTask
  {
    Timer myTimer = new Timer(true);

    public InitializeTask()
    {
      // First check after one second, then once per second until the condition holds.
      myTimer.schedule(this, 1000, 1000);
    }

    @Override
    public void run()
    {
      if (ServiceUtils.autoupdateFinished())
      {
        // Cancelling before initialize ensures initialize runs only once, even though it may take
        // longer than the one-second period.
        myTimer.cancel();
        initialize();
      }
    }
  }

  private void initialize()
  {
    ValdatorCoreStartDescLogger startLogger = new ValdatorCoreStartDescLogger();
    startLogger.writeDescToFile("Initializing valdator core API...\n\n", "");

    RoiProperties rp = new RoiProperties();
    CredentialObject credential = new CredentialObject();
    // Connects as the configured system user; if this fails the whole API stays uninitialized and
    // Startup.ready is never called.
    credential.setUserName(rp.getRoiSystemUser());
    credential.setModulInfo("ApiContextListener");
    credential.setAuthInterface(new ServiceAuthInterface());
    SessionController sessionControllerAdmin = null;
    try
    {
      sessionControllerAdmin = SessionController.connect(credential);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.err.println("ApiContextListener: Could not connect session controller");
      return;
    }

    System.out.println("ApiContextListener: Initializing service bus interceptors");
    // Taken on the timer thread, so this is the default bus of that thread that the later endpoint
    // factories pick up.
    Bus bus = BusFactory.getThreadDefaultBus();
    bus.getInInterceptors().add(new ApiServiceInvokerInterceptor());
    bus.getOutInterceptors().add(new ApiResponseCodeInterceptor());
    // CXF consults this property when a fault occurs, letting ApiFaultListener decide whether the
    // fault is logged.
    bus.setProperty(FaultListener.class.getName(), new ApiFaultListener());

    List<Object> serviceBeans = new ArrayList<Object>();

    // Maps bean class names to XML element names for the JAXBElementProvider; seeded with
    // BaseResponse, and each REST interface adds its own response types.
    Map<String, String> responseBeans = new HashMap<String, String>();
    responseBeans.put(BaseResponse.class.getName(), "baseResponse");

    try
    {
      MetaDb metaDb = sessionControllerAdmin.getMetaDbInstance();

      if (metaDb.getBoolean(METADB_BASE + METADB_LOGINVOCATIONS, false))
      {
        Flags.setLogInvocations(true);
        // A limit of 10 caps how much of each message the logging interceptors print.
        addLoggingInterceptors(bus, 10);
      }

      Flags.setLogExceptions(metaDb.getBoolean(METADB_BASE + METADB_LOGEXCEPTIONS, false));
      Flags.setHttpAuth(metaDb.getBoolean(METADB_BASE + METADB_HTTPAUTH, false));

      Kerberos.initialize(new MetaDbToProperty(sessionControllerAdmin).getBundle(METADB_BASE + METADB_LOGIN).getMap());

      String[] serviceNames = metaDb.listSimplePropertyBundle(METADB_BASE + METADB_SERVICES);
      // A null list means no services; the REST server is still created below, just with no beans.
      if (serviceNames != null)
      {
        for (String serviceName : serviceNames)
        {
          // Per-service guard: a bad class name, an init error or failed bean validation is logged
          // and the loop continues with the next service.
          try
          {
            System.out.println("ApiContextListener: Initializing service " + serviceName);

            String metaDbPath = METADB_BASE + METADB_SERVICES + "/" + serviceName + "/";

            ServiceInfo serviceInfo = new ServiceInfo();

            // Lowercases only the first letter, e.g. "UserService" gives "/service/userService";
            // an empty name throws here and is caught below.
            serviceInfo.address = "/service/" + serviceName.substring(0, 1).toLowerCase() + serviceName.substring(1);

            // Only the first value of the property is used.
            String interfaceClassName = metaDb.getSimplePropertyValue(metaDbPath + METADB_INTERFACE)[0];
            serviceInfo.interf = Class.forName(interfaceClassName);

            String implClassName = metaDb.getSimplePropertyValue(metaDbPath + METADB_IMPLEMENTATION)[0];
            serviceInfo.impl = (BaseService)Class.forName(implClassName).newInstance();
            serviceInfo.impl.init(sessionControllerAdmin, metaDbPath);

            // Runs before registration, so a service with misnamed beans is registered neither as
            // REST nor SOAP, though its init has already run.
            validateBeans(serviceInfo.interf);

            if (serviceInfo.interf.isAnnotationPresent(Path.class))
            {
              System.out.println("ApiContextListener: Initializing as RESTful service");
              serviceBeans.add(serviceInfo.impl);
              responseBeans.putAll(findResponseBeans(serviceInfo.interf));
            }

            // Not an else: an interface carrying both annotations is served both ways.
            if (serviceInfo.interf.isAnnotationPresent(WebService.class))
            {
              System.out.println("ApiContextListener: Initializing as SOAP service");
              initializeJaxWs(serviceInfo);
            }
          }
          catch (Exception e)
          {
            Log.error("ApiContextListener: Could not initialize service: " + serviceName, e);
          }
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.err.println("ApiContextListener: Could not load service configuration");
      return;
    }

    System.out.println("ApiContextListener: Initializing RESTful service");
    initializeJaxRs(serviceBeans, responseBeans);

    startLogger.writeDescToFile("valdator core API initialized...\n\n", "");

    // The marker file is written only when running with that server home property; any write error
    // is silently ignored.
    String serverHome = System.getProperty("jboss.server.home.dir");
    if (serverHome != null && serverHome.length() > 0)
    {
      try
      {
        FileOutputStream fos = new FileOutputStream(serverHome + "/deploy/roi.ear/server.started");
        fos.write("started".getBytes());
        fos.close();
      }
      catch (Exception e)
      { }
    }

    // Reached only if the session connect and the configuration load both succeeded; REST creation
    // errors do not stop it.
    Startup.ready();
  }

  /**
   * Checks every return and parameter type of every public method, including inherited ones, and
   * throws once at the end if any failed.
   */
  private void validateBeans(Class<?> interf) throws Exception
  {
    boolean valid = true;

    Method[] methods = interf.getMethods();
    for (Method method : methods)
    {
      // The call comes before && valid so every type is still checked and logged after the first
      // failure.
      valid = validateBean(method.getReturnType()) && valid;
      for (Class<?> parameterClass : method.getParameterTypes())
      {
        valid = validateBean(parameterClass) && valid;
      }
    }

    if (!valid)
    {
      throw new Exception("Bean class validation failed");
    }
  }

  /**
   * Only BaseRequest and BaseResponse subtypes are checked; their XmlType name must equal the
   * simple name, e.g. LoginResponse needs name "LoginResponse". All other types pass.
   */
  private boolean validateBean(Class<?> beanClass)
  {
    boolean valid = true;

    if (BaseRequest.class.isAssignableFrom(beanClass) || BaseResponse.class.isAssignableFrom(beanClass))
    {
      XmlType xmlType = beanClass.getAnnotation(XmlType.class);
      if (xmlType == null)
      {
        Log.error("Annotation missing for bean class: " + beanClass.getName());
        valid = false;
      }
      else if (!beanClass.getSimpleName().equals(xmlType.name()))
      {
        Log.error("Wrong XmlType annotation for bean class: " + beanClass.getName() + " (" + xmlType.name() + ")");
        valid = false;
      }
    }

    return valid;
  }

  private Map<String, String> findResponseBeans(Class<?> interf)
  {
    Map<String, String> result = new HashMap<String, String>();
    gatherResponseBeans(interf, result);
    return result;
  }

  /**
   * Recurses into superinterfaces; the same class found twice simply overwrites its entry with the
   * same tag.
   */
  private void gatherResponseBeans(Class<?> interf, Map<String, String> result)
  {
    Method[] methods = interf.getMethods();
    for (Method method : methods)
    {
      if (Modifier.isPublic(method.getModifiers()))
      {
        Class<?> returnType = method.getReturnType();
        if (BaseResponse.class.isAssignableFrom(returnType))
        {
          String className = returnType.getSimpleName();
          // Element name is the simple name with a lowercase first letter, e.g. "LoginResponse"
          // becomes "loginResponse" and "R" becomes "r".
          String tagName = Character.toLowerCase(className.charAt(0)) + (className.length() > 1 ? className.substring(1) : "");
          result.put(returnType.getName(), tagName);
        }
      }
    }

    for (Class<?> superInterf : interf.getInterfaces())
    {
      gatherResponseBeans(superInterf, result);
    }
  }

  private void addLoggingInterceptors(Bus bus, int limit)
  {
    LoggingInInterceptor loggingInInterceptor = new LoggingInInterceptor();
    loggingInInterceptor.setLimit(limit);
    LoggingOutInterceptor loggingOutInterceptor = new LoggingOutInterceptor();
    loggingOutInterceptor.setLimit(limit);
    bus.getInInterceptors().add(loggingInInterceptor);
    bus.getOutInterceptors().add(loggingOutInterceptor);
  }

  private void initializeJaxRs(List<Object> serviceBeans, Map<String, String> responseBeans)
  {
    // The custom service factory is passed in here, so it is used when the REST resources are
    // built.
    JAXRSServerFactoryBean sf = new JAXRSServerFactoryBean(new ApiJAXRSServiceFactoryBean());

    sf.setAddress("/rest");
    sf.setServiceBeans(serviceBeans);

    List<Object> providers = new ArrayList<Object>();
    providers.add(new ApiJsonProvider());

    JAXBElementProvider<?> elementProvider = new JAXBElementProvider<Object>();
    elementProvider.setJaxbElementClassMap(responseBeans);
    providers.add(elementProvider);

    providers.add(new ApiJsonpProvider());

    ApiCrossOriginResourceSharingFilter corsFilter = new ApiCrossOriginResourceSharingFilter();
    // Allows credentialed cross-origin requests.
    corsFilter.setAllowCredentials(true);
    providers.add(corsFilter);

    // The request conversion filter is added only when this system property equals "true",
    // ignoring case.
    String jsonConversion = System.getProperty("valdator.api.JSONConversionEnabled");
    if (jsonConversion != null && jsonConversion.equalsIgnoreCase("true"))
    {
      providers.add(new ApiRequestConversionFilter());
    }

    WebApplicationExceptionMapper exceptionMapper = new WebApplicationExceptionMapper();
    // Exceptions are still mapped to responses, but without printing stack traces.
    exceptionMapper.setPrintStackTrace(false);
    providers.add(exceptionMapper);

    sf.setProviders(providers);
    sf.setInvoker(new ApiJAXRSInvoker());

    Map<Object, Object> extensionMappings = new HashMap<Object, Object>();
    // Lets a path suffix such as ".json", ".js" or ".xml" pick the response media type.
    extensionMappings.put("json", "application/json");
    extensionMappings.put("js", "application/javascript");
    extensionMappings.put("xml", "application/xml");
    sf.setExtensionMappings(extensionMappings);

    Map<String, Object> properties = new HashMap<String, Object>();
    // Attachments larger than 100000 bytes are not held fully in memory.
    properties.put("attachment-memory-threshold", "100000");
    sf.setProperties(properties);

    // The JAX-RS binding factory must be registered on this bus before create, or the endpoint
    // cannot be bound.
    BindingFactoryManager manager = sf.getBus().getExtension(BindingFactoryManager.class);
    JAXRSBindingFactory factory = new JAXRSBindingFactory();
    factory.setBus(sf.getBus());
    manager.registerBindingFactory(JAXRSBindingFactory.JAXRS_BINDING_ID, factory);

    try
    {
      // A failure is only printed; initialize goes on to write the marker and signal ready.
      sf.create();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * One SOAP endpoint per service at its own address; exceptions from create reach the per-service
   * catch in initialize.
   */
  private void initializeJaxWs(ServiceInfo info)
  {
    JaxWsServerFactoryBean sf = new JaxWsServerFactoryBean();

    sf.setAddress(info.address);
    sf.setServiceClass(info.interf);
    sf.setServiceBean(info.impl);

    sf.setServiceFactory(getServiceFactory());
    sf.create();
  }

  /**
   * Uses JAXB data binding; JAX-WS annotations are read first, with the default configuration as
   * fallback.
   */
  private ReflectionServiceFactoryBean getServiceFactory()
  {
    JaxWsServiceFactoryBean result = new ApiJaxWsServiceFactoryBean();

    result.setDataBinding(new JAXBDataBinding());

    List<AbstractServiceConfiguration> serviceConfigurations = new ArrayList<AbstractServiceConfiguration>();
    serviceConfigurations.add(new JaxWsServiceConfiguration());
    serviceConfigurations.add(new DefaultServiceConfiguration());
    result.setServiceConfigurations(serviceConfigurations);

    return result;
  }
}
