/*
 * Shows one message line with an OK button for PostLogin and tells the caller when it is
 * dismissed. OK and closing the window both hide the frame, set the flag that
 * PostLogin.performLogin polls through isClosed, and call the caller's endLoginMessage to show the
 * login window again. show also tries to bring the native window to the front on Windows.
 */
package valdator.clientexecute.client.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class PostLoginMessage extends javax.swing.JFrame {

     /**
      * Once set, this stays true; it is never reset, so each message needs a new instance.
      */
     private boolean isClosed = false;
	private PostLogin caller = null;
	private String message = null;

     public PostLoginMessage(PostLogin caller, String message) {
     	this.message  = message;
     	this.caller = caller;
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}

          initComponents();
  		// Center the Window
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int sw = (int)screenSize.getWidth();
		int sh = (int)screenSize.getHeight();
		// A fixed 234x95 size replaces the packed size; on a 1920x1080 screen this gives left 843
		// and top 492.
		int w = 234;
		int h = 95;
		int left = (sw - w) / 2;
		int top = (sh - h) / 2;
		this.setBounds(left, top, w, h);
		
		// Replaces the default label text set in initComponents with the caller's message.
		jLabel1.setText(message);
     }
     private void initComponents() {
      jPanel2 = new JPanel();
      jLabel1 = new JLabel();
      jPanel1 = new JPanel();
      oKButton = new JButton();

      // ======== this ========
      addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent evt) {
              exitForm(evt);
          }
      });

          jLabel1.setText("Benutzername oder Passwort falsch");
          jPanel2.add(jLabel1);
      getContentPane().add(jPanel2, BorderLayout.NORTH);

          oKButton.setText("OK");
          oKButton.addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent evt) {
                  oKButtonActionPerformed(evt);
              }
          });
          jPanel1.add(oKButton);
      getContentPane().add(jPanel1, BorderLayout.CENTER);
      pack();
  }

  /**
   * caller may be null, as in main, in which case only the flag is set.
   */
  private void oKButtonActionPerformed(ActionEvent evt) {
      this.hide();
      isClosed = true;
      if (caller != null)
      	caller.endLoginMessage();
  }

  private JLabel jLabel1;
  private JButton oKButton;
  private JPanel jPanel2;
  private JPanel jPanel1;

	public boolean isClosed() {
		return isClosed;
	}
	
	/**
	 * Does the same Windows focus step as PostLogin.show, logging any Throwable instead of
	 * failing.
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

	private void exitForm(WindowEvent evt) {
      this.hide();
      isClosed = true;
      if (caller != null)
      	caller.endLoginMessage();
	}
	
	/**
	 * Shows an empty message with no caller.
	 */
	public static void main(String[] args) {
		new PostLoginMessage(null, "").show();
	}
}
