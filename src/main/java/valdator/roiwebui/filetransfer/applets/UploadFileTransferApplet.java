/*
 * Swing applet, also runnable in a frame through main, that lets the user collect local files and
 * folders in a table and upload them to a servlet, rebuilding folder trees on the server. Startup
 * reads applet parameters for the server address, cookies and target folder, builds a
 * FileTransferProtocolHelper and fetches the localized texts from the server in one batch before
 * placing the widgets. Pressing start launches a FileTransferThread, which first totals the size
 * and count of all rows and then walks each row recursively, creating folders, checking access and
 * asking the user through modal dialogs when a target exists or access is lacking. The helper
 * reports transferred bytes through callBack, which drives two progress bars, a smoothed speed and
 * a remaining-time estimate. The sticky overwrite and message choices are applet fields set by the
 * dialogs and reset when each run ends.
 */
package valdator.roiwebui.filetransfer.applets;

import valdator.commons.string.StringUtils;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseObjectInfoFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.beans.ResponseUploadFileTransferBean;
import valdator.roiwebui.filetransfer.protocol.common.BaseFileTransferThread;
import valdator.roiwebui.filetransfer.protocol.common.FileTransferCallback;
import valdator.roiwebui.filetransfer.protocol.common.FileTransferProtocolHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class UploadFileTransferApplet extends JApplet {
	private boolean isSSL = false;
	private String servletUrl = null;
	private JProgressBar actualFileProgress = null;
	private JButton addFileButton = null;
	private JTable folderFileTable = null;
	private JButton remFileButton = null;
	private JButton abortTransferButton = null;
	private JSeparator jSeparator1 = null;
	private JProgressBar wholeFileProgress = null;
	private JButton closeButton = null;
	private JLabel folderFileList = null;
	private JLabel actualFile = null;
	private JLabel allFiles = null;
	private JButton optionsButton = null;
	private CustomTableModel model = null;
	private JButton startButton = null;
	private JLabel actualFileRestTime = null;
	private JLabel wholeFileRestTime = null;
	private JLabel actualFileTransfered = null;
	private JLabel wholeFileTransfered = null;
	private FileTransferThread ftt = null;
	private String cookieName = null;
	private String cookieValue = null;
	private String uplFolderId = null;
	private String portalTabNumber = null;
	private boolean filesOnly = false;
	private boolean callCallBack = false;
	private String estimatedTimeText = null;
	private String secText = null;
	private String minText = null;
	private String actualFileText = null;
	private String wholeText = null;
	private String noAccessText1 = null;
	private String noAccessText2 = null;
	private String noAccessText3 = null;
	private String noAccessText4 = null;
	private String versionText1 = null;
	private String versionText2 = null;
	private String versionText3 = null;
	private String versionText4 = null;
	private String checkOutText1 = null;
	private String checkOutText2 = null;
	private String checkOutText3 = null;
	private String checkOutText4 = null;
	private String checkOutText5 = null;
	private String noFolderAccessText1 = null;
	private String noFolderAccessText2 = null;
	private String countFilesText = null;
	private String kbPerSecText = null;
	/**
	 * Cache from text key to localized text; preloadAllText replaces it with the batch result, and
	 * getText adds any key it still lacks.
	 */
	private Hashtable textHash = new Hashtable();
	/**
	 * Protocol helper shared by text lookup, the transfer thread and the dialogs; it only exists
	 * after jbInit has run.
	 */
	FileTransferProtocolHelper fth = null;
  /** dialog which with user can acknowledge */
	public JDialog actualDialog;
  /** result from actualDialog */
  public int dialogReturn;
  	
  /**
   * If the Windows look and feel class cannot be loaded, the exception is ignored, so the default
   * look and feel stays and the background colour is not set.
   */
  public UploadFileTransferApplet() {
    // Use the Windows look and feel.
    try {
      UIManager.setLookAndFeel ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      getContentPane().setBackground(new Color(212, 208, 200));
    } catch (Exception e) { } 
  }
  
  /**Initialize the applet*/
  public void init() {
    // The widgets are created here before jbInit, because jbInit only configures and places them;
    // an exception is printed, not rethrown, so init always returns.
    try {
      actualFileProgress = new JProgressBar();
      addFileButton = new JButton();
      folderFileTable = null;
      remFileButton = new JButton();
      abortTransferButton = new JButton();
      jSeparator1 = new JSeparator();
      wholeFileProgress = new JProgressBar();
      closeButton = new JButton();
      folderFileList = new JLabel();
      actualFile = new JLabel();
      allFiles = new JLabel();
      optionsButton = new JButton();
      startButton = new JButton();
      actualFileRestTime = new JLabel();
      wholeFileRestTime = new JLabel();
      actualFileTransfered = new JLabel();
      wholeFileTransfered = new JLabel();
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

	/**
	 * Runs the applet outside a browser by hosting it in a 470x300 frame centred on the screen;
	 * init and start are called by hand, as a browser would.
	 */
	public static void main(String[] args) {
		UploadFileTransferApplet applet = new UploadFileTransferApplet();
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(applet, BorderLayout.CENTER);
		frame.setTitle("desk4web FileTransfer 2.0");
		applet.init();
		applet.start();
		frame.setSize(470, 300);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = frame.getSize();
		frame.setLocation((d.width-frameSize.width)/2, (d.height-frameSize.height)/2);
		frame.setVisible(true);
	}

  //Start the applet
  public void start() {
  }
  //Stop the applet
  public void stop() {
  }
  //Destroy the applet
  public void destroy() {
  }
  
  /**
   * Returns the cached text for the key, or fetches it once through the helper and caches it, so
   * repeated lookups of the same key cost one server call at most.
   */
  public String getText(String key, FileTransferProtocolHelper fth) {
  	if(textHash.containsKey(key)) {
  		return (String)textHash.get(key);
  	}
  	// get the text
  	String text = fth.getText(key);
  	textHash.put(key, text);
  	return text;
  }

  //Component initialization
  private void jbInit() throws Exception  {
    // Cookie names and values arrive as two strings split on "||" below and paired by position.
    cookieName=getParameter("cookieName");
    cookieValue=getParameter("cookieValue");
    // new Boolean(String) yields true only for "true" in any case, so a missing isSSL parameter
    // means plain http.
    isSSL=(new Boolean(getParameter("isSSL"))).booleanValue();
    String protocol="http://";
    if(isSSL) {
    	protocol="https://";
    }
    servletUrl=protocol + getParameter("remoteAddress") + ":" + getParameter("serverPort") + getParameter("contextPath") + "/FileTransferServlet";
    uplFolderId=this.getParameter("folderId");
    portalTabNumber = this.getParameter("portalTabNumber");
    callCallBack=(new Boolean(getParameter("callCallBack"))).booleanValue();
    // An exception while reading filesOnly leaves it false, so folders stay allowed.
    try { 
    	filesOnly=(new Boolean(getParameter("filesOnly"))).booleanValue();
    } catch(Exception e1) {
    }

    StringUtils stringUtils = new StringUtils();
    String[] stNames=stringUtils.getStringArrayFromString(cookieName, "||");
    String[] stValues=stringUtils.getStringArrayFromString(cookieValue, "||");
    
    // build the cookie map from the name and value lists
  	Hashtable cookieHash = new Hashtable();
  	// Each name is paired with the value at the same index; the value list must hold at least as
  	// many entries as the name list, or the loop throws and init prints the stack trace.
  	int i=0;
  	int len = stNames.length;
  	for(i=0; i < len; i++) {
  		String name = stNames[i];
  		String value = stValues[i];
  		cookieHash.put(name, value);
  	}
  	
  	// The helper must exist before any text is loaded, and the batch preload has to run before
  	// preloadText and the labels below so they are served from the cache.
  	fth = new FileTransferProtocolHelper(servletUrl, 0L, cookieHash, isSSL);
  	this.preloadAllText();
  	preloadText();
  	
    // With a null layout every component is placed by the absolute bounds set on it below.
    this.getContentPane().setLayout(null);
    this.setSize(new Dimension(466, 278));
    addFileButton.setText( getText("valdator.roiwebui.uploadmanager.Add", fth) );
    addFileButton.setBounds(new Rectangle(395, 30, 65, 20));
    addFileButton.setMargin(new Insets(0,0,0,0));
    addFileButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							jButton1_actionPerformed(e);
						}
					});
    this.getContentPane().add(addFileButton, null);
    closeButton.setText( getText("valdator.roiwebui.uploadmanager.Close", fth) );
    closeButton.setBounds(new Rectangle(380, 250, 80, 20));
    closeButton.setMargin(new Insets(0,0,0,0));
    closeButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					closeButtonActionPerformed(e);
				}
			});
    this.getContentPane().add(closeButton, null);
    remFileButton.setText( getText("valdator.roiwebui.uploadmanager.Remove", fth) );
    remFileButton.setBounds(new Rectangle(395, 55, 65, 20));
    remFileButton.setMargin(new Insets(0,0,0,0));
    remFileButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					removeButtonActionPerformed(e);
				}
			});
    this.getContentPane().add(remFileButton, null);
    abortTransferButton.setText( getText("valdator.roiwebui.uploadmanager.Abort", fth) );
    abortTransferButton.setEnabled(false);
    abortTransferButton.setBounds(new Rectangle(295, 250, 80, 20));
    abortTransferButton.setMargin(new Insets(0,0,0,0));
    abortTransferButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							abortButton_actionPerformed(e);
						}
					});
    this.getContentPane().add(abortTransferButton, null);
    startButton.setMargin(new Insets(0,0,0,0));
    startButton.setBounds(new Rectangle(395, 105, 65, 20));
    startButton.setText( getText("valdator.roiwebui.uploadmanager.Start", fth) );
    startButton.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(ActionEvent e) {
							startButton_actionPerformed(e);
						}
					});
    this.getContentPane().add(startButton, null);
    actualFileProgress.setBounds(new Rectangle(5, 195, 455, 15));
    actualFileProgress.setMaximum(100);
    actualFileProgress.setMinimum(0);
    actualFileProgress.setValue(0);
    this.getContentPane().add(actualFileProgress, null);
    wholeFileProgress.setBounds(new Rectangle(5, 230, 455, 15));
    wholeFileProgress.setMaximum(100);
    wholeFileProgress.setMinimum(0);
    wholeFileProgress.setValue(0);
    this.getContentPane().add(wholeFileProgress, null);
    // The model refuses cell edits, so rows change only through the add and remove buttons, the
    // drop target and the transfer loop.
    model = new CustomTableModel();
		folderFileTable = new JTable(model);
		model.addColumn( getText("valdator.roiwebui.uploadmanager.FilesFolders", fth) );
		model.addColumn( getText("valdator.roiwebui.uploadmanager.Size", fth) );
		// Column 0 holds absolute paths and column 1 the size text; the headers are looked up by
		// the column names just added.
		TableColumn col = folderFileTable.getColumn(folderFileTable.getColumnName(0));
		col.setPreferredWidth(400);
		// The header renderer replaces its title with the column name on each paint, so the string
		// given here is what shows only before the first render.
		CustomTableHeaderRenderer customRenderer = new CustomTableHeaderRenderer( getText("valdator.roiwebui.uploadmanager.FilesFolders", fth) );
		col.setHeaderRenderer(customRenderer);
		CustomTableCellRenderer custCellRenderer = new CustomTableCellRenderer("");
		custCellRenderer.setAlignment(SwingConstants.LEFT);
		col.setCellRenderer(custCellRenderer);
		col = folderFileTable.getColumn(folderFileTable.getColumnName(1));
		customRenderer = new CustomTableHeaderRenderer("Gr\u00f6sse");
		customRenderer.setAlignment(SwingConstants.RIGHT);
		col.setHeaderRenderer(customRenderer);
		custCellRenderer = new CustomTableCellRenderer("");
		custCellRenderer.setAlignment(SwingConstants.RIGHT);
		col.setCellRenderer(custCellRenderer);
		folderFileTable.getColumnModel().setColumnMargin(0);
		folderFileTable.getTableHeader().setReorderingAllowed(false);
		JScrollPane scrollPane = new JScrollPane(folderFileTable);
		scrollPane.setBounds(new Rectangle(5, 30, 385, 140));
		scrollPane.setBorder(null);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.getContentPane().add(scrollPane, null);
		// drop target listener
		ValdatorDropTargetListener adtl = new ValdatorDropTargetListener(model, filesOnly);
		DropTarget dropTarget = new DropTarget(this.getContentPane(), adtl);
		this.getContentPane().setDropTarget(dropTarget);
    jSeparator1.setBounds(new Rectangle(5, 175, 455, 5));
    this.getContentPane().add(jSeparator1, null);
    folderFileList.setText( getText("valdator.roiwebui.uploadmanager.FilesFolderList", fth) );
    folderFileList.setBounds(new Rectangle(5, 15, 115, 15));
    this.getContentPane().add(folderFileList, null);
    actualFile.setText( getText("valdator.roiwebui.uploadmanager.ActualFile", fth) );
    actualFile.setBounds(new Rectangle(5, 180, 180, 15));
    this.getContentPane().add(actualFile, null);
    allFiles.setText( getText("valdator.roiwebui.uploadmanager.Whole", fth) );
    allFiles.setBounds(new Rectangle(5, 215, 180, 15));
    this.getContentPane().add(allFiles, null);
    actualFileRestTime.setBounds(new Rectangle(335, 180, 125, 15));
    actualFileRestTime.setText("");
    actualFileRestTime.setHorizontalAlignment(SwingConstants.RIGHT);
    this.getContentPane().add(actualFileRestTime, null);
    actualFileTransfered.setText("");
    actualFileTransfered.setBounds(new Rectangle(195, 180, 130, 15));
    actualFileTransfered.setHorizontalAlignment(SwingConstants.RIGHT);
    this.getContentPane().add(actualFileTransfered, null);
    wholeFileTransfered.setHorizontalAlignment(SwingConstants.RIGHT);
    wholeFileTransfered.setBounds(new Rectangle(195, 215, 130, 15));
    wholeFileTransfered.setText("");
    this.getContentPane().add(wholeFileTransfered, null);
    wholeFileRestTime.setText("");
    wholeFileRestTime.setBounds(new Rectangle(335, 215, 125, 15));
    wholeFileRestTime.setHorizontalAlignment(SwingConstants.RIGHT);
    this.getContentPane().add(wholeFileRestTime, null);
  }
  
  // runs a JavaScript command in the embedding page
  public void callJavaScript(String jsCommand) {
  	try {
  		this.getAppletContext().showDocument(new URL("JavaScript:" + jsCommand + ""));
    } catch (Exception e) { 
  	}
  }

  /**
   * While a transfer runs, only the abort button stays usable, so the table cannot change under
   * the thread that reads it by row index.
   */
  public void disableButtons() {
  	addFileButton.setEnabled(false);
  	closeButton.setEnabled(false);
  	remFileButton.setEnabled(false);
  	abortTransferButton.setEnabled(true);
  	optionsButton.setEnabled(false);
  	startButton.setEnabled(false);
  }
  
  /**
   * Mirrors disableButtons; called from the finally block of startUpload, so it runs on success,
   * abort and failure alike.
   */
  public void enableButtons() {
  	addFileButton.setEnabled(true);
  	closeButton.setEnabled(true);
  	remFileButton.setEnabled(true);
  	abortTransferButton.setEnabled(false);
  	optionsButton.setEnabled(true);
  	startButton.setEnabled(true);
  }
  
	public class CustomTableModel extends DefaultTableModel {
		public boolean isCellEditable(int row, int col) {
			return false;
		}
	}
  	
	/**
	 * Header renderer that hands back one shared label whose text is set to the header value on
	 * each call.
	 */
	public class CustomTableHeaderRenderer implements TableCellRenderer {
		CustomTableHeader cth = null;
		public CustomTableHeaderRenderer(String title) {
			cth = new CustomTableHeader(title);
		}
		
		public void setAlignment(int align) {
			this.cth.setHorizontalAlignment(align);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int col) {
			this.cth.setText((String) value);
			return this.cth;
		}
	}
	// Klasse fuer Header von JTables
	public class CustomTableHeader extends JLabel {
		public CustomTableHeader(String s) {
			super(s);
		}
		public void updateUI() {
			super.updateUI();
			LookAndFeel.installColorsAndFont(this, "TableHeader.background", "TableHeader.foreground", "TableHeader.font");
			LookAndFeel.installBorder(this, "TableHeader.cellBorder");
		}
	}
	// Klasse fuer Darstellung (Ausrichtung, Tooltip) der Inhalte von JTables
	public class CustomTableCellRenderer extends DefaultTableCellRenderer {
		int align = 0;
		public CustomTableCellRenderer(String title) {
		}
		
		public void setAlignment(int align) {
			this.align = align;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			Component com = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			JLabel label = (JLabel) com;
			label.setHorizontalAlignment(this.align);
			label.setToolTipText((String) value);
			return com;
		}
	}
	
	/**
	 * Adds each chosen file, and each chosen folder unless filesOnly is set; cancelling yields an
	 * empty selection, so nothing is added.
	 */
	private void jButton1_actionPerformed(ActionEvent e) {
		JFileChooser jfc = new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		jfc.setMultiSelectionEnabled(true);
		jfc.showOpenDialog(this);
		File[] selectedFiles = jfc.getSelectedFiles();
		int i = 0;
		int len = selectedFiles.length;
		for(i=0; i < len; i++) {
			// The condition reduces to "not filesOnly, or not a directory".
			if((!filesOnly) || (filesOnly && !selectedFiles[i].isDirectory()))
				model.addRow(new String[]{selectedFiles[i].getAbsolutePath(), "" + (selectedFiles[i].length() / 1024) + " kb"});
		}
	}
	
	/**
	 * Fetches all keys in one helper call and replaces the whole cache with the result; keys
	 * listed twice are only requested again, with no other effect.
	 */
	private void preloadAllText() {
      ArrayList allText = new ArrayList();
      allText.add("valdator.roiwebui.uploadmanager.EstimatedTime");
      allText.add("valdator.roiwebui.uploadmanager.KbPerSec");
      allText.add("valdator.roiwebui.uploadmanager.Sec");
      allText.add("valdator.roiwebui.uploadmanager.Min");
      allText.add("valdator.roiwebui.uploadmanager.ActualFile");
      allText.add("valdator.roiwebui.uploadmanager.Whole");
      allText.add("valdator.roiwebui.uploadmanager.NoAccess1");
      allText.add("valdator.roiwebui.uploadmanager.NoAccess2");
      allText.add("valdator.roiwebui.uploadmanager.NoAccess3");
      allText.add("valdator.roiwebui.uploadmanager.NoAccess4");
      allText.add("valdator.roiwebui.uploadmanager.Version1");
      allText.add("valdator.roiwebui.uploadmanager.Version2");
      allText.add("valdator.roiwebui.uploadmanager.Version3");
      allText.add("valdator.roiwebui.uploadmanager.Version4");
      allText.add("valdator.roiwebui.uploadmanager.CheckOut1");
      allText.add("valdator.roiwebui.uploadmanager.CheckOut2");
      allText.add("valdator.roiwebui.uploadmanager.CheckOut3");
      allText.add("valdator.roiwebui.uploadmanager.CheckOut4");
      allText.add("valdator.roiwebui.uploadmanager.CheckOut5");
      allText.add("valdator.roiwebui.uploadmanager.NoFolderAccess1");
      allText.add("valdator.roiwebui.uploadmanager.NoFolderAccess2");
      allText.add("valdator.roiwebui.uploadmanager.CountFiles");
      allText.add("valdator.roiwebui.uploadmanager.OverWriteFurtherFiles");
      allText.add("valdator.roiwebui.uploadmanager.DontOverWriteFurtherFiles");
      allText.add("valdator.roiwebui.uploadmanager.DontShowFurtherMessages");
      allText.add("valdator.roiwebui.uploadmanager.OverWrite1");
      allText.add("valdator.roiwebui.uploadmanager.OverWrite2");
      allText.add("valdator.roiwebui.uploadmanager.OverWrite3");
      allText.add("valdator.roiwebui.uploadmanager.ButtonYes");
      allText.add("valdator.roiwebui.uploadmanager.ButtonNo");
      allText.add("valdator.roiwebui.uploadmanager.ButtonAbort");
      allText.add("valdator.roiwebui.uploadmanager.Request");
      allText.add("valdator.roiwebui.uploadmanager.ButtonOk");
      allText.add("valdator.roiwebui.uploadmanager.ButtonAbort");
      allText.add("valdator.roiwebui.uploadmanager.Message");
      allText.add("valdator.roiwebui.uploadmanager.Add");
      allText.add("valdator.roiwebui.uploadmanager.Close");
      allText.add("valdator.roiwebui.uploadmanager.Remove");
      allText.add("valdator.roiwebui.uploadmanager.Abort");
      allText.add("valdator.roiwebui.uploadmanager.Start");
      allText.add("valdator.roiwebui.uploadmanager.FilesFolders");
      allText.add("valdator.roiwebui.uploadmanager.Size");
      allText.add("valdator.roiwebui.uploadmanager.FilesFolders");
      allText.add("valdator.roiwebui.uploadmanager.FilesFolderList");
      allText.add("valdator.roiwebui.uploadmanager.ActualFile");
      allText.add("valdator.roiwebui.uploadmanager.Whole");
      textHash = fth.getText(allText);
	}
	
	/**
	 * Copies the most used texts into fields so the transfer thread can format labels without
	 * going through the cache; any failure is printed and leaves the remaining fields null.
	 */
	private void preloadText() {
		try {
			estimatedTimeText = getText("valdator.roiwebui.uploadmanager.EstimatedTime", fth);
			kbPerSecText = getText("valdator.roiwebui.uploadmanager.KbPerSec", fth);
			secText = getText("valdator.roiwebui.uploadmanager.Sec", fth);
			minText = getText("valdator.roiwebui.uploadmanager.Min", fth);
			actualFileText = getText("valdator.roiwebui.uploadmanager.ActualFile", fth);
			wholeText = getText("valdator.roiwebui.uploadmanager.Whole", fth);
			noAccessText1 = getText("valdator.roiwebui.uploadmanager.NoAccess1", fth);
			noAccessText2 = getText("valdator.roiwebui.uploadmanager.NoAccess2", fth);
			noAccessText3 = getText("valdator.roiwebui.uploadmanager.NoAccess3", fth);
			noAccessText4 = getText("valdator.roiwebui.uploadmanager.NoAccess4", fth);
			versionText1 = getText("valdator.roiwebui.uploadmanager.Version1", fth);
			versionText2 = getText("valdator.roiwebui.uploadmanager.Version2", fth);
			versionText3 = getText("valdator.roiwebui.uploadmanager.Version3", fth);
			versionText4 = getText("valdator.roiwebui.uploadmanager.Version4", fth);
			checkOutText1 = getText("valdator.roiwebui.uploadmanager.CheckOut1", fth);
			checkOutText2 = getText("valdator.roiwebui.uploadmanager.CheckOut2", fth);
			checkOutText3 = getText("valdator.roiwebui.uploadmanager.CheckOut3", fth);
			checkOutText4 = getText("valdator.roiwebui.uploadmanager.CheckOut4", fth);
			checkOutText5 = getText("valdator.roiwebui.uploadmanager.CheckOut5", fth);
			noFolderAccessText1 = getText("valdator.roiwebui.uploadmanager.NoFolderAccess1", fth);
			noFolderAccessText2 = getText("valdator.roiwebui.uploadmanager.NoFolderAccess2", fth);
			countFilesText = getText("valdator.roiwebui.uploadmanager.CountFiles", fth);
		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}
	
  private void closeButtonActionPerformed(ActionEvent e) {
  	// Asks the embedding page to close this applet's tab, identified by the portalTabNumber
  	// parameter.
  	this.callJavaScript("appletActionClose(" + this.portalTabNumber + ")");
  }

  /**
   * Removes the first selected row and then reads the selection again, because each removal shifts
   * the indices of the rows below it; the loop ends when nothing is selected.
   */
  private void removeButtonActionPerformed(ActionEvent e) {
  	int[] selCols = null;
  	while((selCols=folderFileTable.getSelectedRows()).length > 0) {
	  	model.removeRow(selCols[0]);
  	}
	}
  
  private void optionsButton_actionPerformed(ActionEvent e) {
	  
  }
  
  /**
   * Each start builds a new thread, so its counters and abort flag begin fresh; the button stays
   * disabled until the run ends.
   */
  private void startButton_actionPerformed(ActionEvent e) {
  	ftt = new FileTransferThread(cookieName, cookieValue);
  	ftt.start();
  }
  
  /**
   * Does nothing before the first start; afterwards it aborts the most recently started thread.
   */
  private void abortButton_actionPerformed(ActionEvent e) {
  	if(ftt != null) {
  		ftt.abortTransfer();
  	}
  }
  
	/**
	 * Worker that runs one upload pass over the table; its byte counters feed the progress display
	 * in callBack and are reset at the start of startUpload.
	 */
	public class FileTransferThread extends BaseFileTransferThread {
		/**
		 * Total bytes planned for the run, and bytes done so far, including skipped files counted
		 * as done.
		 */
		long fileSizeWhole = 0;
		long fileSizeWholeTransfered = 0;
		/**
		 * Size and sent bytes of the file now being uploaded.
		 */
		long fileSizeOne = 0;
		long fileSizeOneTransfered = 0;
		long fileCount = 0L;
		long fileCountTransfered = 0L;
		long folderId = 0L;
		long startTimeWhole = 0L;
		long startTimeOne = 0L;
		long startTimeBlock = 0L;
		int c = 0;
		/**
		 * Bytes and start time of the current speed sample; a sample closes once more than 100000
		 * bytes and 10 ms have passed.
		 */
		long measureCount = 0L;
		long cumulatedSize = 0L;
		long cumulatedTime = 0L;
		/**
		 * Speeds of recent samples in bytes per second, used to smooth the displayed rate.
		 */
		Vector lastSpeedResults = new Vector();
		double divider = 1.0;
		private boolean abortTransfer = false;
		public FileTransferThread(String cookieName, String cookieValue) {
			
		}
		/**
		 * Sets the flag that the recursive walks check before each entry and tells the helper to
		 * abort its running transfer.
		 */
		public void abortTransfer() {
			abortTransfer = true;
			fth.abort();
		}
		/**
		 * Exceptions from the upload are printed here; by then the finally block in startUpload
		 * has already restored the buttons and labels.
		 */
		public void run() {
			try {
				startUpload();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Called through the FileTransferCallback with the bytes read since the previous call; it
		 * updates the counters and then the labels and progress bars.
		 */
		public void callBack(long read) {
			this.fileSizeWholeTransfered += read;
			this.fileSizeOneTransfered += read;
			this.measureCount += read;
			if(this.cumulatedTime == 0L)
				this.cumulatedTime = System.currentTimeMillis();
			this.cumulatedSize += read;
			// Example: samples so far [100000, 150000] and a new one of 200000 bytes per second
			// average to 450000 / 3 = 150000, shown as 146.48 kb per second.
			if(((System.currentTimeMillis() - this.cumulatedTime) > 10) && (this.cumulatedSize > 100000)) {
				DecimalFormat df = new DecimalFormat("##00.00");
				long timeDiff = System.currentTimeMillis() - this.cumulatedTime;
				this.cumulatedTime = System.currentTimeMillis();
				double seconds = (double) timeDiff / 1000;
				double bytesPerSecond = this.cumulatedSize / seconds;
				// average the speed to get a less oscillating result
				int size = this.lastSpeedResults.size();
				double bytesPerSecondOrg = bytesPerSecond;
				int i = 0;
				for(i=0; i < size; i++) {
					bytesPerSecond += (Double)lastSpeedResults.elementAt(i);
				}
				// Dividing by size + 1 averages the new sample with all stored ones; the list is
				// trimmed after adding only when it already held more than 25, so it never grows
				// past 26.
				bytesPerSecond /= size + 1;
				lastSpeedResults.addElement(new Double(bytesPerSecondOrg));
				if(size > 25) {
					lastSpeedResults.removeElementAt(0);
				}
				double kBPS = bytesPerSecond / 1024;
				// The speed is shown in the label beside the current-file bar, and the remaining
				// time of the whole run beside the overall bar.
				actualFileRestTime.setText(df.format(kBPS) + " " + kbPerSecText);
				// Example: 9000000 bytes left at 150000 bytes per second gives 60 seconds, which
				// the branch below shows as 1 minute, since minutes are whole seconds divided by
				// 60.
				long restTime = (long)(((double)fileSizeWhole - fileSizeWholeTransfered) / bytesPerSecond);
				// estimated time in seconds
				if(restTime < 60) {
					wholeFileRestTime.setText(estimatedTimeText + " " + restTime + " " + secText);
				} else {
					wholeFileRestTime.setText(estimatedTimeText + " " + (restTime / 60) + " " + minText);
				}
				// reset values
				this.cumulatedSize = 0;
			}
			// Zero sizes are lifted to 1 so the percentage below never divides by zero; an empty
			// file then reads 0 % until done.
			if(this.fileSizeOne == 0)
				this.fileSizeOne = 1;
			if(this.fileSizeWhole == 0)
				this.fileSizeWhole = 1;
			if(this.fileSizeWholeTransfered == 0)
				this.fileSizeWholeTransfered = 1;
			// Example: 500000 of 2000000 bytes gives (100.0 / 2000000) * 500000 = 25 %.
			int actProgr = (int)((100.0 / this.fileSizeOne) * this.fileSizeOneTransfered);
			int wholeProgr = (int)((100.0 / this.fileSizeWhole) * this.fileSizeWholeTransfered);
			actualFileProgress.setValue(actProgr);
			wholeFileProgress.setValue(wholeProgr);
			actualFileTransfered.setText((this.fileSizeOneTransfered / 1024) + " kb/ " + (this.fileSizeOne / 1024) + " kb");
			wholeFileTransfered.setText((this.fileSizeWholeTransfered / 1024) + " kb/ " + (this.fileSizeWhole / 1024) + " kb");
		}
		// transfers the data by uploading via servlet
		public void startUpload() throws Exception {
			
			// Buttons are disabled before the try, so the finally block is the only place they are
			// turned back on.
			disableButtons();
			try {
			
			// reset the statistics counter
			this.fileSizeWhole = 0;
			this.fileSizeWholeTransfered = 0;
			this.fileSizeOne = 0;
			this.fileSizeOneTransfered = 0;
			this.fileCount = 0L; 
			this.fileCountTransfered = 0L;
			this.cumulatedSize = 0L;
			this.cumulatedTime = 0;
			this.lastSpeedResults = new Vector();
			ResponseObjectInfoFileTransferBean res = null;
			int len = model.getRowCount();
			// count all files sizes recursively for all directories and first level files
			for(int i=0; i < len; i++) {
				String path = (String) model.getValueAt(i, 0);
				File f = new File(path);
				countFiles(f);
			}
			// check the root folder eventually
			if(uplFolderId != null)
				try {
					res = fth.getObjectInfo(new Long(uplFolderId).longValue(), -1L, null, false, true);
				} catch(Exception e) {}
			// upload the selected files recursively
			// if files were uploaded remove their row from the table
			startTimeWhole = (new Date()).getTime();
			// Each pass reads row 0 and removes it after its upload, so finished rows leave the
			// table; an abort or an exception leaves the rest, including the row in progress, for
			// a later start.
			for(int i=0; i < len; i++) {
				String path = (String) model.getValueAt(0, 0);
				File f = new File(path);
				if(abortTransfer)
					break;
				long fId = res == null ? -1L : res.getId();
				uploadStructure(f, fId);
				model.removeRow(0);
			}
			} finally {
			actualFileProgress.setValue(0);
			wholeFileProgress.setValue(0);
			actualFile.setText(actualFileText);
			allFiles.setText(wholeText);
			actualFileRestTime.setText("");
			actualFileTransfered.setText("");
			wholeFileTransfered.setText("");
			wholeFileRestTime.setText("");
			
			// The sticky overwrite and message choices hold only for one run; the next start asks
			// again.
			alwaysOverwrite = false;
			alwaysNotOverwrite = false;
			showFurtherMessages = true;
			
			enableButtons();
			}
			
		}
		// uploads data recursively
		private void uploadStructure(File f, long folderId) throws Exception {
			// Walks a file or folder tree, skipping everything once abort is set; files are
			// uploaded into folderId, and folders are created there and then entered.
			if(!abortTransfer) {
				if(f.isFile()) {
					fileSizeOne = f.length();
					fileSizeOneTransfered = 0;
					fileCountTransfered++;
					actualFile.setText(actualFileText + " (" + fileCountTransfered + "/" + fileCount + ") " + f.getName());
					// A file that is not to be sent still counts toward the totals in the else
					// branch, so the overall bar moves past it.
					boolean advance = checkFileAccess(folderId, f);
					if(advance) {
						this.startTimeBlock = (new Date()).getTime();
						c = 0;
						measureCount = 0;
						FileTransferCallback tcb = new FileTransferCallback(this);
						// The stream is closed on both paths; after a failure it is closed and the
						// exception rethrown, which ends the whole run.
						FileInputStream fis = new FileInputStream(f);
						try {
							ResponseUploadFileTransferBean respUpload = fth.uploadFile(folderId, f.length(), f.getName(), tcb, fis);
							if(callCallBack) {
								// escape the file name for the JavaScript string literal
								String jsName = f.getName().replace("\\", "\\\\").replace("'", "\\'");
								callJavaScript("appletActionCallback(" + portalTabNumber + ", " + respUpload.getId() + ", '" + jsName + "')");
							}
						} catch (Exception e) {
							e.printStackTrace(System.err);
							try {
								fis.close();
							} catch(Exception e2) {}
							throw e;
						}
						try {
							fis.close();
						} catch(Exception e) {}
					} else {
						this.fileSizeWhole += f.length(); 
						this.fileSizeWholeTransfered += f.length(); 
						this.fileCountTransfered++;
					}
				} else {
					// make the folder
					fth.createFolder(folderId, f.getName());
					// get its id
					ResponseObjectInfoFileTransferBean res = fth.getObjectInfo(-1L, folderId, f.getName(), true, true);
					boolean advance = checkFolderAccess(res);
					if(advance) {
						File[] fSub = f.listFiles();
						// listFiles returns null if the folder cannot be read
						if(fSub != null) { 
							int len = fSub.length;
							for(int i=0; (i < len) && (!abortTransfer); i++) {
								uploadStructure(fSub[i], res.getId());
							}
						}
					} else {
						// A folder that may not be entered has all its files counted as done
						// through sumSizes, so the overall progress still reaches its end.
						this.sumSizes(f);
					}
				}
			}
		}
		// checks the access rights for an entry and asks the user to overwrite ...
		public boolean checkFileAccess(long folderId, File f) throws Exception {
			boolean bRet = true;
			ResponseObjectInfoFileTransferBean res = null;
			res = fth.getObjectInfo(-1L, folderId, f.getName(), true, true);
			if(res.isExists()) {
				if(!res.isHasWriteAccess()) { // the element exists
					bRet = false;
					// Without write access the file is skipped whatever the user answers; the
					// message is only shown while messages are enabled and "never overwrite" is
					// not set.
					if(showFurtherMessages && (!alwaysNotOverwrite)) {
						String[] msg = new String[4];
						msg[0] = noAccessText1;
						msg[1] = "\"" + f.getName() + "\" " + noAccessText2;
						msg[2] = " ";
						msg[3] = noAccessText3;
						int i = showMessageBox(msg);
						bRet = !checkAbort(i) && bRet;
					}
				} else
					if(res.isIsVersioned()) { // versioned element 
						if(res.isIsCheckedOut()) {
							if(!res.isIsCheckOutByUser()) {
								if(showFurtherMessages) {
									String[] msg = new String[4];
									msg[0] = versionText1 + " \"" + f.getName() + "\" " + versionText2;
									msg[1] = versionText3;
									msg[2] = " ";
									msg[3] = versionText4;
									int i = showMessageBox(msg);
									bRet = !checkAbort(i) && bRet;
								}
							}
						} else {
							if(showFurtherMessages) {
								String[] msg = new String[5];
								msg[0] = checkOutText1 + " \"" + f.getName() + "\" " + checkOutText2;
								msg[1] = checkOutText3;
								msg[2] = checkOutText4;
								msg[3] = " ";
								msg[4] = checkOutText5;
								int i = showMessageBox(msg);
								bRet = !checkAbort(i) && bRet;
							}
						}
					} else {
						// ask if it should be overwriten. only if it is quit or not
						if((!alwaysOverwrite) && (!alwaysNotOverwrite)) {
							int i = showOverwriteDialog(f);
							if(i == 2)
								bRet = false;
							bRet = !checkAbort(i) && bRet;
						} else {
							if(alwaysNotOverwrite)
								bRet = false;
						}
						
					}
			}
			return bRet;
		}
		/**
		 * Returns false when the folder lacks protected access, in which case its contents are
		 * skipped; the user can still abort the whole run from the message.
		 */
		public boolean checkFolderAccess(ResponseObjectInfoFileTransferBean res) throws Exception {
			boolean bRet = true;
			if(!res.isHasProtectedAccess()) {
				bRet = false;
				if(showFurtherMessages) {
					String[] msg = new String[3];
					msg[0] = noFolderAccessText1 + " \"" + res.getName() + "\" ";
					msg[1] = " ";
					msg[2] = noFolderAccessText2;
					int i = showMessageBox(msg);
					bRet = !checkAbort(i) && bRet;
				}
			}
			return bRet;
		}
		// return true if the abort button was pressed
		private boolean checkAbort(int i) {
			boolean bRet = false;
			if(i == 3) {
				bRet = true;
				if(ftt != null) {
					ftt.abortTransfer();
				}
			}
			return bRet;
		}
		// count the size of the file. 
		private void countFiles(File f) {
			if(!abortTransfer) {
				if(f.isFile()) {
					if((this.fileCount % 10L) == 0L)
						actualFile.setText(countFilesText + " (" + this.fileCount + ")");
					this.fileCount++;
					this.fileSizeWhole += f.length(); 
				} else {
					File[] fSub = f.listFiles();
					// listFiles yields null for an unreadable folder or a path that is neither
					// file nor folder, which is then counted as empty.
					if(fSub != null) {
						int len = fSub.length;
						for(int i=0; (i < len) && (!abortTransfer); i++) {
							countFiles(fSub[i]);
						}
					}
				}
			}			
		}
		/**
		 * Like countFiles, but marks each file as already transferred, for folders skipped after a
		 * failed access check.
		 */
		private void sumSizes(File f) {
			if(!abortTransfer) {
				if(f.isFile()) {
					this.fileSizeWhole += f.length(); 
					this.fileSizeWholeTransfered += f.length(); 
					this.fileCountTransfered++;
				} else {
					File[] fSub = f.listFiles();
					if(fSub != null) {
						int len = fSub.length;
						for(int i=0; (i < len) && (!abortTransfer); i++) {
							sumSizes(fSub[i]);
						}
					}
				}
			}			
		}
	}

	/**
	 * Checkpanel and listener for further Question
	 */
	public class AskOverwritePanel extends JPanel {
		JCheckBox checkBoxO = null;
		JCheckBox checkBoxNO = null;
	  boolean auto = false;

	  public AskOverwritePanel() {
	    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			checkBoxO = new JCheckBox(getText("valdator.roiwebui.uploadmanager.OverWriteFurtherFiles", fth), false);
			checkBoxO.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
					if(checkBoxO.isSelected()) {
						checkBoxNO.setSelected(false);
					}
				}
			});
			checkBoxNO = new JCheckBox(getText("valdator.roiwebui.uploadmanager.DontOverWriteFurtherFiles", fth), false);
			checkBoxNO.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					if(checkBoxNO.isSelected()) {
						checkBoxO.setSelected(false);
	          auto = true;
					}
				}
			});
	    add(checkBoxO);
	    add(checkBoxNO);
	  }
	  public JCheckBox getCheckBoxO() { return checkBoxO; }
	  public JCheckBox getCheckBoxNO() { return checkBoxNO; }
	}

	/**
	 * Checkpanel and listener for further Question
	 */
	public class AskShowFurtherMessagesPanel extends JPanel {
		JCheckBox checkBox = null;

	  public AskShowFurtherMessagesPanel() {
			checkBox = new JCheckBox(getText("valdator.roiwebui.uploadmanager.DontShowFurtherMessages", fth), false);
	    add(checkBox);
	  }
	  public JCheckBox getCheckBox() { return checkBox; }
	}
	
  /**
   * Sticky answers shared by the dialogs and checkFileAccess; startUpload resets them when a run
   * ends.
   */
  public boolean alwaysOverwrite=false;
  public boolean alwaysNotOverwrite=false;
  public boolean showFurtherMessages=true;
  /**
   * If user has to answer on problem with overwrite or not
   * @param f File or folder
   * @return 1 for yes, 2 for no, 3 for abort.
   */
  public int showOverwriteDialog(File f) {

  	// The message stacks the question text, spacer strings and the check box panel vertically
  	// inside the option pane.
  	AskOverwritePanel aop = new AskOverwritePanel();
		Object[] message = {
				// Uberschriften
				getText("valdator.roiwebui.uploadmanager.OverWrite1", fth) + " \"" + f.getName() + "\" " + getText("valdator.roiwebui.uploadmanager.OverWrite2", fth), " ",
				getText("valdator.roiwebui.uploadmanager.OverWrite3", fth), " ",
				// Checkbox Panel
				aop,
				""
		};
	  
	  JButton yesButton = new JButton( getText("valdator.roiwebui.uploadmanager.ButtonYes", fth) );
	  JButton noButton = new JButton( getText("valdator.roiwebui.uploadmanager.ButtonNo", fth) );
	  JButton abortButton = new JButton( getText("valdator.roiwebui.uploadmanager.ButtonAbort", fth) );
		Object[] butArr = {yesButton, noButton, abortButton};
		// The buttons are passed as the options and each sets dialogReturn itself and hides the
		// dialog, so the pane's own return value is not used.
		JOptionPane jop = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, butArr, null);
		actualDialog = jop.createDialog(this, getText("valdator.roiwebui.uploadmanager.Request", fth) );
	  yesButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      dialogReturn = 1;
	      actualDialog.hide();
	    }
	  });
	  noButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      dialogReturn = 2;
	      actualDialog.hide();
	    }
	  });
	  abortButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      dialogReturn = 3;
	      actualDialog.hide();
	    }
	  });
	  // Preset to 2 so that closing the dialog without a button counts as "no".
	  dialogReturn = 2;
	  // The dialog from createDialog is modal, so show blocks until a button hides it; only then
	  // are the check boxes read into the sticky flags.
	  actualDialog.show();
  	this.alwaysOverwrite=aop.getCheckBoxO().isSelected();
  	this.alwaysNotOverwrite=aop.getCheckBoxNO().isSelected();
		return this.dialogReturn;
  }

  /**
   * Messagebox with further Question and Text
   * @param text lines of the message
   * @return 1 for ok, 3 for abort
   */
  public int showMessageBox(String[] text) {
  	// Lays out the given lines, a spacer, the check box panel and another spacer, so the array is
  	// three longer than the text.
  	int len = text.length;
		Object[] messages = new Object[len + 3];
		int i = 0;
		for(i=0; i < len; i++) {
			messages[i] = text[i];
		}
		messages[len] = " ";
  	AskShowFurtherMessagesPanel afmp = new AskShowFurtherMessagesPanel();
		messages[len + 1] = afmp;
		messages[len + 2] = " ";
	  JButton okButton = new JButton( getText("valdator.roiwebui.uploadmanager.ButtonOk", fth) );
	  JButton abortButton = new JButton( getText("valdator.roiwebui.uploadmanager.ButtonAbort", fth) );
		Object[] butArr = {okButton, abortButton};
		JOptionPane jop = new JOptionPane(messages, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, butArr, null);
		actualDialog = jop.createDialog(this, getText("valdator.roiwebui.uploadmanager.Message", fth) );
	  okButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      dialogReturn = 1;
	      actualDialog.hide();
	    }
	  });
	  abortButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
	      dialogReturn = 3;
	      actualDialog.hide();
	    }
	  });
	  actualDialog.show();
  	// Ticking the box turns off all later informational messages for the rest of the run,
  	// whichever button was pressed.
  	showFurtherMessages = !afmp.getCheckBox().isSelected();
		return dialogReturn;
  }
  
}
