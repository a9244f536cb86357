/*
 * Exports project-time records for a date range and optional filters as semicolon-separated rows,
 * grouped by customer and project. The eleven-argument export first queries all matching records
 * and builds a customer-to-projects table from them. The twelve-argument export then runs one
 * query per customer/project pair, writes each group's rows, and ends each group with a blank
 * line. Alongside the rows, one bean per written record plus one summary bean per group are
 * collected in vExport. The inner SearchAttributes class turns the filter values into the parallel
 * arrays that getSuperObjectByAttributes expects.
 */
package valdator.desk4web.projecttime.export;

import valdator.desk4web.projecttime.ejb.client.beans.D4wProjectTimeClientBean;
import valdator.desk4web.projecttime.export.beans.ExportD4wProjectTimeBean;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.common.OptionListHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.webcomponents.common.WebContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class ExportD4wProjectTime
{
	private SessionController sessionController = null;
	private HttpServletRequest request = null;
	/**
	 * Replaced by each eleven-argument export run, and appended to by exportToFile; the
	 * twelve-argument overload does not create it, so that overload needs an earlier
	 * eleven-argument call on the same instance.
	 */
	private Vector vExport = null;
	
	/**
	 * The request is used only to look up the locale for translating the status text in each row.
	 */
	public ExportD4wProjectTime(SessionController sessionController, HttpServletRequest request)
	{
		this.sessionController = sessionController;
		this.request = request;
	}
	
	/**
	 * All filters are left null, so every record in the range is exported, one group per
	 * customer/project pair; null dates fall back to the epoch and the current time in fillArrays.
	 */
	public void export(
		Date fromDate,
		Date toDate, 
		OutputStream os
		) throws Exception
	{
		export(
			fromDate, 
			toDate, 
			null, 
			null, 
			null, 
			null, 
			null, 
			null, 
			null, 
			null,
			os
			);
	}

	/**
	 * Two passes: this query only discovers which customer/project pairs exist, and the
	 * twelve-argument overload re-queries each pair for the actual rows.
	 */
	public void export(
		Date fromDate,
		Date toDate, 
		Integer status,
		String workClassification, 
		String workman, 
		String workmanCompany, 
		String customerName, 
		String payScale,
		String workSkill, 
		String projectName, 
		OutputStream os
		) throws Exception
	{
		// Reset here so getVExport reflects only the latest run; the second export in main
		// therefore replaces the first run's beans.
		vExport = new Vector();
		// --- hole alle D4wProjectTime
		// --- welche Kunden und Projekte zurueckgeliefert werden muessen
		SearchAttributes searchAttributes = new SearchAttributes();
		searchAttributes.setFromDate(fromDate);
		searchAttributes.setToDate(toDate);
		searchAttributes.setStatus(status);
		searchAttributes.setWorkClassification(workClassification);
		searchAttributes.setWorkman(workman);
		searchAttributes.setWorkmanCompany(workmanCompany);
		searchAttributes.setCustomerName(customerName);
		searchAttributes.setPayScale(payScale);
		searchAttributes.setWorkSkill(workSkill);;
		searchAttributes.setProjectName(projectName);
		// fillArrays must run before the five array getters, because they read the vectors it
		// creates.
		searchAttributes.fillArrays();
		String[] attributes = searchAttributes.getAttributes();
		Object[] values = searchAttributes.getValues();
		int[] qualifire = searchAttributes.getQualifire();
		boolean[] uppercase = searchAttributes.getUppercase();
		int[] clause = searchAttributes.getClause();
		// Only the query order is set here; group output order later follows the Hashtable key
		// enumeration, not this ordering. Each order attribute is given direction code 2.
		String[] order = new String[]{"CUSTOMERNAME", "PROJECTNAME", "WORKDATE"};
		int[] direction = new int[]{2, 2, 2};
		SuperObjectClientBean[] allPT =
			sessionController.getSuperObjectByAttributes(
				sessionController, 
				sessionController.getClassObject(D4wProjectTimeClientBean.CLASS_NAME), 
				attributes, 
				values, 
				qualifire, 
				uppercase, 
				clause,
				order, 
				direction
				);
		Hashtable customerProjectHash = getAllCustomersAndProjects(allPT);
		export(
			fromDate, 
			toDate, 
			status, 
			workClassification, 
			workman, 
			workmanCompany, 
			customerName, 
			payScale, 
			workSkill, 
			projectName, 
			os,
			customerProjectHash
			);
	}
	
	/**
	 * The caller's customer and project filters are used only in the fallback passes; whenever the
	 * table has entries, each customer and project key replaces them in the query. A null table
	 * writes nothing, and the stream is still closed.
	 */
	public void export(
		Date fromDate,
		Date toDate, 
		Integer status,
		String workClassification, 
		String workman, 
		String workmanCompany, 
		String myCustomerName, 
		String payScale,
		String workSkill, 
		String myProjectName, 
		OutputStream os,
		Hashtable customerProjectHash
		) throws Exception
	{
		String customerName = null;
		String projectName = null;
		if(customerProjectHash != null)
		{
			Enumeration enumCust = customerProjectHash.keys();
			while(enumCust.hasMoreElements())
			{
				System.err.println(" : " + enumCust.nextElement());
			}
			// The debug loop above exhausted the first enumeration, so a fresh one is needed for
			// the real pass.
			enumCust = customerProjectHash.keys();
			// --- Abfrage der Kunden
			// --- gibt es keine Kunden, wird einmal mit myCustomerName gesucht
			boolean hasCustElement = true;
			// cCount lets the loop run once even with no keys. With an empty table: first pass
			// hasCustElement false, cCount 0, no break, so one query uses myCustomerName; the
			// while test then ends the loop. With two keys: both passes take a key, and the third
			// pass breaks with cCount at -2, so the fallback never runs when keys exist.
			int cCount = 1;
			while(hasCustElement)
			{
				hasCustElement = enumCust.hasMoreElements();
				cCount--;
				if(!hasCustElement && (cCount < 0)) break;
				// --- Die Projekte holen
				Hashtable projectHash = new Hashtable();
				if(hasCustElement)
				{
					customerName = (String)enumCust.nextElement();
					projectHash = (Hashtable)customerProjectHash.get(customerName);
				}
				else
				{
					// The fallback customer keeps the empty projectHash created above, so its
					// project loop also takes the single fallback pass with myProjectName.
					customerName = myCustomerName;
				}
				boolean basProjectElement = true;
				int pCount = 1;
				System.err.println("Serach : " + customerName);
				// --- Abfrage der Projekte
				// --- gibt es keine Projekte, wird einmal mit myProjectName gesucht
				Enumeration enumProject = projectHash.keys();
				while(basProjectElement)
				{
					// Same pattern as the customer loop. Every customer key in the table holds at
					// least one entry, a name or Boolean.TRUE, so the project fallback happens
					// only for the fallback customer.
					basProjectElement = enumProject.hasMoreElements();
					pCount--;
					if(!basProjectElement && (pCount < 0)) break;
					boolean noProject = false;
					if(basProjectElement)
					{
						Object projectKey = enumProject.nextElement();
						// The Boolean.TRUE marker stands for records without a project; it is
						// searched with the caller's project filter and filtered afterwards.
						noProject = !(projectKey instanceof String);
						projectName = noProject ? myProjectName : (String)projectKey;
					}
					else
					{
						projectName = myProjectName;
					}
					System.err.println("Serach : " + customerName + ", " + projectName);
					// A fresh SearchAttributes per pair is needed, because fillArrays stores its
					// default dates back into the fields it reads.
					SearchAttributes searchAttributes = new SearchAttributes();
					searchAttributes.setFromDate(fromDate);
					searchAttributes.setToDate(toDate);
					searchAttributes.setStatus(status);
					searchAttributes.setWorkClassification(workClassification);
					searchAttributes.setWorkman(workman);
					searchAttributes.setWorkmanCompany(workmanCompany);
					searchAttributes.setCustomerName(customerName);
					searchAttributes.setPayScale(payScale);
					searchAttributes.setWorkSkill(workSkill);;
					searchAttributes.setProjectName(projectName);
					searchAttributes.fillArrays();
					String[] attributes = searchAttributes.getAttributes();
					Object[] values = searchAttributes.getValues();
					int[] qualifire = searchAttributes.getQualifire();
					boolean[] uppercase = searchAttributes.getUppercase();
					int[] clause = searchAttributes.getClause();
					// Inside one group only the work date orders the rows.
					String[] order = new String[]{"WORKDATE" };
					int[] direction = new int[]{2 };
					SuperObjectClientBean[] allPT =
						sessionController.getSuperObjectByAttributes(
							sessionController, 
							sessionController.getClassObject(D4wProjectTimeClientBean.CLASS_NAME), 
							attributes, 
							values, 
							qualifire, 
							uppercase, 
							clause,
							order, 
							direction
							);
					// Example: with myProjectName null the query has no project condition and
					// returns every record of the customer, and only those whose project name is
					// null are kept.
					if(noProject)
					{
						allPT = withoutProjectName(allPT);
					}
					// exportToFile also appends this group's detail and summary beans to vExport
					// even when os is null, which main relies on for its second run.
					exportToFile(allPT, os);
					if(os != null)
					{
						String bn = "\n";
						os.write(bn.getBytes());
					}
				}
			}
		}
		// The stream is closed here even though the caller created it, so the same stream cannot
		// be reused for a second export.
		if(os != null)
		{
			os.close();
		}
	}
	
	private Hashtable getAllCustomersAndProjects(SuperObjectClientBean[] superObjectClientBean) throws Exception
	{
		// Maps customer name to a table whose keys are project names; the "" values only make it
		// act as a set. Entries with a null customer are dropped entirely. Entries with a null
		// project are marked by the key Boolean.TRUE in their customer's table.
		Hashtable h = new Hashtable();
		if(superObjectClientBean != null)
		{
			int len = superObjectClientBean.length;
			for(int i = 0; i < len; i++)
			{
				D4wProjectTimeClientBean d4wPT = (D4wProjectTimeClientBean)superObjectClientBean[i];
				String path = null;
				try
				{
					// A record whose folder path lookup throws is treated like one with no folder
					// path and is skipped.
					path = d4wPT.getAnyFolderPath();
				}
				catch(Exception e)
				{}
				// --- nur wenn dieser Eintrag noch in 
				// --- einem Verzeichnis liegt, wird dieser Eintrag
				// --- benutzt.
				if(path != null)
				{
					String customerName = d4wPT.getCustomerName();
					String projectName = d4wPT.getProjectName();
					// --- den Hashtable fuer diesen Kunden besorgen
					Hashtable hp = null;
					// Records with a null customer never enter the table, so with any customer
					// present they are left out of the export.
					if(customerName != null)
					{
						if(h.containsKey(customerName))
						{
							hp = (Hashtable)h.get(customerName);
						}
						else
						{
							hp = new Hashtable();
							h.put(customerName, hp);
						}
					}
					if(hp != null && projectName != null && !hp.containsKey(projectName))
					{
						hp.put(projectName, "");
					}
					if(hp != null && projectName == null)
					{
						hp.put(Boolean.TRUE, "");
					}
				}
			}
		}
		return h;
	}
	
	/**
	 * Returns a new array with only the records whose project name is null, in their original
	 * order; an input of null stays null.
	 */
	private SuperObjectClientBean[] withoutProjectName(SuperObjectClientBean[] superObjectClientBean) throws Exception
	{
		if(superObjectClientBean == null) return null;
		Vector v = new Vector();
		for(int i = 0; i < superObjectClientBean.length; i++)
		{
			if(((D4wProjectTimeClientBean)superObjectClientBean[i]).getProjectName() == null)
			{
				v.addElement(superObjectClientBean[i]);
			}
		}
		SuperObjectClientBean[] array = new SuperObjectClientBean[v.size()];
		v.copyInto(array);
		return array;
	}
	
	/**
	 * Writes one row per record that still has a folder path, sums hours, travel range and travel
	 * time over those rows, and appends one detail bean per row followed by a summary bean. An
	 * empty array still yields a summary bean with zero sums; a null array adds nothing.
	 */
	private void exportToFile(SuperObjectClientBean[] superObjectClientBean, OutputStream os) throws Exception
	{
		if(superObjectClientBean != null)
		{
			// --- die Variablen fuer die Summen
			double hoursOfWorkSumm = 0.0d;
			double travelRangeSumm = 0.0d;
			double travelTimeSumm = 0.0d;
			int len = superObjectClientBean.length;
			StringBuffer sb = new StringBuffer();
			System.err.println("Export " + len + " D4wProjectTime objects");
			for(int i = 0; i < len; i++)
			{
				D4wProjectTimeClientBean d4wPT = (D4wProjectTimeClientBean)superObjectClientBean[i];
				String path = null;
				try
				{
					path = d4wPT.getAnyFolderPath();
				}
				catch(Exception e)
				{}
				// --- nur wenn dieser Eintrag noch in 
				// --- einem Verzeichnis liegt, wird dieser Eintrag
				// --- benutzt.
				if(path != null)
				{
					// With a null stream nothing is written, but sums and beans are still
					// collected.
					if(os != null)
					{
						String s = formatExportStringToCsv(d4wPT);
						os.write(s.getBytes());
					}
					// --- Summen sammeln
					hoursOfWorkSumm += d4wPT.getHoursOfWork();
					travelRangeSumm += d4wPT.getTravelRange();
					travelTimeSumm += d4wPT.getTravelTime();
					ExportD4wProjectTimeBean exportD4wProjectTimeBean = new ExportD4wProjectTimeBean(sessionController);
					exportD4wProjectTimeBean.fillBean(d4wPT);
					vExport.addElement(exportD4wProjectTimeBean);
				}
			}
			// The summary bean directly follows its group's detail beans in vExport, which is how
			// main prints per-group subtotals.
			ExportD4wProjectTimeBean exportD4wProjectTimeBean = new ExportD4wProjectTimeBean(sessionController);
			exportD4wProjectTimeBean.setIsSummary(true);
			exportD4wProjectTimeBean.setHoursOfWorkSumm(hoursOfWorkSumm);
			exportD4wProjectTimeBean.setTravelRangeSumm(travelRangeSumm);
			exportD4wProjectTimeBean.setTravelTimeSumm(travelTimeSumm);
			vExport.addElement(exportD4wProjectTimeBean);
		}
	}

	/**
	 * Builds one line of fourteen columns, each followed by a semicolon except the last, travel
	 * range, which ends the line with a newline because it passes a null delimiter.
	 */
	private String formatExportStringToCsv(D4wProjectTimeClientBean d4wProjectTimeClientBean) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		String delim = ";";
		String textDelim = "\"";
		// --- die Spalten, die direkt ausgegeben werden
		// --- WorkmanCompany
		writeStringToBuffer(sb, delim, textDelim, d4wProjectTimeClientBean.getWorkmanCompany());
		// --- CustomerName
		writeStringToBuffer(sb, delim, textDelim, d4wProjectTimeClientBean.getCustomerName());
		// --- WorkClassification
		writeStringToBuffer(sb, delim, textDelim, d4wProjectTimeClientBean.getWorkClassification());
		// --- ProjectName
		writeStringToBuffer(sb, delim, textDelim, d4wProjectTimeClientBean.getProjectName());
		// --- Status
		WebResourcesProperties wrp = WebResourcesProperties.getInstance();
		WebContext webContext = WebContext.getInstance(request);
		OptionListHelper optionListHelper = new OptionListHelper(sessionController);
		optionListHelper.setOptionListName("MAIN_MODULE_MANAGEMENT/desk4web/projecttime/control/StatusOptionList");
		// The numeric flags value, as a string, is looked up as an option value; the option text
		// found is then used as a message key and translated for the request's locale.
		String status = optionListHelper.getTextByValue(new Integer(d4wProjectTimeClientBean.getFlags()).toString());
		status = wrp.getMessage(webContext.getLocale(), status);
		writeStringToBuffer(sb, delim, textDelim, status);
		// --- ActivityType
		writeStringToBuffer(sb, delim, textDelim, d4wProjectTimeClientBean.getActivityType());
		// --- PayScale
		writeStringToBuffer(sb, delim, textDelim, d4wProjectTimeClientBean.getPayScale());
		// --- WorkSkill
		writeStringToBuffer(sb, delim, textDelim, d4wProjectTimeClientBean.getWorkSkill());
		// --- WorkDate
		writeDateToBuffer(sb, delim, textDelim, d4wProjectTimeClientBean.getWorkDate());
		// --- Workman
		writeStringToBuffer(sb, delim, textDelim, d4wProjectTimeClientBean.getWorkman());
		// --- Description
		writeLongTextToBuffer(sb, delim, textDelim, d4wProjectTimeClientBean.getDescription());
		// --- HoursOfWork
		writeDoubleToBuffer(sb, delim, textDelim, d4wProjectTimeClientBean.getHoursOfWork());
		// --- TravelTime
		writeDoubleToBuffer(sb, delim, textDelim, d4wProjectTimeClientBean.getTravelTime());
		// --- TravelRange
		writeDoubleToBuffer(sb, null, textDelim, d4wProjectTimeClientBean.getTravelRange());
		return sb.toString();
	}
	
	/**
	 * Null or empty text gives an empty field with no quotes, so two semicolons in a row. The
	 * delimiter, or a newline when it is null, is always written, keeping the column count fixed.
	 */
	private void writeStringToBuffer(StringBuffer sb, String delim, String textDelim, String str) throws Exception
	{
		if(str != null && str.length() > 0)
		{
			sb.append(textDelim);
			sb.append(str);
			sb.append(textDelim);
		}
		if(delim != null)
		{
			sb.append(delim);
		}
		else
		{
			sb.append("\n");
		}
	}
	
	private void writeDateToBuffer(StringBuffer sb, String delim, String textDelim, Date date) throws Exception
	{
		String str = "";
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
			// A null date makes format throw; the catch leaves the empty string, so the field
			// stays empty. Dates are written unquoted as day, month, year separated by dots.
			str = sdf.format(date);
		}
		catch(Exception e)
		{}
		writeStringToBuffer(sb, delim, "", str);
	}

	private void writeDoubleToBuffer(StringBuffer sb, String delim, String textDelim, double d) throws Exception
	{
		String str = "";
		try
		{
			// Double.toString with the point swapped for a comma, unquoted: 7.5 becomes 7,5 and
			// 8.0 becomes 8,0. The comma does not clash with the semicolon separator.
			str = "" + d;
			str = str.replace('.', ',');
		}
		catch(Exception e)
		{}
		writeStringToBuffer(sb, delim, "", str);
	}

	private void writeLongTextToBuffer(StringBuffer sb, String delim, String textDelim, String longText) throws Exception
	{
		String str = "";
		try
		{
			str = longText;
			if(str != null)
			{
				// Double quotes become single quotes and line breaks become spaces, so a
				// description stays inside its quotes and on one line of the output.
				str = str.replace('"', '\'');
				str = str.replace('\n', ' ');
				str = str.replace('\r', ' ');
			}
		}
		catch(Exception e)
		{}
		writeStringToBuffer(sb, delim, textDelim, str);
	}


	
	
	/**
	 * Collects filter values through setters, then fillArrays turns them into five parallel lists;
	 * index i of every array describes the same condition.
	 */
	private class SearchAttributes
	{
		private Vector vAttributes = null;
		private Vector vValues = null;
		private Vector vQualifire = null;
		private Vector vUppercase = null;
		private Vector vClause = null;
	
		private String[] attributes = null;
		private Object[] values = null;
		private int[] qualifire = null;
		private boolean[] uppercase = null;
		private int[] clause = null;
		
		private Date fromDate = null;
		private Date toDate = null;
		private Integer status = null;
		private String workClassification = null;
		private String workman = null;
		private String workmanCompany = null;
		private String customerName = null;
		private String payScale = null;
		private String workSkill = null;
		private String projectName = null;
		
		public SearchAttributes()
		{
		}
		
		public Date getFromDate()
		{
			return fromDate;
		}

		public void setFromDate(Date fromDate)
		{
			this.fromDate = fromDate;
		}

		public Date getToDate()
		{
			return toDate;
		}

		public void setToDate(Date toDate)
		{
			this.toDate = toDate;
		}

		public Integer getStatus()
		{
			return status;
		}

		public void setStatus(Integer status)
		{
			this.status = status;
		}

		public String getWorkClassification()
		{
			return workClassification;
		}

		public void setWorkClassification(String workClassification)
		{
			this.workClassification = workClassification;
		}

		public String getWorkman()
		{
			return workman;
		}

		public void setWorkman(String workman)
		{
			this.workman = workman;
		}

		public String getWorkmanCompany()
		{
			return workmanCompany;
		}

		public void setWorkmanCompany(String workmanCompany)
		{
			this.workmanCompany = workmanCompany;
		}

		public String getCustomerName()
		{
			return customerName;
		}

		public void setCustomerName(String customerName)
		{
			this.customerName = customerName;
		}

		public String getPayScale()
		{
			return payScale;
		}

		public void setPayScale(String payScale)
		{
			this.payScale = payScale;
		}

		public String getWorkSkill()
		{
			return workSkill;
		}

		public void setWorkSkill(String workSkill)
		{
			this.workSkill = workSkill;
		}

		public String getProjectName()
		{
			return projectName;
		}

		public void setProjectName(String projectName)
		{
			this.projectName = projectName;
		}

		/**
		 * Both date conditions are always added; every other filter is added only when non-null.
		 * An empty string is not null, so it is added as a condition on the empty value. Clause
		 * code 1 is used for all conditions.
		 */
		public void fillArrays() throws Exception
		{
		vAttributes = new Vector();
		vValues = new Vector();
		vQualifire = new Vector();
		vUppercase = new Vector();
		vClause = new Vector();
		// --- ohne Datumsgrenzen wird vom 1.1.1970 bis jetzt gesucht
		if(getFromDate() == null)
		{
			// Writing the default into the field means later getFromDate calls return it too.
			fromDate = new Date(0);
		}
		// The lower date bound uses qualifier 4 and the upper bound qualifier 2, both on WORKDATE.
		addToVector("WORKDATE", fromDate, 4, false, 1);
		if(getToDate() == null)
		{
			toDate = new Date();
		}
		addToVector("WORKDATE", toDate, 2, false, 1);
		if(getStatus() != null)
		{
			addToVector(GlobalObjectClientBean.FLAGS_ATTRIBUTE, getStatus(), 0, false, 1);
		}
		if(getWorkClassification() != null)
		{
			addToVector("WORKCLASSIFICATION", getWorkClassification(), getStringQualifire(getWorkClassification()), false, 1);
		}
		if(getWorkman() != null)
		{
			addToVector("WORKMAN", getWorkman(), getStringQualifire(getWorkman()), false, 1);
		}
		if(getWorkmanCompany() != null)
		{
			addToVector("WORKMANCOMPANY", getWorkmanCompany(), getStringQualifire(getWorkmanCompany()), false, 1);
		}
		if(getCustomerName() != null)
		{
			addToVector("CUSTOMERNAME", getCustomerName(), getStringQualifire(getCustomerName()), false, 1);
		}
		if(getPayScale() != null)
		{
			addToVector("PAYSCALE", getPayScale(), getStringQualifire(getPayScale()), false, 1);
		}
		if(getWorkSkill() != null)
		{
			addToVector("WORKSKILL", getWorkSkill(), getStringQualifire(getWorkSkill()), false, 1);
		}
		if(getProjectName() != null)
		{
			addToVector("PROJECTNAME", getProjectName(), getStringQualifire(getProjectName()), false, 1);
		}
		}
		
		// --- mit Platzhaltern (% oder _) wird ein anderer Vergleich benutzt
		private int getStringQualifire(String s) throws Exception
		{
			// Example: a value containing % or _ gets qualifier 8, otherwise 0. A customer or
			// project name taken from the data that contains such a character is also passed with
			// 8. Callers never pass null here, since each call is guarded by a null check.
			int q = 0;
			if(s.indexOf("%") >= 0 || s.indexOf("_") >= 0)
			{
				q = 8;
			}
			return q;
		}
		
		/**
		 * Appends to all five vectors together, so their sizes and indices stay aligned.
		 */
		private void addToVector(String attribute, Object value, int qualifire, boolean uppercase, int clause) throws Exception
		{
			vAttributes.addElement(attribute);
			vValues.addElement(value);
			vQualifire.addElement(new Integer(qualifire));
			vUppercase.addElement(new Boolean(uppercase));
			vClause.addElement(new Integer(clause));
		}
		
		public String[] getAttributes() throws Exception
		{
			Vector v = vAttributes;
			int len = v.size();
			String[] array = new String[len];
			for(int i = 0; i < len; i++)
			{
				array[i] = (String)v.elementAt(i);
			}
			return array;
		}
		
		public Object[] getValues() throws Exception
		{
			Vector v = vValues;
			int len = v.size();
			Object[] array = new Object[len];
			for(int i = 0; i < len; i++)
			{
				array[i] = v.elementAt(i);
			}
			return array;
		}
		
		public int[] getQualifire() throws Exception
		{
			Vector v = vQualifire;
			int len = v.size();
			int[] array = new int[len];
			for(int i = 0; i < len; i++)
			{
				array[i] = ((Integer)v.elementAt(i)).intValue();
			}
			return array;
		}
		
		public boolean[] getUppercase() throws Exception
		{
			Vector v = vUppercase;
			int len = v.size();
			boolean[] array = new boolean[len];
			for(int i = 0; i < len; i++)
			{
				array[i] = ((Boolean)v.elementAt(i)).booleanValue();
			}
			return array;
		}
		
		public int[] getClause() throws Exception
		{
			Vector v = vClause;
			int len = v.size();
			int[] array = new int[len];
			for(int i = 0; i < len; i++)
			{
				array[i] = ((Integer)v.elementAt(i)).intValue();
			}
			return array;
		}
	}
	
	
	/**
	 * @return Returns the vExport.
	 */
	public Vector getVExport()
	{
		// Null before the first eleven-argument export; afterwards holds, in written order, each
		// group's detail beans followed by its summary bean.
		return vExport;
	}
	
	/**
	 * Runs an export with no filters over a fixed range twice: once into a file, once with no
	 * stream only to fill vExport. It then prints each detail bean and each group's totals to
	 * standard error.
	 */
	public static void main(String[] args)
	{
		// Aufruf mit login, passwort, pfad
		String[] myArgs = new String[3];
		RoiProperties rp = new RoiProperties();
		myArgs[0] = rp.getRoiSystemUser();
		myArgs[1] = rp.getRoiSystemPassword();
		myArgs[2] = "c:\\projekte\\cvs\\agorum\\desk4web\\projecttime";
		try
		{
			InstallUtil iu = new InstallUtil();
			SessionController sessionController = null;
			{
				// Logs in with the system user and password read from RoiProperties; no request is
				// passed, so the status translation gets a null request.
				sessionController = iu.newConnect(myArgs[0], myArgs[1]);
				ExportD4wProjectTime exportD4wProjectTime = new ExportD4wProjectTime(sessionController, null);
				SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
				Date fromDate = sdf.parse("01.03.2005");
				Date toDate = sdf.parse("31.03.2005");
				Integer status = null;
				String workClassification = null;
				String workman = null;
				String workmanCompany = null;
				String customerName = null;
				String payScale = null;
				String workSkill = null;
				String projectName = null;
				{
					File f = new File("c:\\tmp\\exportProjectTime.csv");
					workClassification = null;
					workman = null;
					workmanCompany = null;
					customerName = null;
					payScale = null;
					workSkill = null;
					projectName = null;
					exportD4wProjectTime.export(
						fromDate,
						toDate, 
						status,
						workClassification, 
						workman, 
						workmanCompany, 
						customerName, 
						payScale,
						workSkill, 
						projectName, 
						new FileOutputStream(f)
						);
				}
				{
					// A null stream skips all writing and closing, but this run resets and refills
					// vExport, so the listing below comes from it alone.
					exportD4wProjectTime.export(
						fromDate,
						toDate, 
						status,
						workClassification, 
						workman, 
						workmanCompany, 
						customerName, 
						payScale,
						workSkill, 
						projectName, 
						null
						);
				}
				System.err.println("\nZwischensummen der einzelnen Blöcke:\n");
				Vector v = exportD4wProjectTime.getVExport();
				if(v != null)
				{
					int len = v.size();
					for(int i = 0; i < len; i++)
					{
						Object o = v.elementAt(i);
						// Summary beans carry only the sums, so they are printed through the sum
						// getters instead of the record fields.
						if(!((ExportD4wProjectTimeBean)o).getIsSummary())
						{
							System.err.println(
								sdf.format(((ExportD4wProjectTimeBean)o).getWorkDate()) + ", "
								+ ((ExportD4wProjectTimeBean)o).getProjectName() + ", "
								+ ((ExportD4wProjectTimeBean)o).getStatus() + ", "
								+ ((ExportD4wProjectTimeBean)o).getWorkClassification() + ", "
								+ ((ExportD4wProjectTimeBean)o).getWorkman() + ", "
								+ ((ExportD4wProjectTimeBean)o).getTravelTime() + ", "
								+ ((ExportD4wProjectTimeBean)o).getTravelRange() + ", "
								+ ((ExportD4wProjectTimeBean)o).getHoursOfWork() + "\n"
								+ "     " + ((ExportD4wProjectTimeBean)o).getActivityType() + "\n"
								+ "     " + ((ExportD4wProjectTimeBean)o).getDescription() + "\n"
								);
						}
						else
						{
							System.err.println("HoursOfWork : " + ((ExportD4wProjectTimeBean)o).getHoursOfWorkSumm());
							System.err.println("TravelTime  : " + ((ExportD4wProjectTimeBean)o).getTravelTimeSumm());
							System.err.println("TravelRange : " + ((ExportD4wProjectTimeBean)o).getTravelRangeSumm());
							System.err.println("\n");
						}
					}
				}
			}
			
		}
		catch(Exception e)
		{
			System.err.println("Fehler in Export");
			e.printStackTrace(System.err);
		}
		System.err.println("export end");
		
	}

}
