/*
 * Builds a downloadable ZIP of server log lines between two timestamps, optionally keeping only
 * lines that match a regular expression. getConfig declares the form fields, and runActionSync
 * reads their values from configValues when the download button fires. It picks log files touched
 * since the start date, orders them by creation time, copies the lines in range into a temporary
 * text file, zips that file and publishes the zip path in downloadFile. Failures are caught and
 * reported through error rather than thrown.
 */
package valdator.roi.statistic;

import valdator.commons.statistic.SystemAction;
import valdator.commons.statistic.SystemActionException;
import valdator.commons.statistic.SystemConfigAttribute;
import valdator.commons.statistic.SystemConfigAttribute.ConfigDataType;
import valdator.commons.statistic.SystemStatistic;
import valdator.commons.utils.TempFile;
import valdator.commons.utils.ZIPUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogDownloadAction extends SystemAction {
	/**
	 * Singleton registered under the core system statistic with this fixed name; getInstance
	 * always returns this one object.
	 */
	private static final LogDownloadAction instance = new LogDownloadAction("CoreSystem.LogDownloadAction", CoreSystemStatistic.getInstance());

	protected LogDownloadAction(String name, SystemStatistic parent) {
		super(name, parent);
	}

	public static LogDownloadAction getInstance() {
		return instance;
	}

	@Override
	public String getDescription() {
		return "Log download";
	}

	@Override
	public String getShortDescription() {
		return "Log download";
	}

	public Map<String, SystemConfigAttribute> getConfig() {
		Map<String, SystemConfigAttribute> configTypes = new LinkedHashMap<>();

		// The default start is 1,800,000 ms, i.e. thirty minutes, before the moment getConfig is
		// called.
		SystemConfigAttribute fromDate = new SystemConfigAttribute("fromDate", new Date(new Date().getTime() - 1800000), ConfigDataType.DATETIME, configValues);
		fromDate.setDescription("From date");
		fromDate.setAllowBlank(false);

		configTypes.put(fromDate.getName(), fromDate);

		// A blank end date is replaced by the current time when the download runs.
		SystemConfigAttribute toDate = new SystemConfigAttribute("toDate", null, ConfigDataType.DATETIME, configValues);
		toDate.setDescription("To date");
		toDate.setAllowBlank(true);

		configTypes.put(toDate.getName(), toDate);

		SystemConfigAttribute filter = new SystemConfigAttribute("filter", null, ConfigDataType.STRING, configValues);
		filter.setDescription("Filter (regexp)");
		filter.setAllowBlank(true);

		configTypes.put(filter.getName(), filter);

		SystemConfigAttribute downloadButton = new SystemConfigAttribute("downloadButton", "", ConfigDataType.BUTTON, configValues);
		downloadButton.setDescription("Download");
		configTypes.put(downloadButton.getName(), downloadButton);

		return configTypes;
	}

	@Override
	public void runActionImpl(String button) throws SystemActionException {
	}

	@SuppressWarnings("resource")
	@Override
	public void runActionSync(String button) {
		try {
			if (button.equals("downloadButton")) {
				// Cleared first so a failed run does not leave the previous run's zip path or
				// error visible.
				downloadFile = null;
				error = null;

				Date fromDate = (Date) configValues.get("fromDate");
				Date toDate = (Date) configValues.get("toDate");

				if (toDate == null) {
					toDate = new Date();
				}

				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd_HHmmss");

				// Both bounds become yyyyMMddHHmmss numbers so they compare numerically with the
				// timestamps parsed from log lines; e.g. 2016-07-12 18:44:10 becomes
				// 20160712184410.
				long fromDateSL = Long.parseLong(sdf.format(fromDate));
				long toDateSL = Long.parseLong(sdf.format(toDate));

				String filter = (String) configValues.get("filter");
				// A whitespace-only filter counts as no filter, so every line in range is kept.
				if (filter != null && filter.trim().length() == 0) {
					filter = null;
				}

				String serverHome = System.getProperty("jboss.server.home.dir");
				File logDir = new File(serverHome + "/log");

				List<File> logFilesToUse = new ArrayList<>();
				File[] logFiles = logDir.listFiles();
				if (logFiles != null) {
					long fromDateL = fromDate.getTime();
					for (File logFile : logFiles) {
						// Only names beginning with "server" are considered; a file is kept if it
						// was created or last modified at or after the start, so a file created
						// before the range but still written into it counts.
						if (logFile.getName().startsWith("server")) {
							BasicFileAttributes attr = Files.readAttributes(logFile.toPath(), BasicFileAttributes.class);
							long ct = attr.creationTime().toMillis();
							long mt = attr.lastModifiedTime().toMillis();
							if (mt >= fromDateL || ct >= fromDateL) {
								logFilesToUse.add(logFile);
							}
						}
					}
				}

				// Oldest-created file first so output runs in time order; if attributes cannot be
				// read the pair counts as equal.
				logFilesToUse.sort(new Comparator<File>() {
					@Override
					public int compare(File o1, File o2) {
						try {
							BasicFileAttributes attr = Files.readAttributes(o1.toPath(), BasicFileAttributes.class);
							Long ct1 = attr.creationTime().toMillis();

							BasicFileAttributes attr2 = Files.readAttributes(o2.toPath(), BasicFileAttributes.class);
							Long ct2 = attr2.creationTime().toMillis();

							return ct1.compareTo(ct2);
						} catch (Exception e) {
							return 0;
						}
					}
				});

				File tmpFile = null;
				try {
					String logName = "server-" + sdf2.format(fromDate) + " - " + sdf2.format(toDate);

					tmpFile = TempFile.createTempFile(3600000, logName, "log");

					try (BufferedWriter bw = new BufferedWriter(new FileWriter(tmpFile))) {
						// started is declared outside the file loop, so once the start time is
						// reached later files are copied from their first line; finish stops both
						// loops.
						boolean started = false;
						boolean use = filter == null;
						boolean finish = false;
						// Matches lines that begin with a "yyyy-MM-dd HH:mm:ss," timestamp; lines
						// without one, such as stack-trace continuations, leave started and use
						// unchanged and so follow the last timestamped line.
						Pattern p = Pattern.compile("^(\\d{4}\\-\\d{2}\\-\\d{2} \\d{2}:\\d{2}:\\d{2}),.*");
						Pattern pFilter = null;
						if (filter != null) {
							pFilter = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
						}
						for (File logFile : logFilesToUse) {
							bw.write("\r\n\r\nLogfile: " + logFile.getName() + "\r\n\r\n");

							try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(logFile)))) {
								String line = "";
								while (!finish) {
									// a read error ends the current file
									try {
										line = br.readLine();
									} catch (IOException e) {
										line = null;
									}
									if (line == null) {
										break;
									}
									Matcher m = p.matcher(line);
									if (m.find()) {
										String d = m.group(1);
										// Stripping dashes, spaces and colons yields the same
										// yyyyMMddHHmmss form as the bounds.
										long actDateL = Long.parseLong(d.replaceAll("[\\- :]", ""));
										if (started) {
											if (actDateL >= toDateSL) {
												started = false;
												finish = true;
											}
											// With a filter, a timestamped line decides whether it
											// and the untimestamped lines after it are written;
											// without one, use stays true.
											if (pFilter != null) {
												if (pFilter.matcher(line).find()) {
													use = true;
												} else {
													use = false;
												}
											}
										} else if (actDateL >= fromDateSL) {
											started = true;
										}
									}
									if (started && use) {
										bw.write(line + "\r\n");
									}
								}
							}
							// Once a line at or past the end time has been seen, no further files
							// are read.
							if (finish) {
								break;
							}
						}
					}

					File tmpFileZip = TempFile.createTempFile(600000, logName, "zip");
					addToLog("zipping: " + tmpFile.getAbsolutePath(), null, null, false);

					ZIPUtil zipUtil = new ZIPUtil();
					zipUtil.zipStructure(tmpFile, tmpFileZip);

					downloadFile = tmpFileZip.getAbsolutePath();
				} finally {
					if (tmpFile != null) {
						// Only the plain-text file is removed here; the zip is left in place for
						// download.
						tmpFile.delete();
					}
				}

				addToLog("zipping finished: " + downloadFile, null, null, false);
			}
		} catch (Exception e) {
			addToLog("Error creating zip file", null, null, e);
			// The message of any failure, including an invalid filter regex, is kept in error for
			// the caller to show.
			error = "Error creating zip file: " + e.getMessage();
		}
	}

	/**
	 * Runs the timestamp pattern and stripping on a sample line, printing 20160712184410.
	 */
	public static void main(String[] args) {
		String s = "2016-07-12 18:44:10,442 INFO  [STDOUT] Description:";
		Pattern p = Pattern.compile("^(\\d{4}\\-\\d{2}\\-\\d{2} \\d{2}:\\d{2}:\\d{2}),.*");

		Matcher m = p.matcher(s);
		if (m.find()) {
			String d = m.group(1);
			d = d.replaceAll("[\\- :]", "");
			System.out.println(d);
		}
	}
}
