/*
 * For each mounted drive except a:\ and b:\, reads a connection-info XML file from the drive's
 * root and turns the children of its first ConnInfo element into an SmbDriveBean. The per-drive
 * loadSmbInfo(drive, userName) does the parsing and returns null when the file can't be read.
 * loadSmbInfo(userName) walks the mounts, calls it for each one and collects the non-null beans in
 * driveBeans, which getDriveBeans then exposes. When a user name is given and differs from the
 * file's UserName, a matching entry from the file's Aliases list replaces it.
 */
package valdator.clientexecute.client.common;

import valdator.clientexecute.client.beans.SmbDriveBean;
import valdator.commons.string.StringUtils;
import valdator.commons.xml.XMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Utility to extract infos about mounted drives. Usually you would call loadSmbInfo(null),
 * and get the list of available SmbDriveBeans.
 *
 */
public class SmbHelper {

	/**
	 * Stays null until loadSmbInfo(String) runs; each run replaces the list with a fresh one.
	 */
	private ArrayList driveBeans = null;

	public SmbDriveBean loadSmbInfo(String drive, String userName) throws Exception {
		String xml = null;

		SmbDriveBean driveBean = null;
		try {
			StringUtils su = new StringUtils();
			ClientExecuteLog.log("Loading xml: ");
			// A read failure, such as a missing file, is caught below, so xml stays null and the
			// method returns null, which makes the caller skip this drive.
			FileInputStream fis = new FileInputStream(drive+ "/.$CONN_INFO$.$$$");
			xml = su.streamToString(fis);
			ClientExecuteLog.log("xml: " + xml);
			fis.close();
		} catch(Exception e) {
			// does not exist
			e.printStackTrace();
		}


		if(xml != null) {

			try {
				XMLUtils xmlU = new XMLUtils();

				Document doc = xmlU.parseXML(xml);

				NodeList nl = doc.getElementsByTagName("ConnInfo");

				// Only the first ConnInfo element is used, and its direct child nodes are scanned.
				nl = nl.item(0).getChildNodes();

				int len = nl.getLength();
				// The bean exists before parsing starts, so an exception later in this block is
				// only printed and a partly filled bean is still returned.
				driveBean = new SmbDriveBean();
				driveBean.setDrive(drive);
				String aliases[] = null;
				// Node names match ignoring case, unknown children are ignored, and a repeated
				// element overwrites the earlier value.
				for(int i = 0 ; i < len ; i++) {
					Node node = nl.item(i);
					if(node.getNodeName().equalsIgnoreCase("WSSessionId")) {
						driveBean.setWsSessionId(xmlU.getValueFromNode(node).trim());		
					} else if(node.getNodeName().equalsIgnoreCase("StartFolder")) {
						driveBean.setStartFolder(xmlU.getValueFromNode(node).trim());						
					} else if(node.getNodeName().equalsIgnoreCase("Server")) {
						driveBean.setServer(xmlU.getValueFromNode(node).trim());						
					} else if(node.getNodeName().equalsIgnoreCase("UserName")) {
						driveBean.setUserName(xmlU.getValueFromNode(node).trim());						
					} else if(node.getNodeName().equalsIgnoreCase("Aliases")) {
						String alias = xmlU.getValueFromNode(node).trim();
						// The value is split on ';', so "bob;carol" gives ["bob","carol"].
						aliases = alias.split(";");
						ClientExecuteLog.log("got aliases: " + alias+ ", " + aliases);
					} 
				}

				// check if user is matching
				if(userName != null && aliases != null && !driveBean.getUserName().equalsIgnoreCase(userName)) {

					ClientExecuteLog.log("user does not match: " + driveBean.getUserName() + "!=" + userName);
					
					// as user does not match, check if we have a matching alias
					for(int i = 0 ; i < aliases.length ; i++) {
						// For UserName=admin, Aliases=bob;carol and userName "Carol", the name
						// becomes "carol"; if no alias matches, the file's UserName stays.
						if(aliases[i].equalsIgnoreCase(userName)) {
							ClientExecuteLog.log("using alias: " + aliases[i]);
							driveBean.setUserName(aliases[i]);
							break;
						}
					}
				} else {
					ClientExecuteLog.log("user matches: " + driveBean.getUserName() + "==" + userName);
				}

			} catch(Exception e) {
				e.printStackTrace(System.err);
			}
		}

		return driveBean;
	}

	/**
	 * Passing null skips alias matching for every drive.
	 */
	public void loadSmbInfo(String userName) throws Exception {
		EnvironmentHelper envHelper = new EnvironmentHelper();
		File fArr[] = envHelper.getMounts();
		driveBeans = new ArrayList();
		for(int i = 0 ; i < fArr.length ; i++) {
			String path = fArr[i].getAbsolutePath();
			// Floppy roots are compared ignoring case, so "A:\" is excluded too.
			if(!path.equalsIgnoreCase("a:\\") && 
					!path.equalsIgnoreCase("b:\\")) {
				System.err.println(path);
				SmbDriveBean driveBean = loadSmbInfo(path, userName);
				// Only drives whose info file could be read end up in the list.
				if(driveBean != null) driveBeans.add(driveBean);
			}

		}

	}

	public static void main(String[] args) {
		try { 
			SmbHelper sh = new SmbHelper();
			sh.loadSmbInfo(null);
			ArrayList dbs = sh.getDriveBeans();

			int len = dbs.size();
			for(int i = 0 ; i < len ; i++ ) {
				SmbDriveBean db = (SmbDriveBean)dbs.get(i);
				System.err.println(db.getServer() + ", " + db.getStartFolder()+ ", " + db.getUserName()+ ", " + db.getWsSessionId()+ ", " + db.getDrive());
			}
		} catch(Exception e) {
			e.printStackTrace(System.err);
		}
	}
	/**
	 * @return Rückgabe driveBeans.
	 */
	public ArrayList getDriveBeans() {
		return driveBeans;
	}
	/**
	 * @param driveBeans Setzt driveBeans.
	 */
	public void setDriveBeans(ArrayList driveBeans) {
		this.driveBeans = driveBeans;
	}
}
