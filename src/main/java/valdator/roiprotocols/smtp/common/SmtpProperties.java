package valdator.roiprotocols.smtp.common;

import java.io.InputStream;
import java.util.Properties;

/**
 * The settings of the SMTP delivery server that name classes: the session class (SmtpSession)
 * and the storage class (MailStorageInterface), read from the class path resource
 * valdator/roiprotocols/smtp/server/properties/Smtp.properties.
 */
public class SmtpProperties
{
  private static final String RESOURCE = "/valdator/roiprotocols/smtp/server/properties/Smtp.properties";

  private static SmtpProperties instance = null;

  private Properties properties = new Properties();

  private SmtpProperties() throws Exception
  {
    InputStream in = SmtpProperties.class.getResourceAsStream(RESOURCE);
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

  public static synchronized SmtpProperties getInstance() throws Exception
  {
    if (instance == null)
    {
      instance = new SmtpProperties();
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
