package valdator.roi.server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashMap;
import java.util.Properties;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.mariadb.jdbc.MariaDbPoolDataSource;

import valdator.roi.server.container.ContainerTransaction;
import valdator.roi.server.container.EjbContainer;
import valdator.roi.server.container.JmsProvider;
import valdator.roi.server.container.ServiceDeployer;

/**
 * The server's start: reads the settings, prepares the folders the code expects of its
 * application server and serves the web application (src/main/webapp) on embedded Jetty.
 */
public class RoiServer {

  public static final String SETTINGS = "server.properties";

  private final Properties settings;
  private Server jetty;

  public RoiServer(Properties settings) {
    this.settings = settings;
  }

  /** The settings file with each entry overridden by a system property of the same name. */
  public static Properties loadSettings() throws Exception {
    Properties settings = new Properties();
    try (InputStream in = RoiServer.class.getResourceAsStream(SETTINGS)) {
      settings.load(in);
    }
    for (String name : settings.stringPropertyNames()) {
      settings.setProperty(name, System.getProperty(name, settings.getProperty(name)));
    }
    return settings;
  }

  public String getSetting(String name) {
    return settings.getProperty(name);
  }

  /** The folders the code expects of its application server, under the data folder. */
  private void prepareFolders() {
    File data = new File(getSetting("server.data.dir")).getAbsoluteFile();
    File home = new File(data, "jboss");
    File serverHome = new File(home, "server/default");
    serverHome.mkdirs();
    System.setProperty("jboss.home.dir", home.getPath());
    System.setProperty("jboss.server.home.dir", serverHome.getPath());
  }

  /**
   * The deploy folder the autoupdate services read (${jboss.server.home.dir}/deploy, their setting
   * DeployDirectory in services.properties): the class path tree deploy/ (module lists
   * AutoUpdateSql.xml and AutoUpdateApplication.xml, the application's descriptors) is copied
   * there, the module lists at every start, the other files when they are not there yet.
   */
  private void layOutDeployFolder() throws Exception {
    final Path target = Paths.get(System.getProperty("jboss.server.home.dir"), "deploy");
    URI source = RoiServer.class.getResource("/deploy").toURI();
    FileSystem jar = null;
    if ("jar".equals(source.getScheme())) {
      jar = FileSystems.newFileSystem(source, new HashMap<String, Object>());
    }
    try {
      final Path root = Paths.get(source);
      Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
          Path to = target.resolve(root.relativize(file).toString());
          String name = file.getFileName().toString();
          if (!Files.exists(to) || name.equals("AutoUpdateSql.xml") || name.equals("AutoUpdateApplication.xml")) {
            Files.createDirectories(to.getParent());
            Files.copy(file, to, StandardCopyOption.REPLACE_EXISTING);
          }
          return FileVisitResult.CONTINUE;
        }
      });
    } finally {
      if (jar != null) {
        jar.close();
      }
    }
  }

  private MariaDbPoolDataSource pool;

  /**
   * The core without the web server: the database (installed on an empty one), the naming with
   * the data source (java:/RoiDS) and the UserTransaction, the JMS provider, the enterprise beans
   * and, unless server.services is false, the services.
   */
  public void startContainer() throws Exception {
    prepareFolders();
    layOutDeployFolder();
    // PortableRemoteObject.narrow on the container's local homes
    if (System.getProperty("javax.rmi.CORBA.PortableRemoteObjectClass") == null) {
      System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass",
          "valdator.roi.server.container.LocalRemoteObjectDelegate");
    }
    // the database is made when it does not exist yet
    String url = getSetting("server.db.url");
    if (!url.contains("createDatabaseIfNotExist")) {
      url += (url.contains("?") ? "&" : "?") + "createDatabaseIfNotExist=true";
    }
    pool = new MariaDbPoolDataSource(url);
    pool.setUser(getSetting("server.db.user"));
    pool.setPassword(getSetting("server.db.password"));
    pool.setMaxPoolSize(Integer.parseInt(getSetting("server.db.poolsize")));
    boolean installed = new DatabaseInstaller(pool).installIfEmpty(getSetting("server.admin.password"));
    EjbContainer.bind("java:/RoiDS", ContainerTransaction.transactional(pool));
    EjbContainer.bind("UserTransaction", ContainerTransaction.getUserTransaction());
    JmsProvider.start();
    EjbContainer.deployAll();
    if (installed) {
      // the first start's steps that need the object model (sessions, the MetaDb seed)
      FirstStart.run(getSetting("server.admin.password"));
    }
    if (Boolean.parseBoolean(getSetting("server.services"))) {
      ServiceDeployer.startAll();
    }
  }

  public void stopContainer() throws Exception {
    ServiceDeployer.stopAll();
    JmsProvider.stop();
    if (pool != null) {
      pool.close();
      pool = null;
    }
  }

  public void start() throws Exception {
    startContainer();

    // the JAXB implementation of the API's SOAP and XML beans (jaxb-impl 2.2) uses reflective
    // accessors instead of classes it would inject into java.lang (closed on Java 17)
    System.setProperty("com.sun.xml.bind.v2.bytecode.ClassTailor.noOptimize", "true");
    jetty = new Server(Integer.parseInt(getSetting("server.http.port")));
    WebAppContext webapp = new WebAppContext();
    webapp.setContextPath("/");
    webapp.setResourceBase(RoiServer.class.getResource("/webapp").toExternalForm());
    webapp.setParentLoaderPriority(true);
    webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
        ".*/[^/]*jstl[^/]*\\.jar$|.*/apache-jsp[^/]*\\.jar$|.*/struts[^/]*\\.jar$");
    webapp.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(),
        new MetaInfConfiguration(), new FragmentConfiguration(), new EnvConfiguration(), new PlusConfiguration(),
        new AnnotationConfiguration(), new JettyWebXmlConfiguration()});
    webapp.setThrowUnavailableOnStartupException(true);
    // the web UI (roiwebui.war) at /roiwebui: the same folder, its own descriptor
    WebAppContext webui = new WebAppContext();
    webui.setContextPath("/roiwebui");
    webui.setResourceBase(webapp.getResourceBase());
    webui.setDescriptor(RoiServer.class.getResource("/webapp/WEB-INF/roiwebui-web.xml").toExternalForm());
    webui.setParentLoaderPriority(true);
    webui.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern",
        webapp.getAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern"));
    webui.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(),
        new MetaInfConfiguration(), new FragmentConfiguration(), new EnvConfiguration(), new PlusConfiguration(),
        new AnnotationConfiguration(), new JettyWebXmlConfiguration()});
    webui.setThrowUnavailableOnStartupException(true);
    ContextHandlerCollection contexts = new ContextHandlerCollection();
    contexts.setHandlers(new Handler[] {webapp, webui});
    jetty.setHandler(contexts);
    jetty.setStopAtShutdown(false);
    jetty.start();
    // the port the server listens on, for the MetaDb values naming it (the SOAP
    // providers' url http://localhost:${server.http.localport}/dynawebservices/call)
    System.setProperty("server.http.localport", String.valueOf(getPort()));
    // the static SOAP calls (the document service that extracts the text the search index
    // holds) go to this server's router, not to the port of the client properties' default
    if (System.getProperty("valdator.agceptit.dynawebservices.WebServiceUrl") == null) {
      System.setProperty("valdator.agceptit.dynawebservices.WebServiceUrl", "http://localhost:" + getPort() + "/dynawebservices/call");
    }
  }

  /** The HTTP port the server listens on (the one chosen when the setting is 0). */
  public int getPort() {
    return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
  }

  public void stop() throws Exception {
    jetty.stop();
    stopContainer();
  }

  public static void main(String[] args) throws Exception {
    final RoiServer server = new RoiServer(loadSettings());
    server.start();
    Runtime.getRuntime().addShutdownHook(new Thread() {
      public void run() {
        try {
          server.stop();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    System.out.println("Server started on port " + server.getPort());
    server.jetty.join();
  }
}
