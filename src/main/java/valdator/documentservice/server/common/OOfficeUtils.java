/*
 * Runs an external office process over a UNO socket connection and uses it to convert, fill in and
 * print documents, plus a ZIP-based text extraction that needs no office. Callers get one shared
 * instance from getOOfficeUtilsInstance, whose init resolves paths, runs optional chmod commands
 * and starts one QueueThread. startConversion wraps each request in a ConversionThread, queues it
 * and polls until it is done. The queue thread starts queued ConversionThreads in order, each
 * waiting up to a timeout; each one makes sure the office is reachable, then runs the converter in
 * a ConverterControlThread while watching for a timeout or a crash report, and kills the office
 * when either occurs. The conversion helpers share officeConnection and retries: on failure, retry
 * kills and restarts the office once and the loop continues with the fresh connection.
 */
package valdator.documentservice.server.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.file.FileUtil;
import valdator.commons.file.WildcardFilter;
import valdator.commons.jboss.JBossPathUtil;
import valdator.commons.string.StringConverterUtils;
import valdator.commons.system.SystemTools;
import valdator.commons.utils.OsTool;
import valdator.documentservice.client.common.DocumentServiceStatisticHolder;
import valdator.documentservice.server.interfaces.OOfficeConverterInterface;

import com.sun.star.awt.XPrinterServer;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.container.XNameAccess;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.text.XTextFieldsSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.view.XPrintable;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OOfficeUtils
{
	/**
	 * Set once by getOOfficeUtilsInstance; every caller of that method gets this same instance.
	 */
	public static OOfficeUtils				oofficeUtils						= null;

	private String							serverHome							= null;
	private String							textIndexBasePath					= null;
	/**
	 * Time in ms of the last crash-report check; static, so it is shared across all threads that
	 * call killCrashRep, which only runs again once killChrasRepTimeOffset ms have passed since
	 * this.
	 */
	private static long						lastCrashRepTime					= 0;
	/**
	 * Cap on the growth of killChrasRepTimeOffset: it grows by 10 only while it is at or below
	 * this value, so it tops out at 10010.
	 */
	private final static long				MAX_CRASHREP_OFFSET					= 10000;
	/**
	 * Minimum gap in ms between crash-report checks; drops to 10 after a crash report is found,
	 * then grows by 10 with each clean check (10, 20, 30 ...), so checks are frequent right after
	 * a crash and slow down again.
	 */
	private static long						killChrasRepTimeOffset				= 10000;

	/**
	 * Drains stderr of the office process started here; null means this instance has not started
	 * an office, which startUpOfficeServer treats as "not running" even if the port is open.
	 */
	private ProcessThread					officeProcessThread					= null;
	/**
	 * Remote UNO service manager from connectToOffice; passed to converters and reread by the
	 * retry loops after a restart.
	 */
	private Object							officeConnection					= null;
	private boolean							initialized							= false;
	private QueueThread						queueThread							= null;
	private OOfficeConfig					config								= null;
	/**
	 * Retry counter shared by all conversion helpers; each public helper resets it
	 * (convertOOfficeToXXX only when withRetries is true), and retry then allows one restart. The
	 * warmup in startUpOfficeServer passes first as withRetries, so a warmup during a retry leaves
	 * the count alone.
	 */
	private int								retries								= 0;

	/**
	 * Synchronized so concurrent first calls create and init one instance; metaDb is used only by
	 * that first call and ignored afterwards.
	 */
	public static synchronized OOfficeUtils getOOfficeUtilsInstance(MetaDb metaDb)
	{
		if (oofficeUtils == null)
		{
			oofficeUtils = new OOfficeUtils();
			oofficeUtils.init(metaDb);
		}
		return oofficeUtils;
	}

	/**
	 * Blocks the caller, polling every 100 ms, until the queue thread has run the request; outcome
	 * goes into returnParameters, where a failure sets "failed" and "SystemStatisticError". An
	 * interrupt during the wait is logged and the method returns while the request may still be
	 * pending.
	 */
	public void startConversion(DocumentServiceStatisticHolder systemStatistic, OOfficeConverterInterface converter, Map<String, String> returnParameters)
	{
		if (systemStatistic.create.logDebug())
		{
			systemStatistic.create.debug("StartConversion....", null, null);
		}
		ConversionThread conversionThread = new ConversionThread(systemStatistic, converter, returnParameters);
		// queueIt only appends; the QueueThread started in init picks the request up, which is why
		// instances come from getOOfficeUtilsInstance.
		queueThread.queueIt(conversionThread);

		try
		{
			while (!conversionThread.isFinished)
			{
				Thread.sleep(100);
			}
		}
		catch (Exception e)
		{
			systemStatistic.create.error("Error in conversion", null, e);
		}
	}

	/**
	 * Guarded by initialized; the two paths read here feed the ${base_path_server} and
	 * ${base_path_textindex} placeholders in replace.
	 */
	private void init(MetaDb metaDb)
	{
		if (!initialized)
		{
			serverHome = JBossPathUtil.getServerHomePath();
			textIndexBasePath = JBossPathUtil.getDocumentServicePath();
			config = new OOfficeConfig(metaDb);

			try
			{
				// On Unix each configured chmod entry, with placeholders replaced, runs through
				// the configured shell; the try wraps the whole loop, so the first failure
				// silently skips the remaining entries and init still goes on.
				if (config.getIsUnix())
				{
					FileUtil fu = new FileUtil();
					int len = config.getChmod().length;

					for (int i = 0; i < len; i++)
					{

						fu.chmod(replace(config.getChmod()[i]), null, config.getShellCommand(), config.getShellParameter());
					}
				}
			}
			catch (Exception e)
			{}
			// Started after config is set, because QueueThread.run reads
			// config.getConverterTimeout for each job.
			queueThread = new QueueThread();
			queueThread.start();

			initialized = true;
		}
	}

	/**
	 * Returns true once a tested connection exists. Cases: port open and started here leads to a
	 * connection test; port open but not started here, or port closed, leads to kill and restart.
	 * With first true it makes up to two attempts, otherwise one.
	 */
	private boolean startUpOfficeServer(DocumentServiceStatisticHolder systemStatistic, boolean first)
	{
		int c;
		int attempts;
		SleepThread st;
		boolean officeIsStarted;
		String[] execOfficePath;
		Process pr;
		boolean officeRuns;

		officeIsStarted = false;
		attempts = 0;

		do
		{
			try
			{
				officeRuns = isOfficeRunning();

				// an office that was not started by us is treated as not running
				if (officeRuns && officeProcessThread == null)
				{
					officeRuns = false;
				}
				else if (!officeRuns && officeProcessThread != null)
				{
					if (systemStatistic.create.logDebug())
					{
						systemStatistic.create.debug("Office is running, but not listening, kill it", null, null);
					}
					officeRuns = false;
				}

				if (officeRuns)
				{
					// wenn das Office laeuft, aber wir uns nicht connecten koennen, dann Office kill, und neu starten!
					officeRuns = testOfficeConnection();
					if (!officeRuns)
					{
						if (systemStatistic.create.logDebug())
							systemStatistic.create.debug("Office is running, but we couldn't connect, kill it", null, null);
					}
				}

				if (!officeRuns)
				{
					if (systemStatistic.create.logDebug())
					{
						systemStatistic.create.debug("Startup Office...", null, null);
					}
					// Kill first so the port is free, then remove stale temp files, before
					// launching a new office.
					killOfficeProcess(systemStatistic);
					cleanUpOfficeFiles(systemStatistic);
					execOfficePath = replace(config.getOfficeProcess());
					printArray(systemStatistic, execOfficePath);
					// Null env and working directory make the process inherit those of this JVM;
					// ProcessThread logs its stderr at debug level.
					pr = exec(execOfficePath, null, null);
					officeProcessThread = new ProcessThread(systemStatistic, pr);
					officeProcessThread.start();
					c = 0;

					// Waits up to 5 × 4 s = 20 s, checking the port after each pause and stopping
					// early once it opens; the connect below runs even if the port never opened.
					while (c < 5)
					{
						// Starting a SleepThread and joining it with the same timeout works as a
						// plain 4 s pause of this thread.
						st = new SleepThread(4000);
						st.start();
						st.join(4000);
						c++;

						if (isOfficeRunning())
						{
							break;
						}
					}

					if (systemStatistic.create.logDebug())
					{
						systemStatistic.create.debug("Office started", null, null);
					}
					officeIsStarted = connectToOffice(systemStatistic);

					if (systemStatistic.create.logDebug())
					{
						systemStatistic.create.debug("Connect to Office: " + officeIsStarted, null, null);
					}
					// Warmup
					if (officeIsStarted)
					{
						// This local shadows the serverHome field and is read from a system
						// property instead.
						String serverHome = System.getProperty("jboss.server.home.dir");
						File inFile = new File(serverHome + "/deploy/roi.ear/documentservice/warmup.doc");
						File outFile = new File(new Date().getTime() + "_warmup.doc.pdf");

						try
						{
							convertOOfficeToXXX(systemStatistic, inFile, outFile, "writer_pdf_Export", officeConnection, null, null, first);
						}
						finally
						{
							if (outFile.exists())
							{
								outFile.delete();
							}
						}
					}

				}
				else
				{
					officeIsStarted = true;
				}
			}
			catch (Exception e)
			{
				systemStatistic.create.error("Error in startupOfficeServer", null, e);
			}
			// Trace with first true: attempt 1 fails, attempts becomes 1 and the loop repeats;
			// attempt 2 fails, attempts becomes 2 and the loop breaks. With first false the loop
			// breaks after one attempt.
			if (!officeIsStarted)
			{
				attempts++;

				if (!first || attempts > 1)
				{
					break;
				}
				if (systemStatistic.create.logDebug())
				{
					systemStatistic.create.debug("Retrying the connect....", null, null);
				}
			}
		}
		while (!officeIsStarted);

		return officeIsStarted;
	}

	/**
	 * Deletes files matching sv*.tmp in /tmp, or in %TEMP% when OsTool reports "WINDOWS"; errors
	 * are logged and not thrown, so startup continues.
	 */
	private void cleanUpOfficeFiles(DocumentServiceStatisticHolder systemStatistic)
	{
		File tmpDir;
		SystemTools systemTools;
		String tmpDirS;

		try
		{
			systemTools = new SystemTools();
			tmpDirS = "/tmp";

			if (OsTool.getOs().equals("WINDOWS"))
			{
				tmpDirS = systemTools.getEnv("TEMP");
			}

			tmpDir = new File(tmpDirS);
			delSub(tmpDir, "sv*.tmp");
		}
		catch (Exception e)
		{
			systemStatistic.create.error("error in cleanUpOfficeFiles", null, e);
		}
	}

	/**
	 * Deletes only direct children matching the wildcard; listFiles returns null for a missing or
	 * unreadable directory, and then nothing is deleted.
	 */
	private void delSub(File tmpDir, String wildcard) throws Exception
	{
		WildcardFilter filter;
		File[] files;
		FileUtil fu;
		int len;

		filter = new WildcardFilter(wildcard, '*');
		files = tmpDir.listFiles(filter);
		fu = new FileUtil();

		if (files != null)
		{
			len = files.length;

			for (int i = 0; i < len; i++)
			{
				fu.delete(files[i]);
			}
		}
	}

	/**
	 * path is the working directory for the new process; null means the current one.
	 */
	private Process exec(String[] cmd, String[] env, File path) throws Exception
	{
		String[] cmdArr;
		int len;

		cmdArr = new String[2 + cmd.length];
		cmdArr[0] = config.getShellCommand();
		cmdArr[1] = config.getShellParameter();
		len = cmd.length;

		for (int i = 2; i < len + 2; i++)
		{
			cmdArr[i] = cmd[i - 2];
		}
		return Runtime.getRuntime().exec(cmd, env, path);
	}

	/**
	 * Order: crash-report check, 500 ms pause, drop the connection reference, destroy the process
	 * started here, run the configured kill script from the scripts path, pause 500 ms, then poll
	 * the port for up to 10 s. Errors are logged and never thrown.
	 */
	private void killOfficeProcess(DocumentServiceStatisticHolder systemStatistic)
	{
		int c;
		SleepThread st;
		File execFile;
		String[] killCommand;
		Process prKill;
		ProcessThread pt;

		try
		{
			killCrashRep(systemStatistic);

			st = new SleepThread(500);
			st.start();
			st.join(500);

			if (officeConnection != null)
			{
				// closeOfficeConnection only clears the reference; nothing is sent to the office.
				closeOfficeConnection();
			}
			if (officeProcessThread != null)
			{
				officeProcessThread.kill();
				officeProcessThread = null;
			}

			// A failing kill script is ignored so that the port polling below still runs.
			try
			{
				execFile = new File(replace(config.getScriptsPath()));
				killCommand = replace(config.getKillOfficeProcess());
				printArray(systemStatistic, killCommand);
				prKill = exec(killCommand, null, execFile);
				pt = new ProcessThread(systemStatistic, prKill);
				pt.start();
				st = new SleepThread(500);
				st.start();
				st.join(500);
			}
			catch (Exception e)
			{}

			// Up to 10 checks one second apart, leaving the loop as soon as the port is closed.
			for (c = 0; c < 10; c++)
			{
				if (!isOfficeRunning())
				{
					break;
				}
				st = new SleepThread(1000);
				st.start();
				st.join(1000);
			}

			if (isOfficeRunning())
			{
				systemStatistic.create.error("Another process is using the OpenOffice-Server-Port (8100)!", null, null);
			}
		}
		catch (Exception e)
		{
			systemStatistic.create.error("error in killOfficeProcess", null, e);
		}
	}

	private void printArray(DocumentServiceStatisticHolder systemStatistic, String[] s)
	{
		int len;

		if (s != null)
		{
			len = s.length;

			for (int i = 0; i < len; i++)
			{
				if (systemStatistic.create.logDebug())
				{
					systemStatistic.create.debug("printArray: " + s[i], null, null);
				}
			}
		}
	}

	/**
	 * Substitutes the four placeholders; e.g. with host "localhost" and port 2002,
	 * "${OfficeHost}:${OfficePort}" becomes "localhost:2002". String.replace throws if a
	 * substituted value is null.
	 */
	private String replace(String command)
	{
		command = command.replace("${base_path_server}", serverHome);
		command = command.replace("${base_path_textindex}", textIndexBasePath);
		command = command.replace("${OfficePort}", "" + config.getOfficePort());
		command = command.replace("${OfficeHost}", config.getOfficeHost());

		return command;
	}

	/**
	 * Overwrites each element of the given array and returns that same array.
	 */
	private String[] replace(String[] command)
	{
		int len;

		len = command.length;

		for (int i = 0; i < len; i++)
		{
			command[i] = replace(command[i]);
		}
		return command;
	}

	/**
	 * Port probe only: a Socket that constructs without error is connected and bound. Refused
	 * connections and unknown hosts end in the catch and give false.
	 */
	public boolean isOfficeRunning()
	{
		Socket officeSocket;
		boolean officeRuns = false;

		try
		{
			officeSocket = new Socket(config.getOfficeHost(), config.getOfficePort());
			if (officeSocket.isBound())
			{
				officeRuns = true;
				officeSocket.close();
			}
		}
		catch (Exception e)
		{}
		return officeRuns;
	}

	/**
	 * Bootstraps a local UNO context, resolves the remote service manager via a URL such as
	 * "uno:socket,host=localhost,port=2002;urp;StarOffice.ServiceManager", and counts as success
	 * only if testOfficeConnection then passes.
	 */
	private boolean connectToOffice(DocumentServiceStatisticHolder systemStatistic)
	{
		boolean connectSuccessful = false;

		try
		{
			XComponentContext componentContext;
			XMultiComponentFactory componentFactory;
			Object urlResolverObject;
			XUnoUrlResolver urlResolver;

			componentContext = Bootstrap.createInitialComponentContext(null);
			componentFactory = componentContext.getServiceManager();

			urlResolverObject = componentFactory.createInstanceWithContext("com.sun.star.bridge.UnoUrlResolver", componentContext);
			urlResolver = UnoRuntime.queryInterface(XUnoUrlResolver.class, urlResolverObject);

			officeConnection = urlResolver.resolve("uno:socket,host=" + config.getOfficeHost() + ",port=" + config.getOfficePort() + ";urp;StarOffice.ServiceManager");
			connectSuccessful = testOfficeConnection();
		}
		catch (Exception e)
		{
			systemStatistic.create.error("errror in connectToOffice", null, e);
		}
		return connectSuccessful;
	}

	/**
	 * Makes one cheap remote call; any exception, including a dropped or cleared connection,
	 * yields false.
	 */
	private boolean testOfficeConnection()
	{
		XMultiComponentFactory componentFactory;
		boolean connectSuccessful = false;

		try
		{
			componentFactory = UnoRuntime.queryInterface(XMultiComponentFactory.class, officeConnection);
			componentFactory.getAvailableServiceNames();
			connectSuccessful = true;
		}
		catch (Exception e)
		{
			// Ignore it
		}
		return connectSuccessful;
	}

	private void closeOfficeConnection()
	{
		officeConnection = null;
	}

	/**
	 * Deletes entries named ngfsindexfilterservice_* older than 600000 ms (10 minutes) from the
	 * parent of a relative dummy path, directories recursively; every error is swallowed.
	 */
	private void cleanUpFiles(DocumentServiceStatisticHolder systemStatistic)
	{
		File f;
		File fParent;
		File[] subFiles;
		int len;

		try
		{
			f = new File("dummy_ngfsindexfilter");
			fParent = new File(f.getParent());

			if (fParent.exists())
			{
				subFiles = fParent.listFiles();

				if (subFiles != null)
				{
					len = subFiles.length;

					for (int i = 0; i < len; i++)
					{
						// E.g. an entry last modified 11 minutes ago gives 660000 > 600000 and is
						// deleted; one from 5 minutes ago is kept.
						if (subFiles[i].getName().startsWith("ngfsindexfilterservice_") && System.currentTimeMillis() - subFiles[i].lastModified() > 600000)
						{
							if (subFiles[i].isDirectory())
							{
								if (systemStatistic.create.logDebug())
								{
									systemStatistic.create.debug("cleanupFiles: deleting: " + subFiles[i].getName(), null, null);
								}
								deleteDirRec(systemStatistic, subFiles[i]);
							}
							else
							{
								try
								{
									if (systemStatistic.create.logDebug())
									{
										systemStatistic.create.debug("cleanupFiles: deleting: " + subFiles[i].getName(), null, null);
									}
									subFiles[i].delete();
								}
								catch (Exception e)
								{}
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			// Ignore it
		}
	}

	/**
	 * Depth-first: deletes files and subdirectories first, then the directory itself; return
	 * values of delete are not checked.
	 */
	private void deleteDirRec(DocumentServiceStatisticHolder systemStatistic, File f) throws Exception
	{
		File[] files;
		int len;

		files = f.listFiles();

		if (files != null)
		{
			len = files.length;

			for (int i = 0; i < len; i++)
			{
				if (files[i].isDirectory())
				{
					deleteDirRec(systemStatistic, files[i]);
				}
				else
				{
					if (systemStatistic.create.logDebug())
					{
						systemStatistic.create.debug("deleteDirRec: deleting: " + files[i].getName(), null, null);
					}
					files[i].delete();
				}
			}
		}
		f.delete();
	}

	/**
	 * Throttled check that runs the configured kill script and reads all its stdout. If the output
	 * lacks the configured crashRepMsg, a crash report counts as found and killed: it returns true
	 * and shrinks the gap to 10 ms; otherwise the gap grows by 10.
	 */
	private boolean killCrashRep(DocumentServiceStatisticHolder systemStatistic)
	{
		boolean killed = false;
		long now = System.currentTimeMillis();
		File execFile;
		String[] killCommand;
		Process prKill;
		ProcessOutputThread pt;
		String output;
		String crashRepMsg;

		if (lastCrashRepTime < (now - killChrasRepTimeOffset))
		{
			// Stamped before the script runs, so a failing script still counts toward the
			// throttle.
			lastCrashRepTime = now;
			try
			{
				execFile = new File(replace(config.getScriptsPath()));
				killCommand = replace(config.getKillCrashRepProcess());
				printArray(systemStatistic, killCommand);
				prKill = exec(killCommand, null, execFile);
				pt = new ProcessOutputThread(prKill);
				pt.start();

				// Waits in 50 ms steps until the output thread has read stdout to its end, so
				// getOutput below holds the full text.
				while (pt.isRunning())
				{
					pt.join(50);
				}
				output = pt.getOutput();
				crashRepMsg = config.getCrashRepMsg();

				// The configured message in the output means nothing was found; its absence is
				// treated as a killed crash report.
				if ((output.indexOf(crashRepMsg)) == -1)
				{
					systemStatistic.create.warn("Found a CrashRep", null, null);
					killed = true;
					// Trace: gap 10000 and a clean run gives 10010; a further clean run leaves it
					// at 10010 because it is above the cap.
					killChrasRepTimeOffset = 10;
				}
				else if (killChrasRepTimeOffset <= MAX_CRASHREP_OFFSET)
				{
					killChrasRepTimeOffset += 10;
				}
			}
			catch (Exception e)
			{}
		}
		return killed;
	}

	/**
	 * Reads DefaultContext from the remote service manager and creates a Desktop as the loader;
	 * each attempt calls it again, so after a retry the loader comes from the new connection.
	 */
	private XComponentLoader initUnoApi(Object officeConnect) throws Exception
	{
		XMultiComponentFactory componentFactory;
		XPropertySet factoryProperties;
		Object defaultContextObject;
		XComponentContext componentContext;
		XComponentLoader componentLoader;

		componentFactory = UnoRuntime.queryInterface(XMultiComponentFactory.class, officeConnect);
		factoryProperties = UnoRuntime.queryInterface(XPropertySet.class, componentFactory);
		defaultContextObject = factoryProperties.getPropertyValue("DefaultContext");
		componentContext = UnoRuntime.queryInterface(XComponentContext.class, defaultContextObject);
		componentLoader = UnoRuntime.queryInterface(XComponentLoader.class, componentFactory.createInstanceWithContext("com.sun.star.frame.Desktop", componentContext));

		return componentLoader;
	}

	/**
	 * Loads hidden, saves with storeAsURL and the given export filter, then disposes. A null
	 * document leads to a check of whether the input file exists, to pick the error text.
	 * showWindow is not read.
	 */
	public void convertFiles(DocumentServiceStatisticHolder systemStatistic, File inputFile, File outputFile, Object officeConnect, String outputFilterName, boolean showWindow) throws Exception
	{

		Object document;
		XComponentLoader componentLoader;
		String inputFileName;
		String outputFileName;
		String inputUrl;
		String outputUrl;
		PropertyValue[] propertyValue;
		XStorable storable;
		XComponent component;

		retries = 0;
		while (true)
		{
			try
			{
				componentLoader = initUnoApi(officeConnect);
				inputFileName = inputFile.getAbsolutePath();
				outputFileName = outputFile.getAbsolutePath();
				inputFileName = inputFileName.replaceAll("\\\\", "/");
				outputFileName = outputFileName.replaceAll("\\\\", "/");
				inputUrl = "file:///" + inputFileName;
				outputUrl = "file:///" + outputFileName;
				propertyValue = new PropertyValue[1];
				propertyValue[0] = new PropertyValue();
				propertyValue[0].Name = "Hidden";
				propertyValue[0].Value = Boolean.TRUE;
				// The "_blank" target with Hidden true opens the document in a new, invisible
				// frame.
				document = componentLoader.loadComponentFromURL(inputUrl, "_blank", 0, propertyValue);
				if (document == null)
				{
					if (!new File((new URL(inputUrl)).toURI()).exists())
					{
						throw new Exception("Unable to load object from url: " + inputUrl + ", file does not exist on filesystem (disk full?)");
					}
					else
					{
						throw new Exception("Unable to load object from url: " + inputUrl + ", openoffice ist not able to handle this file");
					}
				}

				storable = UnoRuntime.queryInterface(XStorable.class, document);

				if (storable == null)
				{
					throw new Exception("Unable to load OpenOffice with document");
				}

				propertyValue = new PropertyValue[2];
				propertyValue[0] = new PropertyValue();
				propertyValue[0].Name = "Overwrite";
				propertyValue[0].Value = Boolean.TRUE;
				propertyValue[1] = new PropertyValue();
				propertyValue[1].Name = "FilterName";
				propertyValue[1].Value = outputFilterName;
				storable.storeAsURL(outputUrl, propertyValue);
				component = UnoRuntime.queryInterface(XComponent.class, storable);
				component.dispose();
				return;
			}
			catch (Exception e)
			{
				// After a successful restart the field officeConnection holds the new connection
				// and replaces the caller's stale one for the next attempt.
				if (retry(systemStatistic, e))
				{
					officeConnect = officeConnection;
					continue;
				}
				throw e;
			}
		}
	}

	/**
	 * Like convertFiles, but with an optional input filter and options, and it writes with
	 * storeToURL. withRetries controls both the reset of retries and whether a failure may trigger
	 * retry at all.
	 */
	public void convertOOfficeToXXX(DocumentServiceStatisticHolder systemStatistic, File inputFile, File outputFile, String outputFilterName, Object officeConnect, String inputFilterName, String inputFilterOptions, boolean withRetries) throws Exception
	{
		Object document;
		XComponentLoader componentLoader;
		String inputFileName;
		String outputFileName;
		String inputUrl;
		String outputUrl;
		PropertyValue[] propertyValue = null;
		XStorable storable;
		XComponent component;

		if (systemStatistic.create.logDebug())
		{
			systemStatistic.create.debug("convertOOfficeToXXX: " + inputFile.getName() + " to " + outputFile.getName() + ", " + outputFilterName + " (" + inputFilterOptions + ")", null, null);
		}
		if (withRetries)
		{
			retries = 0;
		}
		while (true)
		{
			try
			{
				componentLoader = initUnoApi(officeConnect);
				inputFileName = inputFile.getAbsolutePath();
				outputFileName = outputFile.getAbsolutePath();
				inputFileName = inputFileName.replaceAll("\\\\", "/");
				outputFileName = outputFileName.replaceAll("\\\\", "/");
				inputUrl = "file:///" + inputFileName;
				outputUrl = "file:///" + outputFileName;

				// Filter options are passed unchanged, so they may be null when a filter name is
				// given.
				if (inputFilterName != null)
				{
					propertyValue = new PropertyValue[3];
					propertyValue[0] = new PropertyValue();
					propertyValue[0].Name = "Hidden";
					propertyValue[0].Value = Boolean.TRUE;
					propertyValue[1] = new PropertyValue();
					propertyValue[1].Name = "FilterName";
					propertyValue[1].Value = inputFilterName;
					propertyValue[2] = new PropertyValue();
					propertyValue[2].Name = "FilterOptions";
					propertyValue[2].Value = inputFilterOptions;
				}
				else
				{
					propertyValue = new PropertyValue[1];
					propertyValue[0] = new PropertyValue();
					propertyValue[0].Name = "Hidden";
					propertyValue[0].Value = Boolean.TRUE;
				}
				document = componentLoader.loadComponentFromURL(inputUrl, "_blank", 0, propertyValue);
				storable = UnoRuntime.queryInterface(XStorable.class, document);
				propertyValue = new PropertyValue[2];
				propertyValue[0] = new PropertyValue();
				propertyValue[0].Name = "Overwrite";
				propertyValue[0].Value = Boolean.TRUE;
				propertyValue[1] = new PropertyValue();
				propertyValue[1].Name = "FilterName";
				propertyValue[1].Value = outputFilterName;
				// storeToURL writes a copy to outputUrl without changing the location of the
				// loaded document.
				storable.storeToURL(outputUrl, propertyValue);
				component = UnoRuntime.queryInterface(XComponent.class, storable);
				component.dispose();
				if (systemStatistic.create.logDebug())
				{
					systemStatistic.create.debug("Conversion of " + inputFile.getName() + " successful", null, null);
				}
				break;
			}
			catch (Exception e)
			{
				if (systemStatistic.create.logWarn())
				{
					systemStatistic.create.warn("Conversion of " + inputFile.getName() + " NOT successful", null, null);
				}
				// Without retries the first failure is rethrown right after the warning.
				if (withRetries && retry(systemStatistic, e))
				{
					officeConnect = officeConnection;
					continue;
				}
				throw e;
			}
		}
		if (systemStatistic.create.logDebug())
		{
			systemStatistic.create.debug("Finished: convertOOfficeToXXX", null, null);
		}
	}

	public void convertOOfficeToText(DocumentServiceStatisticHolder systemStatistic, File inputFile, File outputFile) throws Exception
	{
		this.convertOOfficeToText(systemStatistic, inputFile, outputFile, null);
	}

	/**
	 * Needs no office: reads the input as a ZIP and appends the text of content.xml, meta.xml and
	 * styles.xml, in ZIP order, to one output file. On failure retry still restarts the office,
	 * and the next pass reopens and truncates the output.
	 */
	public void convertOOfficeToText(DocumentServiceStatisticHolder systemStatistic, File inputFile, File outputFile, String charSetName) throws Exception
	{
		retries = 0;
		while (true)
		{
			try
			{
				try (FileInputStream fis = new FileInputStream(inputFile);
						ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
						FileOutputStream fos = new FileOutputStream(outputFile))
				{

					ZipEntry entry;
					while ((entry = zis.getNextEntry()) != null)
					{
						if (entry.getName().equals("content.xml") || entry.getName().equals("meta.xml") || entry.getName().equals("styles.xml"))
						{
							// The reader is not closed, since closing it would close zis; it reads
							// only the bytes of the current entry.
							InputStreamReader isr = new InputStreamReader(zis, "UTF-8");
							this.removeXmlTags(isr, fos, charSetName);
						}
					}
					return;
				}
			}
			catch (Exception e)
			{
				if (!retry(systemStatistic, e))
				{
					throw e;
				}
			}
		}
	}

	/**
	 * Keeps only text between '>' and the next '<' and writes a newline for every '>'; "<p>Hi</p>"
	 * yields "\nHi\n". The writing flag carries over between 1024-char reads, so a tag split
	 * across reads is still skipped. Entities such as &amp; are written unchanged.
	 */
	private void removeXmlTags(InputStreamReader reader, FileOutputStream fos, String charSetName) throws Exception
	{
		char[] buffer = new char[1024];
		int read;
		boolean writing = false;
		StringBuffer writeBuffer;
		boolean haveContent;

		while (true)
		{
			read = reader.read(buffer);

			// read returns -1 at end of stream; a non-positive count ends the loop.
			if (read <= 0)
			{
				break;
			}
			writeBuffer = new StringBuffer();
			haveContent = false;

			for (int i = 0; i < read; i++)
			{
				if (buffer[i] == '<')
				{
					writing = false;
				}
				else
				{
					if (buffer[i] == '>')
					{
						writing = true;
						writeBuffer.append("\n");
					}
					else
					{
						if (writing)
						{
							writeBuffer.append(buffer[i]);
							haveContent = true;
						}
					}
				}
			}
			// A chunk with no text is skipped whole, so the newlines from a chunk holding only
			// tags, such as "<a><b>", are not written.
			if (haveContent)
			{
				if (charSetName == null)
				{
					// With no charset name the platform default encoding is used.
					fos.write(writeBuffer.toString().getBytes());
				}
				else
				{
					fos.write(writeBuffer.toString().getBytes(charSetName));
				}
			}
		}
	}

	/**
	 * Loads the template hidden, copies each parameter whose key equals a field master name into
	 * that master's "Content", saves with the given filter and disposes. inputFilterName is not
	 * read.
	 */
	public void generateFormDocument(DocumentServiceStatisticHolder systemStatistic, File inputFile, File outputFile, Map<String, String> parameters, String filterName, Object officeConnect, String inputFilterName)
			throws Exception
	{
		Object document;
		XComponentLoader componentLoader;
		String inputFileName;
		String outputFileName;
		String inputUrl;
		String outputUrl;
		PropertyValue[] propertyValue = null;
		XTextFieldsSupplier fieldsSupplier;
		XNameAccess fieldMasters;
		String[] elements;
		int len;
		Object fieldMaster;
		XPropertySet propertySet;
		XStorable storable;
		XComponent component;

		retries = 0;

		while (true)
		{
			try
			{
				componentLoader = initUnoApi(officeConnect);

				inputFileName = inputFile.getAbsolutePath();
				outputFileName = outputFile.getAbsolutePath();

				inputFileName = inputFileName.replaceAll("\\\\", "/");
				outputFileName = outputFileName.replaceAll("\\\\", "/");

				inputUrl = "file:///" + inputFileName;
				outputUrl = "file:///" + outputFileName;

				propertyValue = new PropertyValue[1];
				propertyValue[0] = new PropertyValue();
				propertyValue[0].Name = "Hidden";
				propertyValue[0].Value = Boolean.TRUE;

				document = componentLoader.loadComponentFromURL(inputUrl, "_blank", 0, propertyValue);

				fieldsSupplier = UnoRuntime.queryInterface(XTextFieldsSupplier.class, document);

				fieldMasters = fieldsSupplier.getTextFieldMasters();
				elements = fieldMasters.getElementNames();
				if (elements != null)
				{
					len = elements.length;
					for (int i = 0; i < len; i++)
					{
						// Masters without a matching key keep their content, and keys that match
						// no master are ignored.
						if (parameters.containsKey(elements[i]))
						{
							fieldMaster = fieldMasters.getByName(elements[i]);
							propertySet = UnoRuntime.queryInterface(XPropertySet.class, fieldMaster);
							propertySet.setPropertyValue("Content", parameters.get(elements[i]));
						}
					}
				}

				storable = UnoRuntime.queryInterface(XStorable.class, document);
				propertyValue = new PropertyValue[2];
				propertyValue[0] = new PropertyValue();
				propertyValue[0].Name = "Overwrite";
				propertyValue[0].Value = Boolean.TRUE;
				propertyValue[1] = new PropertyValue();
				propertyValue[1].Name = "FilterName";
				propertyValue[1].Value = filterName;
				storable.storeToURL(outputUrl, propertyValue);
				component = UnoRuntime.queryInterface(XComponent.class, storable);
				component.dispose();
				return;
			}
			catch (Exception e)
			{
				if (!retry(systemStatistic, e))
				{
					throw e;
				}
				officeConnect = officeConnection;
			}
		}
	}

	/**
	 * Loads the file hidden with the given input filter, selects the printer by name and prints
	 * all pages ("1-") as one collated copy.
	 */
	public void printDocument(DocumentServiceStatisticHolder systemStatistic, File inputFile, String printerName, Object officeConnect, String inputFilterName) throws Exception
	{

		Object document;
		XComponentLoader componentLoader;
		String inputFileName;
		String inputUrl;
		PropertyValue[] propertyValue = null;
		XPrintable printable;
		PropertyValue[] printerDesc;
		PropertyValue[] printOpts;

		retries = 0;
		while (true)
		{
			try
			{
				componentLoader = initUnoApi(officeConnect);
				inputFileName = inputFile.getAbsolutePath();
				inputFileName = inputFileName.replaceAll("\\\\", "/");
				inputUrl = "file:///" + inputFileName;
				propertyValue = new PropertyValue[2];
				propertyValue[0] = new PropertyValue();
				propertyValue[0].Name = "Hidden";
				propertyValue[0].Value = Boolean.TRUE;
				propertyValue[1] = new PropertyValue();
				propertyValue[1].Name = "FilterName";
				propertyValue[1].Value = inputFilterName;
				document = componentLoader.loadComponentFromURL(inputUrl, "_blank", 0, propertyValue);

				printable = UnoRuntime.queryInterface(XPrintable.class, document);

				printerDesc = new PropertyValue[1];
				printerDesc[0] = new PropertyValue();
				printerDesc[0].Name = "Name";
				printerDesc[0].Value = printerName;

				printOpts = new PropertyValue[3];
				printOpts[0] = new PropertyValue();
				printOpts[0].Name = "Pages";
				printOpts[0].Value = "1-";

				printOpts[1] = new PropertyValue();
				printOpts[1].Name = "CopyCount";
				printOpts[1].Value = new Integer(1);

				printOpts[2] = new PropertyValue();
				printOpts[2].Name = "Collate";
				printOpts[2].Value = Boolean.TRUE;

				printable.setPrinter(printerDesc);
				printable.print(printOpts);

				return;
			}
			catch (Exception e)
			{
				if (!retry(systemStatistic, e))
				{
					throw e;
				}
				officeConnect = officeConnection;
			}
		}
	}

	/**
	 * Reaches the printer list via the same DefaultContext path as initUnoApi, but creates a
	 * PrinterServer instead of a Desktop.
	 */
	public String[] getAllPrinters(DocumentServiceStatisticHolder systemStatistic, Object officeConnect) throws Exception
	{
		String[] printers;
		XMultiComponentFactory componentFactory;
		XPropertySet factoryProperties;
		Object defaultContextObject;
		XComponentContext componentContext;
		XPrinterServer printerServer;

		retries = 0;
		while (true)
		{
			try
			{
				componentFactory = UnoRuntime.queryInterface(XMultiComponentFactory.class, officeConnect);
				factoryProperties = UnoRuntime.queryInterface(XPropertySet.class, componentFactory);
				defaultContextObject = factoryProperties.getPropertyValue("DefaultContext");
				componentContext = UnoRuntime.queryInterface(XComponentContext.class, defaultContextObject);
				printerServer = UnoRuntime.queryInterface(XPrinterServer.class, componentFactory.createInstanceWithContext("com.sun.star.awt.PrinterServer", componentContext));
				printers = printerServer.getPrinterNames();
				break;
			}
			catch (Exception e)
			{
				if (!retry(systemStatistic, e))
				{
					throw e;
				}
				officeConnect = officeConnection;
			}
		}
		return printers;
	}

	/**
	 * Decides whether the caller's loop may try again. An unsupported-URL message never retries.
	 * Trace after a reset: first failure sets retries to 1, kills the office, restarts it with
	 * first false and returns true; the next failure sets 2, warns and returns false. True is
	 * returned even if the restart did not connect.
	 */
	private boolean retry(DocumentServiceStatisticHolder systemStatistic, Throwable t) throws Exception
	{

		if ("URL seems to be an unsupported one.".equals(t.getMessage()))
		{
			return false;
		}

		retries++;
		if (retries <= 1)
		{
			systemStatistic.create.info("DocumentService Retry: " + retries + "/2", null, null);
			killOfficeProcess(systemStatistic);
			startUpOfficeServer(systemStatistic, false);
		}
		else
		{
			systemStatistic.create.warn("DocumentService Retry: No Chance, giving up...", null, null);
			return false;
		}
		return true;
	}

	/**
	 * Sleeps for the given ms; callers start it and join with the same timeout, which pauses the
	 * caller.
	 */
	public class SleepThread extends Thread
	{
		private long	time	= 0L;

		public SleepThread(long time)
		{
			this.time = time;
		}

		public void run()
		{
			try
			{
				Thread.sleep(time);
			}
			catch (Exception e)
			{
				// Ignore it
			}
		}
	}

	/**
	 * Logs the stderr lines of a process at debug level and sets isRunning false once stderr ends;
	 * kill destroys the process.
	 */
	public class ProcessThread extends Thread
	{
		private Process				process			= null;
		private boolean				isRunning		= false;
		DocumentServiceStatisticHolder	systemStatistic;

		public ProcessThread(DocumentServiceStatisticHolder systemStatistic, Process pr)
		{
			process = pr;
			isRunning = true;
			this.systemStatistic = systemStatistic;
		}

		public void kill()
		{
			process.destroy();
		}

		public boolean isRunning()
		{
			return isRunning;
		}

		public void run()
		{
			try
			{
				isRunning = true;
				BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				String line = null;
				while ((line = br.readLine()) != null)
				{
					if (systemStatistic.create.logDebug())
					{
						systemStatistic.create.debug("TextIndexFilterProcess: " + line, null, null);
					}
				}
				isRunning = false;
			}
			catch (Exception e)
			{
				// Ignore it
			}
		}
	}

	/**
	 * Collects the stdout of a process into one string, each line ended by "\n"; isRunning turns
	 * false once the stream ends.
	 */
	public class ProcessOutputThread extends Thread
	{
		private Process	process		= null;
		private boolean	isRunning	= false;
		private String	outPut		= "";

		public ProcessOutputThread(Process pr)
		{
			process = pr;
			isRunning = true;
		}

		public void kill()
		{
			process.destroy();
		}

		public boolean isRunning()
		{
			return isRunning;
		}

		public String getOutput()
		{
			return outPut;
		}

		public void run()
		{
			try
			{
				isRunning = true;
				BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line = null;
				while ((line = br.readLine()) != null)
				{
					// Read through getOutput by killCrashRep only after isRunning has turned
					// false.
					outPut += line + "\n";
				}
				isRunning = false;
			}
			catch (Exception e)
			{
				// Ignore it
			}
		}
	}

	/**
	 * Runs the converter against the current officeConnection; an exception is logged and recorded
	 * in returnParameters. isRunning turning false is what ConversionThread waits for.
	 */
	public class ConverterControlThread extends Thread
	{
		private boolean								isRunning		= true;
		OOfficeConverterInterface					converter		= null;
		Map<String, String>							returnParameters	= null;
		DocumentServiceStatisticHolder					systemStatistic;

		public ConverterControlThread(DocumentServiceStatisticHolder systemStatistic, OOfficeConverterInterface converter, Map<String, String> returnParameters)
		{
			this.systemStatistic = systemStatistic;
			this.converter = converter;
			this.returnParameters = returnParameters;
		}

		public boolean isRunning()
		{
			return isRunning;
		}

		public void stopIt()
		{

		}

		public void run()
		{
			try
			{
				isRunning = true;
				// officeConnection is read when the thread starts, after startUpOfficeServer has
				// run in the same ConversionThread.
				converter.runConversion(systemStatistic, officeConnection);
				if (systemStatistic.create.logDebug())
				{
					systemStatistic.create.debug("Conversion finished!!!", null, null);
				}
				isRunning = false;
			}
			catch (Exception e)
			{
				systemStatistic.create.error("error in conversion", null, e);
				returnParameters.put("failed", "true");
				returnParameters.put("SystemStatisticError", StringConverterUtils.toString(e));
				converter = null;
				isRunning = false;
			}
			catch (ThreadDeath td)
			{
				converter = null;
				isRunning = false;
				throw td;
			}
		}
	}

	/**
	 * FIFO queue of requests with an adaptive poll: the sleep drops to 0 after a job, then rises
	 * by 5 ms per empty poll up to 500 ms (0, 5, 10 ... 500).
	 */
	private class QueueThread extends Thread
	{
		private List<ConversionThread>		queue				= new ArrayList<ConversionThread>();
		private boolean						running				= true;
		private final static long			MAX_RUNTIME_WAITTIME	= 500;
		private long						runtimeWaitTimet		= 500;

		public synchronized void queueIt(ConversionThread convThread)
		{
			// The lock on queue is the one run also takes, so adding and removing do not
			// interleave.
			synchronized (queue)
			{
				queue.add(convThread);
			}
		}

		public void run()
		{
			while (running)
			{
				try
				{
					ConversionThread convThread = null;
					synchronized (queue)
					{
						if (queue.size() > 0)
						{
							convThread = queue.get(0);
							queue.remove(0);
							runtimeWaitTimet = 0;
						}
						else if (runtimeWaitTimet < MAX_RUNTIME_WAITTIME)
						{
							runtimeWaitTimet += 5;
						}
					}
					if (convThread != null)
					{
						try
						{
							convThread.start();
							// Waits up to (timeout + 50) seconds, e.g. timeout 60 gives 110000 ms;
							// after that the next job starts even if this one is still running.
							convThread.join((config.getConverterTimeout() + 50L) * 1000L);
						}
						catch (Exception e)
						{
							// Ignore it
						}
					}
					if (runtimeWaitTimet > 0)
					{
						Thread.sleep(runtimeWaitTimet);
					}

				}
				catch (Exception e)
				{
					// Ignore it
				}
			}
		}
	}

	/**
	 * One per request: makes sure the office is up, cleans old files, runs the converter with a
	 * watchdog, and sets isFinished at the end, which startConversion polls.
	 */
	private class ConversionThread extends Thread
	{
		public boolean						isFinished		= false;
		private OOfficeConverterInterface	converterInterface	= null;
		Map<String, String>					returnParameters	= null;
		DocumentServiceStatisticHolder			systemStatistic;

		private ConversionThread(DocumentServiceStatisticHolder systemStatistic, OOfficeConverterInterface converter, Map<String, String> returnParameters)
		{
			this.isFinished = false;
			this.converterInterface = converter;
			this.returnParameters = returnParameters;
			this.systemStatistic = systemStatistic;
		}

		public void run()
		{
			boolean officeIsStarted;
			ConverterControlThread controlThread;
			long convTo;
			boolean killed = false;

			officeIsStarted = startUpOfficeServer(systemStatistic, true);
			cleanUpFiles(systemStatistic);

			if (officeIsStarted)
			{
				controlThread = new ConverterControlThread(systemStatistic, converterInterface, returnParameters);
				controlThread.start();
				// Budget in 5-second slices, each up to 50 joins of 100 ms; e.g. timeout 60 gives
				// 12 slices, or 60 s. Integer division makes 7 give one slice, and 4 give zero, so
				// the loop is skipped and a still-running conversion kills the office at once.
				convTo = config.getConverterTimeout() / 5L;

				while (controlThread.isRunning() && convTo > 0)
				{
					// Each slice first runs the throttled crash-report check; if a crash report
					// was killed, waiting stops and the office is killed below.
					killed = killCrashRep(systemStatistic);
					if (!killed)
					{
						if (systemStatistic.create.logDebug())
						{
							systemStatistic.create.debug("Timeout: " + convTo + "...", null, null);
						}
						convTo--;
						try
						{
							for (int h = 0; h < 50; h++)
							{
								controlThread.join(100);
								if (!controlThread.isRunning())
									break;
							}
						}
						catch (Exception e)
						{
							// Ignore it
						}
					}
					else
					{
						systemStatistic.create.warn("KILLED A CRASHREP PROCESS..... !!!", null, null);
						break;
					}
				}
				// Only the office process is killed here, on timeout or after a crash report; the
				// control thread is left to end on its own.
				if (controlThread.isRunning() || killed)
				{
					killOfficeProcess(systemStatistic);
				}
				controlThread = null;
			}
			else
			{
				systemStatistic.create.error("Attention: Office could not be started", null, null);
			}
			this.isFinished = true;
		}
	}

	public static void main(String[] args)
	{
	}
}
