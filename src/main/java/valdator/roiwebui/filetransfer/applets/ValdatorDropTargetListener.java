/*
 * Swing drop handler that adds dropped files to a table as rows of absolute path and size in
 * kilobytes. When `filesOnly` is set, directories are left out. Byte-stream payloads are only
 * echoed to standard output.
 */
package valdator.roiwebui.filetransfer.applets;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class ValdatorDropTargetListener implements DropTargetListener {

	private DefaultTableModel tableModel = null;

	private boolean filesOnly = false;

	public ValdatorDropTargetListener(DefaultTableModel tableModel, boolean filesOnly) {
		this.tableModel = tableModel;
		this.filesOnly = filesOnly;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		// Accepts every drag as a copy, whatever its data flavor, so the cursor always shows that
		// a drop is allowed.
		dtde.acceptDrag(DnDConstants.ACTION_COPY);
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {

		// The drop must be accepted before its transferable data can be read.
		dtde.acceptDrop(DnDConstants.ACTION_COPY);

		boolean accept = false;
		DataFlavor[] df = dtde.getCurrentDataFlavors();
		if (df != null) {
			int len = df.length;
			for (int i = 0; i < len; i++) {
				Transferable ta = dtde.getTransferable();
				try {
					Object obj = ta.getTransferData(df[i]);

					if (obj instanceof List) {
						List lst = (List) obj;
						Object[] oArr = lst.toArray();
						int len1 = oArr.length;
						for (int j = 0; j < len1; j++) {
							if (oArr[j] instanceof File) {
								File fil = (File) oArr[j];
								File file = new File(fil.getAbsolutePath());
								if (!filesOnly || (filesOnly && !file.isDirectory())) {
									// Size uses integer division, so a file of 1500 bytes shows as
									// "1 kb" and one under 1024 bytes shows as "0 kb".
									tableModel.addRow(new String[] { fil.getAbsolutePath(),
											"" + file.length() / 1024 + " kb" });
								}
								// Set for any File in the list, even a directory that `filesOnly`
								// kept out of the table.
								accept = true;
							}
						}
					} else if (obj instanceof ByteArrayInputStream) {
						InputStreamReader isr = new InputStreamReader((ByteArrayInputStream) obj);
						BufferedReader br = new BufferedReader(isr);
						String line = null;
						while ((line = br.readLine()) != null) {
							System.out.println(line);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failure on any flavor clears the flag, though a later flavor that yields
					// files sets it again.
					accept = false;
				}
			}
		}

		// Reports success only if a File was found and the last flavor read did not throw.
		dtde.dropComplete(accept);
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

}
