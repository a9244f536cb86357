/*
 * Swing window where the user picks a unit category in a tree, chooses the from and to units,
 * types a value and converts it. Selecting a tree node stores that category in mSelUnit and
 * refills both combo boxes from its getAllUnits list. The Convert button passes the input text and
 * the two combo indices to mSelUnit.convertUnit, then shows either the result or the UnitException
 * message. Closing the window asks for confirmation before exiting the VM.
 */
package jalbelix.unit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import jalbelix.gui.GuiUtils;

public class UnitConverter extends JFrame
implements ActionListener, TreeSelectionListener {
	private static final String SPLASH_IMG = "jalbelix/unit/unit.gif";
	private static final String ARROW_IMG = "jalbelix/unit/bottom.gif";
	private static final String APP_NAME = "Unit Converter";
	
	/**
	 * Categories shown as tree leaves, in array order; each one's toString gives its label.
	 */
	private BaseUnit[] mUnits;
	/**
	 * Category chosen in the tree; it stays null until the first selection, and actionPerformed
	 * refuses to convert while it is null.
	 */
	private BaseUnit mSelUnit;

	// Right side
	private JTextField mHeaderTxt;

	private JSplitPane mSplitPane;
	private JTree mTree;	// left side

	private JComboBox mFromCombo;
	private JComboBox mToCombo;

	private JTextField mFromText;
	private JTextField mToText;

	private JButton mCalculateBtn;

	/**
	 * The splash window, when one could be created, is visible only while the categories and
	 * widgets are built; after that the main frame is shown.
	 */
	public UnitConverter() {
		// show splash window if possible.
		JWindow splashWin = GuiUtils.createSplashWindow(SPLASH_IMG);
		if (splashWin != null)
			splashWin.setVisible(true);

		mUnits = new BaseUnit[] {
			new AreaUnit(),
			new DistanceUnit(),
			new EnergyUnit(),
			new ForceUnit(),
			new PowerUnit(),
			new PressureUnit(),
			new TemperatureUnit(),
			new VolumeUnit(),
			new WeightUnit(),
		};

		createMainWindow();

		if (splashWin != null)
			splashWin.setVisible(false);
		this.setVisible(true);
	}

	/**
	 * The layout is built before the frame is sized and placed through GuiUtils.setLocation.
	 */
	private void createMainWindow() {
		addSplitPane();

		setTitle(APP_NAME);	// set window title
		this.setSize(new Dimension(520, 300));
		GuiUtils.setLocation(this);
	}

	////////////////////////////////////////////////////////////////////////

	private void addSplitPane() {
		mSplitPane = new JSplitPane();

		mSplitPane.setDividerSize(2);

		addLeftPane();
		addRightPane();

		// drop the whole split pane on content pane.
		getContentPane().add(mSplitPane);
	}

	//////////////////////////////////////////////////////////////////////////
	// LEFT PANE
	//////////////////////////////////////////////////////////////////////////

	private void addLeftPane() {
		// A JTree built from an Object array makes each BaseUnit a top-level leaf labeled by its
		// toString, so node user objects are the same instances that valueChanged casts back.
		mTree = new JTree(mUnits);
		mTree.setEditable(false);

		// Single selection means a selection path always names exactly one category.
		mTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION); 
		mTree.addTreeSelectionListener(this);

		// All icons are removed, so leaves show text only.
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setLeafIcon(null);
		renderer.setOpenIcon(null);
		renderer.setClosedIcon(null);
		mTree.setCellRenderer(renderer);

		JScrollPane custPane = new JScrollPane(mTree, 
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		mSplitPane.setLeftComponent(custPane);
		mSplitPane.setDividerLocation(120);
	}

	//////////////////////////////////////////////////////////////////////////
	// RIGHT PANE
	//////////////////////////////////////////////////////////////////////////

	private void addRightPane() {
		JPanel rightPane = new JPanel();
		rightPane.setBorder(BorderFactory.createEtchedBorder());

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		rightPane.setLayout(gridbag);

		// common settings
		c.fill = GridBagConstraints.HORIZONTAL;
		// One constraints object is shared. Each widget sets gridx and gridy, and full-width rows
		// set gridwidth to 2 and then reset it to 1 so later cells take a single column.
		c.gridheight = 1;
		c.gridwidth = 1;
		c.insets.bottom = 3;
		c.insets.top = 3;
		c.insets.left = 2;
		c.insets.right = 2;

		// Header row
		mHeaderTxt = new JTextField("Unit Converter");
		mHeaderTxt.setHorizontalAlignment(SwingConstants.CENTER);
		mHeaderTxt.setForeground(Color.black);
		mHeaderTxt.setFont(new Font(null, Font.BOLD, 14));
		mHeaderTxt.setBorder(BorderFactory.createEtchedBorder());
		mHeaderTxt.setEditable(false); // programmatically writable only
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		rightPane.add(mHeaderTxt, c);
		c.gridwidth = 1;

		// "FROM" row

		JLabel fromLab = new JLabel("From");
		fromLab.setForeground(Color.black);
		c.gridx = 0;
		c.gridy = 1;
		rightPane.add(fromLab, c);

		JLabel fromUnitLab = new JLabel("Unit");
		fromUnitLab.setForeground(Color.black);
		c.gridx = 1;
		c.gridy = 1;
		rightPane.add(fromUnitLab, c);

		// The input field sits in column 0, and its unit combo sits in column 1 of the same row.
		mFromText = new JTextField();
		mFromText.setColumns(12);
		c.gridx = 0;
		c.gridy = 2;
		rightPane.add(mFromText, c);

		// The combos start empty; valueChanged fills them once a category is chosen.
		mFromCombo = new JComboBox();
		c.gridx = 1;
		c.gridy = 2;
		rightPane.add(mFromCombo, c);

		JPanel btnPane = new JPanel();
		btnPane.setLayout(new FlowLayout(FlowLayout.CENTER));
		JButton calcBtn = null;
		// When createImageIcon yields null, a text button labeled Convert is used instead of the
		// arrow image.
		ImageIcon btnImg = GuiUtils.createImageIcon(ARROW_IMG);
		if (btnImg != null)
			calcBtn = new JButton(btnImg);
		else
			calcBtn = new JButton("Convert");
		calcBtn.addActionListener(this);
		btnPane.add(calcBtn);
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 2;
		rightPane.add(btnPane, c);
		c.gridwidth = 1;

		// "TO" row

		JLabel toLab = new JLabel("To");
		toLab.setForeground(Color.black);
		c.gridx = 0;
		c.gridy = 4;
		rightPane.add(toLab, c);

		JLabel toUnitLab = new JLabel("Unit");
		toUnitLab.setForeground(Color.black);
		c.gridx = 1;
		c.gridy = 4;
		rightPane.add(toUnitLab, c);

		mToText = new JTextField();
		mToText.setColumns(12);
		c.gridx = 0;
		c.gridy = 5;
		rightPane.add(mToText, c);

		mToCombo = new JComboBox();
		c.gridx = 1;
		c.gridy = 5;
		rightPane.add(mToCombo, c);

		JScrollPane scrollpane = new JScrollPane(rightPane, 
			JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		mSplitPane.setRightComponent(scrollpane);
	}

	//////////////////////////////////////////////////////////////////////////
	// HANDLERS
	//////////////////////////////////////////////////////////////////////////

	// handles window events.
	protected void processWindowEvent(WindowEvent e) {
		int id = e.getID();
		// If the user declines, returning without calling super keeps the window open; otherwise
		// default close processing runs and terminate ends the VM.
		if (id == WindowEvent.WINDOW_CLOSING) {
			// ask for confirmation
			if (!GuiUtils.getConfirmation(this, "Do you really want to exit?"))
				return;

			// otherwise exit 
			super.processWindowEvent(e);
			terminate();

		} else {
			// other events - normal processing
			super.processWindowEvent(e);
		}
	}

	/*
	* called when Convert button clicked
	*/
 	public void actionPerformed(ActionEvent evt) {
		// Without a category there is no unit list to index, so the click only reports an error.
		if (mSelUnit == null) {
			GuiUtils.showErrorMessage(this, "Please select an unit type from left pane");
			return;
		}

		try {
			mToText.setText(""); // clear previous output;
			// Combo indices index directly into the category's name and factor arrays, because the
			// combos were filled in getAllUnits order.
			int fromIndex = mFromCombo.getSelectedIndex();
			int toIndex = mToCombo.getSelectedIndex();
			// Parse failures from getDoubleValue arrive as UnitException and are shown in an error
			// dialog, leaving the output field blank.
			mToText.setText(mSelUnit.convertUnit(mFromText.getText(), fromIndex, toIndex));
		} catch (UnitException ex) {
			GuiUtils.showErrorMessage(this, ex.getMessage());
		}
 	}

	//Required by TreeSelectionListener interface.
    public void valueChanged(TreeSelectionEvent evt) {
        TreePath tp = mTree.getSelectionPath();
        DefaultMutableTreeNode selNode = (DefaultMutableTreeNode )tp.getLastPathComponent();
		// The user object is a BaseUnit from mUnits, since the tree was built from that array.
		mSelUnit = (BaseUnit)selNode.getUserObject();

		String[] allUnits = mSelUnit.getAllUnits();
		// Both combos are emptied and refilled in the same order, so a given index names the same
		// unit in each.
		mFromCombo.removeAllItems();
		mToCombo.removeAllItems();
		
		for(int i = 0; i < allUnits.length; i++) {
			mFromCombo.addItem(allUnits[i]);
			mToCombo.addItem(allUnits[i]);
		}

		// For example, selecting the pressure node shows "Unit Converter - Pressure".
		mHeaderTxt.setText(APP_NAME + " - " + mSelUnit.toString());
		mFromText.setText("");
		mToText.setText("");
	}
	/////////////////////////// common methods ///////////////////////////
	//
	// hides and disposes the window, then exits the application.
	//
	private void terminate() {
		// hide and dispose the window.
		this.setVisible(false);
		// The window is hidden and disposed before System.exit ends the VM with status 0.
		this.dispose();

		// terminate the VM.
		System.exit(0);
	}

	/////////////////////////////////////////////////////////////////////////

	public static void main(String[] args) {
		new UnitConverter();
	}
}
