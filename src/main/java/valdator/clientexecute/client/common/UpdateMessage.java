/*
 * Shows a frame titled "Updating..." that holds one label with the given message. The frame is
 * centred on screen at a fixed size, and closing it only hides it.
 */
package valdator.clientexecute.client.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * This frame show us the update program running
 */
public class UpdateMessage extends JFrame {

	private boolean isClosed = false;
	private String message = null;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JLabel label;

	public UpdateMessage(String message) {
		this.message = message;

		// A failure here is ignored and the default look and feel stays; it is set before
		// initComponents so the new components use it.
		try {
			// Set Windows L&F
			UIManager.setLookAndFeel(
					"com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}

		initComponents();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int sw = (int)screenSize.getWidth();
		int sh = (int)screenSize.getHeight();

		int w = 234;
		int h = 95;
		// On a 1920×1080 screen the frame sits at left=(1920-234)/2=843, top=(1080-95)/2=492.
		int left = (sw - w) / 2;
		int top  = (sh - h) / 2;

		// Runs after pack() in initComponents, so the fixed size replaces the packed size.
		setBounds(left, top, w, h);

		this.setTitle("Updating...");

		label.setText(message);

	}

	private void initComponents() {
		jPanel2 = new JPanel();
		label = new JLabel();
		jPanel1 = new JPanel();

		// The frame is hidden rather than disposed, so it can be shown again.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				exitForm(evt);
			}
		});

		// The label sits in the north panel, and the centre panel stays empty.
		jPanel2.add(label);

		getContentPane().add(jPanel2, BorderLayout.NORTH);

		getContentPane().add(jPanel1, BorderLayout.CENTER);
		pack();
	}

	public boolean isClosed() {
		return isClosed;
	}

	/** Closes the dialog */
	private void exitForm(WindowEvent evt) {//GEN-FIRST:event_exitForm
		this.hide();
	}//GEN-LAST:event_exitForm

	/** @param args the command line arguments */
	public static void main(String args[]) {
		new PostLoginMessage(null, "").show();
	}
}
