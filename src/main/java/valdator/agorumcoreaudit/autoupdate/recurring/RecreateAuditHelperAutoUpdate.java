package valdator.agorumcoreaudit.autoupdate.recurring;

import java.io.File;
import java.io.IOException;

/**
 * Checks for and removes the audit recreation info file in the server home
 * directory
 */
public final class RecreateAuditHelperAutoUpdate
{
	/**
	 * This is read with System.getProperty, so it names a JVM system property, not an environment
	 * variable.
	 */
	public static final String SERVER_HOME_ENV = "jboss.server.home.dir";
	public static final String RECREATE_FILE = "audit_recreate.info";

	/**
	 * Static helpers only; no instances.
	 */
	private RecreateAuditHelperAutoUpdate()
	{
	}

	/**
	 * Checks if the recreate audit info file exists
	 * 
	 * @return true if the file exists
	 */
	public static boolean doRecreate() throws IOException
	{
		final String serverHome = System.getProperty(SERVER_HOME_ENV);

		final StringBuilder fileName = new StringBuilder();
		fileName.append(serverHome).append("/").append(RECREATE_FILE);

		final File f = new File(fileName.toString());

		// Only the file's existence is checked; its contents are never read.
		if (f.exists())
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Removes the recreate audit info file
	 */
	public static void removeRecreateInfo() throws IOException
	{
		final String serverHome = System.getProperty(SERVER_HOME_ENV);

		final StringBuilder fileName = new StringBuilder();
		// If the property is unset, StringBuilder appends "null", giving
		// "null/audit_recreate.info".
		fileName.append(serverHome).append("/").append(RECREATE_FILE);
		final File f = new File(fileName.toString());

		// Does nothing when the marker file is already gone.
		if (f.exists())
		{
			f.delete();
		}
	}
}
