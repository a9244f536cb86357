package valdator.clientexecute.client.plugins.system;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Shows the upload of files (ObjectHandler.uploadFiles): the name of the file being sent and how
 * much of it has gone (0 - 100). Cancel, or closing the window, aborts the upload.
 */
public class UploadFileDialog extends JFrame {

	private ObjectHandler objectHandler = null;
	private JLabel fileLabel;
	private JProgressBar progressBar;
	private JButton cancelButton;

	public UploadFileDialog(ObjectHandler objectHandler) {
		this.objectHandler = objectHandler;

		initComponents();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int w = 350;
		int h = 120;
		setBounds(((int) screenSize.getWidth() - w) / 2, ((int) screenSize.getHeight() - h) / 2, w, h);

		this.setTitle("Uploading...");
	}

	private void initComponents() {
		JPanel panel = new JPanel(new GridLayout(2, 1, 5, 5));
		fileLabel = new JLabel();
		progressBar = new JProgressBar(0, 100);
		progressBar.setStringPainted(true);
		panel.add(fileLabel);
		panel.add(progressBar);

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				objectHandler.abortUpload();
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				objectHandler.abortUpload();
			}
		});
	}

	public void setFileLabel(String fileName) {
		fileLabel.setText(fileName);
	}

	/**
	 * @param percent how much of the file has been sent, 0 - 100
	 */
	public void setProgressBar(int percent) {
		progressBar.setValue(percent);
	}
}
