/*
 * Launches a Citrix session by writing an ICA file and running a client command on it. It uses
 * MetaDb property bundles under the server path named by cmdParams[0], and setMetaDb must be
 * called before run. run first tries to start a local HTTPS tunnel from that server's ssl-tunnel
 * bundle. It then builds one ICA section per ica-file bundle, putting the parameter table into
 * LongCommandLine lines. It writes the file to a temp file and has a FocusJFrame execute
 * cmdParams[1] with the file path. Errors are printed, not thrown.
 */
package valdator.clientexecute.client.plugins.citrix;

import valdator.agceptit.metadb.client.beans.PropertyElementBean;
import valdator.agceptit.metadb.client.beans.PropertyEntryBean;
import valdator.agceptit.metadb.client.beans.PropertyIdentifierBean;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.clientexecute.client.beans.ClientExecuteCommands;
import valdator.clientexecute.client.common.EnvironmentHelper;
import valdator.clientexecute.client.common.FocusJFrame;
import valdator.clientexecute.client.common.JUtil;
import valdator.clientexecute.client.plugins.common.ClientExecutePluginInterface;
import valdator.commons.http.LocalHttpsTunnel;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Generates an ICA file for the Citrix client, passing the parameters
 * as long command line entries, and executes it.
 *
 */
public class CitrixClientLoader implements ClientExecutePluginInterface {
	/**
	 * run uses this without a null check, so it must be set first.
	 */
	private MetaDb metaDb = null;
	public static boolean sslTunnelIsStarted = false;

	public void setMetaDb(MetaDb metaDb) {
		this.metaDb = metaDb;
	}

	public void run(Hashtable parameters, String sessionId, String[] cmdParams) {
		try {

			// read ssl tunnel configuration for citrix server
			try {
				PropertyIdentifierBean tunnelIdentifierBean = new PropertyIdentifierBean();	
				// cmdParams[0] selects the server's configuration subtree; cmdParams[2] and
				// cmdParams[1] are used further down.
				tunnelIdentifierBean.setPropertyKey("MAIN_MODULE_MANAGEMENT/clientexecute/citrixservers/"+cmdParams[0]+"/ssl-tunnel");
				PropertyElementBean tunnelPebArr[] = metaDb.listPropertyBundle(tunnelIdentifierBean, 2);
				if(tunnelPebArr != null) {
					int len = tunnelPebArr.length;
					ArrayList al = new ArrayList();
					for(int i = 0; i<len;i++){
						PropertyEntryBean peb = (PropertyEntryBean)tunnelPebArr[i];
						// Only the first value of each entry is used, passed to the tunnel as a
						// "name=value" argument.
						al.add(peb.getName() + "=" + peb.getValue()[0]);
					}
					len = al.size();
					String argsTunnel[] = new String[len];
					for(int i = 0;i<len;i++) {
						argsTunnel[i] = al.get(i).toString();
					}

					LocalHttpsTunnel tunnel = new LocalHttpsTunnel();
					tunnel.runServerThread(argsTunnel);
				}
			} catch(Exception e) {
				// A tunnel failure does not stop ICA generation.
				System.err.println("Tunnel could not be started, either already running or wrong set up");
			}

			// The temp file is not deleted in this method, because the launched command reads it.
			File file = File.createTempFile("TmpIcaScript", ".ICA");
			StringBuffer icaFile = new StringBuffer();

			// read connection configuration for citrix server
			String bundleNames[] = metaDb.listSimplePropertyBundle("MAIN_MODULE_MANAGEMENT/clientexecute/citrixservers/"+cmdParams[0]+"/ica-file");
			int len = bundleNames.length;
			for(int i = 0; i<len; i++) {
				// Each bundle name becomes an ICA section header such as "[Session]".
				icaFile.append("["+bundleNames[i]+"]\n");
				// read key-values for scripts
				PropertyIdentifierBean identifierBean= new PropertyIdentifierBean();
				identifierBean.setPropertyKey("MAIN_MODULE_MANAGEMENT/clientexecute/citrixservers/"+cmdParams[0]+"/ica-file/"+bundleNames[i]);
				PropertyElementBean pebArr[] = metaDb.listPropertyBundle(identifierBean, 2);
				

				// The program lines are rebuilt for every section, so each ${command} placeholder
				// gets the same content.
				StringBuffer prgmLine = new StringBuffer();
				// program to execute in terminal server
				prgmLine.append(
					"InitialProgram="+cmdParams[2]+"\n"+
					"LongCommandLine=\"execute?\"\n"
				);

				// parameter list p=key||val&p=key||val
				String sign = "";
				Enumeration enumer = parameters.keys();

				int indx = 0;
				// The three-digit index keeps key names distinct, for example 000, 001, 002.
				DecimalFormat df = new DecimalFormat("000");
				while(enumer.hasMoreElements()) {
					String rawKey = enumer.nextElement().toString();
					String key = toIcaLineValue(rawKey);
					String val = toIcaLineValue(parameters.get(rawKey).toString());
					String index = df.format(indx);

					// Hashtable order decides numbering; {a=1,b=2} can give
					// LongCommandLine000="p=a||1" and LongCommandLine001="&p=b||2", with only the
					// first lacking "&".
					prgmLine.append("LongCommandLine"+index+"=\""+sign+"p="+key+"||"+val+"\"\n");
					sign = "&";
					indx++;
				}

				// An entry whose value is exactly ${command} is replaced by the whole program
				// block, which already ends each line with a newline, so no "name=" prefix is
				// written for it.
				if(pebArr != null) {
					int lenE = pebArr.length;
					for(int e = 0; e<lenE;e++){
						PropertyEntryBean peb = (PropertyEntryBean)pebArr[e];
						String value = peb.getValue()[0];

						// substitute the placeholder:
						// ${command}  => prgmLine

						if(value.equals("${command}")) {
							value = prgmLine.toString();
							icaFile.append(value);
						} else {
							icaFile.append(peb.getName()+"="+value+"\n");
						}
					}
				}
				// A blank line separates sections.
				icaFile.append("\n");
			}

			// write ica file
			FileOutputStream fos = new FileOutputStream(file);
			// String.getBytes() uses the platform default charset.
			fos.write(icaFile.toString().getBytes());
			fos.close();

			// The timestamp makes the title unique, so the native window handle can be looked up
			// by title.
			String winName = "citrix_"+new Date().getTime();

			FocusJFrame tjFrame = new FocusJFrame();
			tjFrame.setTitle(winName);
			tjFrame.show();

			try {
				EnvironmentHelper envHelper = new EnvironmentHelper();

				// Focus is forced only on Windows, and a Throwable from the native calls is caught
				// so the launch still goes ahead.
				if(envHelper.getOs().equals("WINDOWS")) {
					int win = JUtil.getHwnd(tjFrame.getTitle());
					JUtil.setFocus(win);
				}
			} catch(Throwable t) {
				t.printStackTrace(System.err);
			}

			ClientExecuteCommands[] execCommands = new ClientExecuteCommands[1];
			execCommands[0] = new ClientExecuteCommands();
			execCommands[0].setExecuteCommand(cmdParams[1]);
			execCommands[0].setExecuteParameters(
				new String[] {
					file.getAbsolutePath(),
				}
			);
			// Runs cmdParams[1] with the ICA file path as its only parameter.
			tjFrame.runExecute( execCommands );			

		} catch(Throwable e) {
			e.printStackTrace(System.err);
		}

	}

	/**
	 * Keeps a value on a single line of the ICA file.
	 */
	private static String toIcaLineValue(String value) {
		// Removes CR and LF so a value can't start a new ICA line, for example "a\r\nb" becomes
		// "ab".
		return value.replaceAll("[\\r\\n]", "");
	}


}
