package jalbelix.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JWindow;

/**
 * Small helpers shared by the windows: splash window, image icons from the class path, placement
 * on the screen and the confirm and error dialogs.
 */
public class GuiUtils {

	/**
	 * Creates an image icon from a class path resource such as "jalbelix/unit/unit.gif". Returns
	 * null when the resource is not found.
	 */
	public static ImageIcon createImageIcon(String imgResource) {
		URL imgUrl = GuiUtils.class.getClassLoader().getResource(imgResource);
		if (imgUrl == null) {
			return null;
		}
		return new ImageIcon(imgUrl);
	}

	/**
	 * Creates a window showing the image, centered on the screen but not yet visible. Returns null
	 * when the image is not found.
	 */
	public static JWindow createSplashWindow(String imgResource) {
		ImageIcon icon = createImageIcon(imgResource);
		if (icon == null) {
			return null;
		}
		JWindow splashWin = new JWindow();
		JLabel imgLabel = new JLabel(icon);
		imgLabel.setBorder(BorderFactory.createRaisedBevelBorder());
		splashWin.getContentPane().add(imgLabel, BorderLayout.CENTER);
		splashWin.pack();
		setLocation(splashWin);
		return splashWin;
	}

	/**
	 * Places the component in the middle of the screen.
	 */
	public static void setLocation(Component comp) {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = comp.getSize();
		int x = (screen.width - size.width) / 2;
		int y = (screen.height - size.height) / 2;
		comp.setLocation(Math.max(x, 0), Math.max(y, 0));
	}

	/**
	 * Asks a yes/no question; true when the user answers yes.
	 */
	public static boolean getConfirmation(Component parent, String question) {
		int answer = JOptionPane.showConfirmDialog(parent, question, "Confirmation", JOptionPane.YES_NO_OPTION);
		return answer == JOptionPane.YES_OPTION;
	}

	public static void showErrorMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
	}
}
