package valdator.roiprotocols.smtpextern.common;

import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the SMTP submission server that name classes: the session class
 * (SmtpExternSession) and the storage class (MailStorageInterface), read from the class path
 * resource valdator/roiprotocols/smtpextern/server/properties/SmtpExtern.properties (the file the
 * SMTP autoupdate 1.0.0 lays into the server's archive).
 */
public class SmtpExternProperties
{
  private static final String RESOURCE = "/valdator/roiprotocols/smtpextern/server/properties/SmtpExtern.properties";

  private static SmtpExternProperties instance = null;

  private Properties properties = new Properties();

  private SmtpExternProperties() throws Exception
  {
    InputStream in = SmtpExternProperties.class.getResourceAsStream(RESOURCE);
    if (in == null)
    {
      throw new Exception("SMTP settings not found: " + RESOURCE);
    }
    try
    {
      properties.load(in);
    }
    finally
    {
      in.close();
    }
  }

  public static synchronized SmtpExternProperties getInstance() throws Exception
  {
    if (instance == null)
    {
      instance = new SmtpExternProperties();
    }
    return instance;
  }

  public String getSmtpSessionClass()
  {
    return properties.getProperty("SmtpSessionClass");
  }

  public String getMailStorageClass()
  {
    return properties.getProperty("MailStorageClass");
  }
}
