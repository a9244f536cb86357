package valdator.roi.server;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;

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

  public void start() throws Exception {
    File data = new File(getSetting("server.data.dir")).getAbsoluteFile();
    File home = new File(data, "jboss");
    File serverHome = new File(home, "server/default");
    serverHome.mkdirs();
    System.setProperty("jboss.home.dir", home.getPath());
    System.setProperty("jboss.server.home.dir", serverHome.getPath());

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
    jetty.setHandler(webapp);
    jetty.setStopAtShutdown(false);
    jetty.start();
  }

  /** The HTTP port the server listens on (the one chosen when the setting is 0). */
  public int getPort() {
    return ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
  }

  public void stop() throws Exception {
    jetty.stop();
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
