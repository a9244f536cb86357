/*
 * Runs the application autoupdates once the server reports that it has started. start() builds the
 * paths from a system property and schedules a daemon timer task that checks every second for the
 * "valdator.roi.server.Started" property; the first check that sees "true" cancels the timer and
 * calls runService. runService loads and sorts the update descriptors and connects a session as
 * the system user, with this object as its auth interface. Inside one transaction it runs the
 * matching update classes, then parses and deletes the startup XMLs and writes the version file. A
 * second transaction then runs the post-start tasks listed in MetaDb. The setters must be called
 * before start, because start reads serverHomeEnv and deployDirectory.
 */
package valdator.roi.autoupdate.service;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.autoupdate.common.UpdateBean;
import valdator.autoupdate.common.UpdateComparator;
import valdator.autoupdate.common.UpdateXmlTools;
import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.logging.Log;
import valdator.commons.utils.ErrorHandler;
import valdator.commons.utils.TempFile;
import valdator.roi.autoupdate.common.UpdateApplicationModuleBase;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.VersionInfo;
import valdator.roi.common.beans.AutoUpdateInfo;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.client.beans.VersionObjectClientBean;
import valdator.roi.ejb.common.ClassBasedAuthInterface;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.ejb.common.TransactionProperties;
import valdator.roi.ejb.poststart.PostStartInterface;
import valdator.roi.parser.common.CreateRoiObjectsFromParseObject;
import valdator.roi.parser.common.ParserObject;
import valdator.roi.parser.common.RoiXMLParser;
import valdator.roi.searchengine.IndexHelper;
import valdator.roi.statistic.RoiStatistics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class AutoUpdateApplicationService implements AutoUpdateApplicationServiceMBean, ClassBasedAuthInterface, CryptKeyAuthInterface, Serializable {

	/**
	 * Id used for serializing this object.
	 */
	private static final long serialVersionUID = 1L;

	// Instance Variables
	private transient String serverHomeEnv = null;
	/**
	 * Appended to the server home with no separator in between, so it has to bring its own leading
	 * separator.
	 */
	private transient String deployDirectory = null;
	/**
	 * Set in start; the module, parseXMLs and version file paths are all built under it.
	 */
	private transient String deployPath = null;
	/**
	 * Three directory levels above the server home; it is handed to ErrorHandler when deciding
	 * whether to abort and when reporting a fatal failure.
	 */
	private transient String installPath = null;
	/**
	 * Empty until loadUpdateConfiguration replaces it with the parsed descriptors in the order
	 * they will run.
	 */
	private transient Vector updateBeans = new Vector();
	/**
	 * Polls for server start; the first run of InitializeTask that sees the server started cancels
	 * it.
	 */
	private transient Timer timer = null;
    /**
     * Read through isClassBasedAuthActive; it is true only from just after the configuration load
     * until runService's outer finally block.
     */
    private transient boolean classBasedAuthActive = false;
    private transient boolean privilegedForCrypting = false;

	public AutoUpdateApplicationService() {
	}

	/**
	 * Registers the console logger and schedules the update run until the server is started.
	 */
	public void start() {

	    // A message reaches standard output when its severity is ordered at or before ERROR or at
	    // or before INFO in the enum; any other severity is dropped.
	    Log.registerGlobalLogger(new Log.Logger() {
            @Override
            public void log(Log.Severity severity, Date timeStamp, String className, String methodName, String fileName, int lineNum, String msg) {
                if (severity.compareTo(Log.Severity.ERROR) <= 0) {
                    System.out.println(msg);
                } else if (severity.compareTo(Log.Severity.INFO) <= 0) {
                    System.out.println(msg);
                }
            }
        });
        Log.info("---------- Starting Auto-Update Application Service -------------");

		try {
			// serverHomeEnv holds the name of a system property, not a path; if it was never set,
			// getProperty(null) throws NullPointerException, which the catch below prints, and no
			// task is scheduled.
			String serverHome = System.getProperty(serverHomeEnv);
			deployPath = serverHome+deployDirectory;
			// For a server home of /a/b/c/d this gives /a/b/c/d/../../.., which resolves to /a.
			installPath = serverHome+File.separator+".."+File.separator+".."+File.separator+"..";
			TempFile.setTempFolder(serverHome + File.separator+"ngfstmp");
			
			System.out.println("DeployPath: "+deployPath);
			AutoUpdateApplicationService.InitializeTask initTask = this.new InitializeTask();
			// A daemon timer does not keep the JVM alive; the first check runs after 1000 ms and
			// then every 1000 ms until cancelled.
			timer = new Timer(true);
			timer.schedule(initTask, 1000,1000);
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
		}
	}

	/**
	 * Called once on the timer thread; any throwable it lets out makes InitializeTask end the
	 * process.
	 */
	private void runService() throws Throwable {
		ValdatorCoreStartDescLogger autoupdateLogger = new ValdatorCoreStartDescLogger();
		autoupdateLogger.setLogIdent("AutoUpdate");
		autoupdateLogger.writeDescToFile("Beginning phase 2 of autoupdates...", "\n\n");
		try {
			// Cleared again in the outer finally block, whatever the outcome.
			AutoUpdateInfo.inAutoUpdate = true;
			SessionController sessionController = null;
			// Only the configuration load, the flag changes, the connection and the key pair
			// creation hold this lock; the update loop runs outside it.
			synchronized (ServiceUtils.synchronizer) {
				// Has to come first, because the loop below reads updateBeans, which is empty
				// until this fills it.
				loadUpdateConfiguration();
                // make class based authorisation for the following services possible
                this.classBasedAuthActive = true;
                // make entity crypting for the following services possible
                this.privilegedForCrypting = true;
				RoiProperties rp = new RoiProperties();
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setModulInfo("AutoUpdateApplicationService");
                // The two flags above are already true when this object is handed to the session
                // as its auth interface.
                credential.setAuthInterface(this);
				sessionController = SessionController.connect(credential,false);
				// Switch the search engine into the maintenance mode
				IndexHelper.maintenanceMode(sessionController,true);
				
				// A failure here is only printed; the updates still run.
				try {
	                // Initialize key pair for the MetaDB settings crypting
                    CryptKeyController cryptKeyController = new CryptKeyController();
                    cryptKeyController.createCryptKeyPair("metadb", this, sessionController);
				} catch (Exception e) {
				    e.printStackTrace(System.err);
                }
			}

			// This transaction spans the update loop, the XML parsing and nothing after it; the
			// post-start tasks get their own.
			RoiTransactionHandler rth = new RoiTransactionHandler(TransactionProperties.getAutoupdateTransactionTimeout());
			try {		
				rth.begin();
				
				int size = updateBeans.size();
				if (size != 0) {
					for (int i = 0; i < size; i++) {
						UpdateBean updateBean = (UpdateBean) updateBeans.elementAt(i);
						VersionObjectClientBean version = null;
						try {
							// Takes the first version object whose MODUL attribute equals the
							// descriptor's module; any exception, including one from an empty
							// result, leaves version null.
							SuperObjectClientBean[] soArr = sessionController.getSuperObjectByAttribute(sessionController, "MODUL", updateBean.getModule(), false, sessionController.getClassObject(VersionObjectClientBean.CLASS_NAME));
			                if (soArr != null) version = (VersionObjectClientBean)(Object)soArr[0];
						} catch (Exception e) {}

						autoupdateLogger.writeDescToFile("Looking for autoupdates...", "");
						
						// Reduces to version == null with a descriptor version other than
						// "NewVersion", so an uninstalled module is skipped unless the descriptor
						// creates it.
						if ((version == null) && ((version != null) || !(updateBean.getVersion().equalsIgnoreCase("NewVersion")))) {
							System.out.println("Module: " + updateBean.getModule() + " is not installed");
						} else if ((version != null) && (updateBean.getVersion().equalsIgnoreCase("Recurring"))) {
							// Perform recurring update
							System.out.println("-----------------------------------------------");
							System.out.println("Perform recurring update");
							System.out.println("UpdateClass: " + updateBean.getUpdateClass());
							System.out.println("");
							
							// The class needs a public no-argument constructor; an exception here
							// or in runUpdate leaves the loop and reaches the catch block of this
							// transaction.
							UpdateApplicationModuleInterface updateModule = (UpdateApplicationModuleInterface) Class.forName(updateBean.getUpdateClass()).newInstance();
							if (updateModule instanceof UpdateApplicationModuleBase) ((UpdateApplicationModuleBase)updateModule).setCaller(this);
							autoupdateLogger.writeDescToFile("Performing recurring valdator core autoupdates...", updateBean.getDescription());
							updateModule.runUpdate(sessionController,deployPath);
							// Ending and beginning again gives each update its own transaction
							// span before the next descriptor is processed.
							rth.end();
							rth.begin();
						} else if (((version == null) && updateBean.getVersion().equalsIgnoreCase("NewVersion")) || (version.getApplicationVersion().equals(updateBean.getVersion()))) {
							System.out.println("-----------------------------------------------");
							System.out.println("Perform Update");
							System.out.println("Module: " + updateBean.getModule());
							System.out.println("Version: " + updateBean.getVersion());
							System.out.println("Description: " + updateBean.getDescription());
							System.out.println("");
							System.out.println("Update to Version: " + updateBean.getUpdateToVersion());
							System.out.println("UpdateClass: " + updateBean.getUpdateClass());
							System.out.println("");
							
							UpdateApplicationModuleInterface updateModule = (UpdateApplicationModuleInterface) Class.forName(updateBean.getUpdateClass()).newInstance();
							if (updateModule instanceof UpdateApplicationModuleBase) ((UpdateApplicationModuleBase)updateModule).setCaller(this);
							autoupdateLogger.writeDescToFile("Performing valdator core autoupdates...", updateBean.getDescription());
							updateModule.runUpdate(sessionController, deployPath);
							// Records the new version on the version object; nothing is recorded
							// for a "NewVersion" module that had none.
							if (version != null) version.setApplicationVersion(updateBean.getUpdateToVersion());
							rth.end();
							rth.begin();
						}
						System.out.println("");
					}
				} else {
					System.out.println("No Updates present");
				}
	
				// parse XMLs of update
				autoupdateLogger.writeDescToFile("Parsing startup XMLs...", "");
				System.out.println("-----------------------------------------------");
				System.out.println("Parse XMLs at startup:");
	
				UpdateXmlTools xmlTools = new UpdateXmlTools();
				// These files are collected only after every update descriptor has been handled.
				ArrayList xmlFiles = xmlTools.getAllXMLs(deployPath + "/roi.ear/autoupdate/parseXMLs/");			
				if (xmlFiles != null) {
					RoiXMLParser roiXMLParser;
					CreateRoiObjectsFromParseObject createRoiObjectsFromParseObject;
					ParserObject po = null;
					int len = xmlFiles.size();
					for (int i = 0; i < len; i++) {
						File file = (File)xmlFiles.get(i);
						System.out.println("Parse file: " + file.getName());
						autoupdateLogger.writeDescToFile("Parsing startup XMLs...", file.getAbsolutePath());
						
						roiXMLParser = new RoiXMLParser(sessionController);
						roiXMLParser.setDocument(file);
						po = roiXMLParser.parse();
						
						createRoiObjectsFromParseObject = new CreateRoiObjectsFromParseObject(sessionController);
						createRoiObjectsFromParseObject.create(po);
					}
					// Delete the parsed files once all of them have been processed
					for (int i = 0; i < len; i++) {
						File file = (File)xmlFiles.get(i);
						System.out.println("Delete file: " + file.getName());
						file.delete();						
					}
				}
				
				System.out.println("-----------------------------------------------");

				// Setting rth to null after end keeps the finally block from aborting a finished
				// transaction; on any earlier throw it stays set and is aborted.
				rth.end();
				rth = null;
				
                // Runs only when the transaction ended without error, so a failed update leaves
                // the version file as it was.
                updateVersionFile(deployPath);
	        } catch (Throwable t) {
	        	t.printStackTrace();
	        	// Rethrows when ErrorHandler asks to abort and always rethrows an Error; any other
	        	// failure is swallowed and the method carries on to the post-start tasks.
	        	if (ErrorHandler.abortOnAutoupdateFailure(installPath)) {
                    throw t;
                } else if (t instanceof Error) {
                    throw t;
                }
	        } finally {
	            if (rth != null) {
	                try { rth.abort(); } catch (Exception ignored) { }
	                rth = null;
	            }
	        }
			// Switch the search engine out of maintenance mode
			IndexHelper.maintenanceMode(sessionController,false);
			// Reached only when the update phase did not rethrow; after a rethrow the search
			// engine stays in maintenance mode.
			IndexHelper.reset();
			autoupdateLogger.writeDescToFile("AutoUpdates for Application have finished", "");
			autoupdateLogger.setLogIdent(null);
			System.out.println("Autoupdate Service Finished...");
			
			// A failure in this second transaction is printed and never rethrown, so the service
			// still finishes normally.
			rth = new RoiTransactionHandler(TransactionProperties.getAutoupdateTransactionTimeout());
			try {
			    rth.begin();

				// Perform Post-Start Tasks
				try {
					MetaDb mdb = sessionController.getMetaDbInstance();
					String metaDbKey = "MAIN_MODULE_MANAGEMENT/roi/control/poststart";
					// Arrays.sort orders the entry names lexically, so "10_a" runs before "2_b".
					String[] postStartTasks = mdb.listSimplePropertyEntry(metaDbKey);
					if (postStartTasks != null) {
						autoupdateLogger.writeDescToFile("Performing poststart-tasks...", "");
						Arrays.sort(postStartTasks);
						int len = postStartTasks.length;
						for (int i = 0; i < len; i++) {
							String postStartTask = postStartTasks[i];
							String className = null;
							try {
								autoupdateLogger.writeDescToFile("Performing poststart-tasks...", metaDbKey + "/" + postStartTask);
								// The first value of each entry names the task class; a failing
								// task is printed, its "finished" line is still printed, and the
								// loop goes on.
								className = mdb.getSimplePropertyValue(metaDbKey + "/" + postStartTask)[0];
								PostStartInterface psInterface = (PostStartInterface)(Class.forName(className).newInstance());
								psInterface.runPostStart(sessionController);
							} catch (Exception e) {
								e.printStackTrace();
							}
							System.out.println("PostTask '" + postStartTask + "' finished");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			    rth.end();
			    rth = null;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rth != null) {
					try { rth.abort(); } catch (Exception ignored) { }
					rth = null;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
            // Exceptions are rethrown after printing; Errors are not caught here and pass through
            // the finally block as well.
            throw e;
		} finally {
            // make class based authorisation for the following services impossible
            this.classBasedAuthActive = false;
            // make entity crypting for the following services impossible
            this.privilegedForCrypting = false;
			// The finally block runs on success and on failure alike, so this marks the autoupdate
			// as finished either way.
			System.setProperty("valdator.roi.autoupdate.Finished", "true");
			AutoUpdateInfo.inAutoUpdate = false;
			// Called only for the side effect of creating the statistics instance.
			RoiStatistics.getInstance(); // just initialise the statistics
			autoupdateLogger.setLogIdent(null);
		}
	}

	/**
	 * Compare two version strings like "1.5", "1.10.4" etc. The format contains one or more sections
	 * separated with dots.
	 * 
	 * If the first differing section is not the last section of either version, the sections are
	 * compared numerically. Otherwise the number of sections decides; if both have the same number
	 * of sections and the last ones differ, 1 is returned.
	 *
	 * @param version1 The first version string
	 * @param version2 The second version string
	 * @return -1, 0 or 1 as described above
	 */
	private static int versionCompare(String version1, String version2) {
		// split takes a regular expression, so the dot is escaped to split on literal dots.
		String[] vals1 = version1.split("\\.");
		String[] vals2 = version2.split("\\.");

		int i;
		for (i = 0; i < vals1.length && i < vals2.length; i++) {
			if (!vals1[i].equals(vals2[i])) {
				break; // Values differ
			}
		}

		// Example: "1.10.4" against "1.9.4" stops at index 1, which is before the last section of
		// both, so 10 is compared with 9 as integers and 1 is returned.
		if (i < (vals1.length - 1) && i < (vals2.length - 1)) {
			// A section that is not an integer makes the Integer constructor throw
			// NumberFormatException.
			int diff = new Integer(vals1[i]).compareTo(new Integer(vals2[i]));
			return (diff < 0) ? -1 : ((diff == 0) ? 0 : 1);
		}
	
		// Example: "1.5" against "1.10" differs only in the last section, both have two sections,
		// so diff is 0 and the next check returns 1; swapping the arguments also returns 1.
		int diff = (vals1.length < vals2.length) ? -1 : 
			((vals1.length == vals2.length) ? 0 : 1);
		
		// Equal versions such as "1.5" against "1.5" reach this point with equal last sections and
		// return 0.
		if (diff == 0 && !vals1[vals1.length-1].equals(vals2[vals2.length-1])) {
			return 1;
		}
		return diff;
	}

	/**
	 * Updates the version file in the ROI-directory, unless the version
	 * of valdator core is lower than the one in the version file
	 * 
	 * @param deployPath Path to deployment-folder
	 * @throws IOException
	 */
	private static void updateVersionFile(String deployPath) throws IOException {
		String oldVersion = readVersionFile(deployPath);
		// Because "1.5" against "1.10" returns 1 in either order, the file is rewritten in that
		// case; only a result of -1 keeps the marker.
		if (oldVersion != null && versionCompare(VersionInfo.getValdatorCoreVersion(),oldVersion) < 0) {
			System.out.println("Warning: Version marker is at: "+oldVersion);
		} else {
			final String versionFilePath = deployPath + "/roi.ear/version";
			// FileWriter replaces any existing contents, so the file holds only the current core
			// version.
			final BufferedWriter writer = new BufferedWriter(new FileWriter(versionFilePath));
			writer.write(VersionInfo.getValdatorCoreVersion());
			writer.close();
		}
		System.out.println("Currently running Version of valdator core: "+VersionInfo.getValdatorCoreVersion());
	}

	/**
	 * Read version from the version file in ROI-directory
	 * @param deployPath Path to deployment-folder
	 * @return Version-string or null if none exists
	 */
	private static String readVersionFile(String deployPath) {
		try {
			final String versionFilePath = deployPath + "/roi.ear/version";
			// A missing file raises FileNotFoundException, which is caught as an IOException and
			// gives null; an empty file also yields null from readLine.
			final BufferedReader reader = new BufferedReader(new FileReader(versionFilePath));
			final String version = reader.readLine();
			reader.close();
			return version;
		} catch (IOException x) {
			return null ;
		}
	}

	private void loadUpdateConfiguration() throws Exception {
		UpdateXmlTools xmlTools = new UpdateXmlTools();
		// Collects the AutoUpdateApplication.xml files under the modules folder of the deploy
		// path.
		ArrayList updateFiles = xmlTools.getUpdateXMLs(deployPath + "/roi.ear/autoupdate/modules/", "AutoUpdateApplication.xml");
		updateBeans = xmlTools.parseUpdates(updateFiles);
		// UpdateComparator sets the order in which runService processes the descriptors.
		Collections.sort(updateBeans, new UpdateComparator());
	}

	public void stop() {
		System.out.println("---------- Stopping Auto-Update Application Service -------------");
	}

	/**
	 * @see AutoUpdateApplicationServiceMBean#setServerHomeEnv(String)
	 */
	public void setServerHomeEnv(String serverHomeEnv) {
		this.serverHomeEnv = serverHomeEnv;
	}

	/**
	 * @see AutoUpdateApplicationServiceMBean#setDeployDirectory(String)
	 */
	public void setDeployDirectory(String deployDirectory) {
		this.deployDirectory = deployDirectory;
	}

    /**
     * @see ClassBasedAuthInterface#isClassBasedAuthActive()
     */
    public boolean isClassBasedAuthActive() {
        return this.classBasedAuthActive;
    }

    /**
     * @see CryptKeyAuthInterface#isPrivilegedForCrypting()
     */
    public boolean isPrivilegedForCrypting() {
        return this.privilegedForCrypting;
    }

	/**
	 * Runs on the timer thread and keeps checking the started property every second until it is
	 * "true".
	 */
	private class InitializeTask extends TimerTask {
		public InitializeTask() {
		}

		public void run() {
			String started = System.getProperty("valdator.roi.server.Started");
			if (started != null && started.equals("true")) {
				System.out.println("AutoUpdateServiceApplication: Server is started");
				// Cancelling first lets the current run finish but stops any later run, so
				// runService is called only once.
				timer.cancel();
				try {
					runService();
				} catch (Throwable t) {
					try {
                    	ErrorHandler.handleError(installPath, t, false);
                	} catch (Exception e2) {
                		e2.printStackTrace();
                	}
                	// Any throwable from runService ends the JVM with status 1, even if
                	// ErrorHandler itself failed.
                	System.exit(1);
				}
			}
		}
	}

}
