/*
 * A Swing login window that sends credentials to an HTTP endpoint on localhost and reports the
 * outcome. The user either types user name, password and server, or picks a drive from the combo
 * box filled by initForDrive; a drive login sends the drive's stored user name, session id and
 * drive instead of a password. Enter in any text field or the Login button runs doLogin, which
 * picks the credential source from selectedDrive and calls performLogin; success disposes the
 * window and sets closed. Cancel, Escape and closing the window set both closed and aborted. When
 * startedExt is set, as main does, each of these endings exits the JVM; otherwise callers poll
 * isClosed and isAborted.
 */
package valdator.clientexecute.client.common;

import valdator.clientexecute.client.beans.NameValueBean;
import valdator.clientexecute.client.beans.SmbDriveBean;
import valdator.commons.http.HTTPUtils;
import valdator.commons.utils.WaitThread;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

public class PostLogin extends javax.swing.JFrame {

	/**
	 * closed turns true when the window ends by login or abort; aborted turns true only on Cancel,
	 * Escape or window close.
	 */
	private boolean closed = false;
	private boolean aborted = false;
	private boolean startedExt = false;
	/**
	 * Non-null means drive login: doLogin then sends no password and takes the user name from this
	 * bean, not from the text field.
	 */
	private SmbDriveBean selectedDrive = null;
	
	public PostLogin() {
		try {
			// The look and feel is set before the components are built so that they use it; if it
			// cannot be loaded, the default stays.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}
		
		initComponents();
		// Center the Window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int sw = (int) screenSize.getWidth();
		int sh = (int) screenSize.getHeight();
		int w = this.getWidth();
		int h = this.getHeight();
		// pack() inside initComponents has already sized the frame, so e.g. a 1920x1080 screen and
		// a 400x200 window give left 760 and top 440.
		int left = (sw - w) / 2;
		int top = (sh - h) / 2;
		this.setBounds(left, top, w, h);
		closed = false;
		userName.requestFocus();
	}

	private void initComponents() {
		jLabel3 = new JLabel();
		jPanel1 = new JPanel();
		drivePanel = new JPanel();
		driveLabel = new JLabel();
		driveList = new JComboBox();
		jPanel2 = new JPanel();
		usernameLabel = new JLabel();
		userName = new JTextField();
		jPanel3 = new JPanel();
		passwordLabel = new JLabel();
		passWord = new JPasswordField();
		jPanel4 = new JPanel();
		serverLabel = new JLabel();
		server = new JTextField();
		jPanel5 = new JPanel();
		loginButton = new JButton();
		abortButton = new JButton();
		jLabel3.setText("jLabel3");

		// ======== this ========
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.X_AXIS));
		setTitle("Login");
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		// ======== jPanel1 ========
		jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.Y_AXIS));
		jPanel1.setBorder(new TitledBorder("valdator core - Login:"));

		driveLabel.setText("Drive:");
		driveLabel.setPreferredSize(new Dimension(100, 15));
		drivePanel.add(driveLabel);
		driveList.setPreferredSize(new Dimension(250, 20));
		// A selection change fires twice, once to deselect the old item and once to select the new
		// one, so changeValues runs for both in that order.
		driveList.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				driveListItemStateChanged(evt);
			}
		});
		drivePanel.add(driveList);

		jPanel1.add(drivePanel);

		// ======== jPanel2 ========

		usernameLabel.setText("Username:");
		usernameLabel.setPreferredSize(new Dimension(100, 15));
		jPanel2.add(usernameLabel);
		userName.setPreferredSize(new Dimension(250, 20));
		userName.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				userNameKeyPressed(evt);
			}
		});
		jPanel2.add(userName);
		jPanel1.add(jPanel2);

		// ======== jPanel3 ========

		passwordLabel.setText("Password:");
		passwordLabel.setPreferredSize(new Dimension(100, 15));
		jPanel3.add(passwordLabel);
		passWord.setPreferredSize(new Dimension(250, 22));
		passWord.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				passWordKeyPressed(evt);
			}
		});
		jPanel3.add(passWord);
		jPanel1.add(jPanel3);

		// ======== jPanel4 ========

		serverLabel.setText("Server:");
		serverLabel.setPreferredSize(new Dimension(100, 15));
		jPanel4.add(serverLabel);
		// Default text, replaced by a drive's server in changeValues or by setServer and
		// initWithSelectedDrive.
		server.setText("https://yourserver:443");
		server.setPreferredSize(new Dimension(250, 20));
		server.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				serverKeyPressed(evt);
			}
		});
		jPanel4.add(server);
		jPanel1.add(jPanel4);

		// ======== jPanel5 ========

		loginButton.setText("Login");
		loginButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loginButtonActionPerformed(evt);
			}
		});
		jPanel5.add(loginButton);

		abortButton.setText("Cancel");
		abortButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				abortButtonActionPerformed(evt);
			}
		});
		jPanel5.add(abortButton);
		jPanel1.add(jPanel5);

		getContentPane().add(jPanel1);

		jPanel1.getAccessibleContext().setAccessibleName("valdator core Login:");
		pack();
	}

	private void driveListItemStateChanged(ItemEvent evt) {
		NameValueBean nvb = (NameValueBean) evt.getItem();
		changeValues(nvb);
	}

	/**
	 * The previously handled item, kept so that a server the user edited can be written back into
	 * that drive's bean before the field is overwritten.
	 */
	private NameValueBean lastNvb = null;
	private JButton abortButton;
	private JLabel driveLabel;
	private JComboBox driveList;
	private JPanel drivePanel;
	private JLabel jLabel3;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JPanel jPanel5;
	private JButton loginButton;
	private JPasswordField passWord;
	private JLabel passwordLabel;
	private JTextField server;
	private JLabel serverLabel;
	private JTextField userName;
	private JLabel usernameLabel;

	/**
	 * The trailing "Custom login" entry holds a String value, which re-enables and clears the
	 * password and clears selectedDrive so that typed fields are used. Drive entries hold an
	 * SmbDriveBean: the password is disabled because drive login sends a session id, and the
	 * server field shows the drive's server.
	 */
	private void changeValues(NameValueBean nvb) {
		SmbDriveBean sdb = null;
		if (nvb.getValue() instanceof String) {
			passWord.enable();
			passWord.setText("");
			selectedDrive = null;
		} else {
			passWord.disable();
			sdb = (SmbDriveBean) nvb.getValue();
			if (lastNvb != null && lastNvb.getValue() instanceof SmbDriveBean) {
				((SmbDriveBean) lastNvb.getValue()).setServer(server.getText());
			}
			server.setText(sdb.getServer());
			selectedDrive = sdb;
		}
		lastNvb = nvb;
	}

	/**
	 * Logs in without user input: givenServer, if non-null, overrides the drive's server. It
	 * passes false to doLogin, so on failure performLogin waits until the message is dismissed
	 * before this returns the result.
	 */
	public boolean initWithSelectedDrive(SmbDriveBean selDrive, String givenServer) {
		if (givenServer == null) {
			System.err.println("Using drive Server: " + selDrive.getServer());
			server.setText(selDrive.getServer());
		} else {
			System.err.println("Using given Server: " + givenServer);
			server.setText(givenServer);
		}
		userName.setText(selDrive.getUserName());
		selectedDrive = selDrive;
		return doLogin(false);
	}

	private void serverKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			doLogin(true);
		} else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			doAbort();
		}
	}

	private void passWordKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			doLogin(true);
		} else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			doAbort();
		}
	}

	private void userNameKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			doLogin(true);
		} else if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
			doAbort();
		}
	}

	private void loginButtonActionPerformed(ActionEvent evt) {
		doLogin(true);
	}

	/**
	 * autoCall is passed straight to performLogin. UI events pass true, so they do not wait on the
	 * failure message; initWithSelectedDrive passes false and waits.
	 */
	private boolean doLogin(boolean autoCall) {
		boolean loggedIn = false;
		if (selectedDrive != null) {
			loggedIn = performLogin(selectedDrive.getUserName(), null, server.getText(), false, selectedDrive.getWsSessionId(), selectedDrive.getDrive(), autoCall);
		} else {
			loggedIn = performLogin(userName.getText(), passWord.getText(), server.getText(), false, null, null, autoCall);
		}
		// Only success closes the window; on failure it stays hidden behind the message until
		// endLoginMessage shows it again.
		if (loggedIn) {
			this.hide();
			this.dispose();
			closed = true;
			if (startedExt) {
				System.exit(0);
			}
		}
		return loggedIn;
	}

	/**
	 * Adds one entry per drive, labelled by its drive name, plus a final "Custom login" entry.
	 * With an empty list the drive row is hidden and the window is shortened by 30 pixels.
	 */
	public void initForDrive(ArrayList drivesList) {
		driveList.removeAllItems();
		if (drivesList.size() > 0) {
			int len = drivesList.size();
			for (int i = 0; i < len; i++) {
				SmbDriveBean sdb = (SmbDriveBean) drivesList.get(i);
				NameValueBean driveItem = new NameValueBean(sdb.getDrive(), sdb);
				// Adding to an empty combo box selects that first item and fires the item
				// listener, so the first drive becomes selectedDrive and fills the server field.
				driveList.addItem(driveItem);
			}
			NameValueBean nvb = new NameValueBean("Custom login", "custom");
			driveList.addItem(nvb);
			driveList.requestFocus();
		} else {
			setSize(this.getWidth(), this.getHeight() - 30);
			drivePanel.setVisible(false);
			userName.requestFocus();
		}
	}

	/**
	 * Unlike a successful login, this also marks the window as aborted.
	 */
	private void doAbort() {
		this.hide();
		this.dispose();
		closed = true;
		aborted = true;
		if (startedExt) {
			System.exit(0);
		}
	}

	/**
	 * Called by PostLoginMessage when it is dismissed, undoing the hide() in performLogin.
	 */
	public void endLoginMessage() {
		// make sure this window is visible again
		this.show();
	}

	private void abortButtonActionPerformed(ActionEvent evt) {
		doAbort();
	}

	/**
	 * Closing the window counts as an abort, with the same effects as doAbort.
	 */
	private void exitForm(WindowEvent evt) {
		this.hide();
		this.dispose();
		closed = true;
		aborted = true;
		if (startedExt) {
			System.exit(0);
		}
	}

	/**
	 * Fixes the user name as read-only and moves focus to the password, leaving only the password
	 * to enter.
	 */
	public void setUserName(String text) {
		userName.setText(text);
		userName.setEditable(false);
		passWord.requestFocus();
	}

	public void setServer(String text) {
		server.setText(text);
	}

	public String getServer() {
		return server.getText();
	}

	/**
	 * Sends a GET to /postLogin on localhost at ClientExecuteServer.localPort, with
	 * "p=name||value" parameters joined by "&". Password, wsSessionId and drive are added only
	 * when non-null, and doLogin=true always comes last. The user name and password are
	 * URL-encoded. Any exception is logged and yields false.
	 */
	protected boolean performLogin(String user, String password, String server, boolean auto, String wsSessionId, String drive, boolean autoCall) {
		boolean connected = false;
		try {
			if (auto) {
				// auto is true only from main's command-line path, which waits one second before
				// the request.
				Thread.currentThread().sleep(1000);
			}
			int port = ClientExecuteServer.localPort;
			// The log line stops after the user name, so the password never appears in it.
			ClientExecuteLog.log("http://localhost:" + port + "/postLogin?" + "p=userName||" + URLEncoder.encode(user, "UTF-8") + "....");
			HTTPUtils httpUtils = new HTTPUtils();
			String response = httpUtils.sendRequest("http://localhost:" + port + "/postLogin?" + "p=userName||" + URLEncoder.encode(user, "UTF-8") + "&" + (password != null ? "p=passWord||" + URLEncoder.encode(password, "UTF-8") + "&" : "") + "p=server||" + server + "&"
					+ (wsSessionId != null ? "p=wsSessionId||" + wsSessionId + "&" : "") + (drive != null ? "p=drive||" + drive + "&" : "") + "p=doLogin||true");
			// Any occurrence of "true" in the response counts as success.
			connected = response.indexOf("true") != -1;
			if (!connected) {
				this.hide();
				String msg = null;
				// A response containing "error" is reported as a connection problem; any other
				// failure is reported as wrong credentials.
				if (response.indexOf("error") != -1) {
					msg = "Error connecting to the server";
				} else {
					msg = "Username or password wrong";
				}
				PostLoginMessage loginMessage = new PostLoginMessage(this, msg);
				loginMessage.show();
				// When autoCall is false, this blocks, looping on WaitThread.doWait until the
				// message reports it is closed.
				if (!autoCall) {
					WaitThread waitThread = new WaitThread(500);
					while (!loginMessage.isClosed()) {
						waitThread.doWait();
					}
				}
			}
			// In command-line mode, writes an empty "postLogin.started" marker in the user config
			// directory after every attempt, whether it succeeded or not.
			if (auto) {
				EnvironmentHelper envHelper = new EnvironmentHelper();
				File tmpPath = envHelper.getUserConfigDir();
				File tmpFile = new File(tmpPath, "postLogin.started");
				FileOutputStream fos = new FileOutputStream(tmpFile);
				fos.close();
			}
			ClientExecuteLog.log("response: \"" + response + "\"");
		} catch (Exception e) {
			ClientExecuteLog.printException(e);
		}
		return connected;
	}

	/**
	 * Exactly 3 or 4 arguments give user, password, server and an optional session id; any other
	 * count just shows the form. A failed command-line login leaves the failure message up, and
	 * dismissing it shows the form again for another try.
	 */
	public static void main(String[] args) {
		String givenUserName = null;
		String givenPassWord = null;
		String givenServer = null;
		String wsSessionId = null;
		if (args.length == 3 || args.length == 4) {
			givenUserName = args[0];
			givenPassWord = args[1];
			givenServer = args[2];
			if (args.length == 4) {
				wsSessionId = args[3];
			}
		}
		PostLogin postLogin = new PostLogin();
		if (givenUserName == null) {
			postLogin.setStartedExt(true);
			postLogin.show();
		} else {
			postLogin.setStartedExt(true);
			if (postLogin.performLogin(givenUserName, givenPassWord, givenServer, true, wsSessionId, null, false)) {
				ClientExecuteLog.log("Finished");
				postLogin.dispose();
				System.exit(0);
			}
		}
		ClientExecuteLog.log("Finished");
	}

	/**
	 * Opens the form in drive mode with one sample drive and a locked user name.
	 */
	public static void maintest(String[] args) {
		PostLogin postLogin = new PostLogin();
		ArrayList drivesList = new ArrayList();
		SmbDriveBean sdb = new SmbDriveBean();
		sdb.setDrive("z:\\");
		sdb.setServer("https://10.0.0.63");
		sdb.setStartFolder("/valdator/roi/Files");
		sdb.setUserName("test.user");
		sdb.setWsSessionId("WS_39823872");
		drivesList.add(sdb);
		postLogin.setUserName("test.user");
		postLogin.initForDrive(drivesList);
		postLogin.show();
	}

	public boolean getStartedExt() {
		return startedExt;
	}

	public void setStartedExt(boolean startedExt) {
		this.startedExt = startedExt;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public boolean isAborted() {
		return aborted;
	}

	public String getUserName() {
		return userName.getText();
	}

	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}

	/**
	 * On Windows, after showing, passes the handle that JUtilTop.getHwnd returns for this title to
	 * JUtilTop.setFocus. Any Throwable from that step is only logged, so showing never fails on
	 * it.
	 */
	public void show() {
		super.show();
		try {
			EnvironmentHelper envHelper = new EnvironmentHelper();
			if (envHelper.getOs().equals("WINDOWS")) {
				int win = JUtilTop.getHwnd(this.getTitle());
				ClientExecuteLog.log("Window: " + win);
				JUtilTop.setFocus(win);
			}
		} catch (Throwable e) {
			ClientExecuteLog.printException(e);
		}
	}

	public SmbDriveBean getSelectedDrive() {
		return selectedDrive;
	}

	public void setSelectedDrive(SmbDriveBean selectedDrive) {
		this.selectedDrive = selectedDrive;
	}
}
