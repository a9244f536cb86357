/*
 * Background thread that shows a centered status window and repeatedly asks the local HTTP server
 * on localPort to connect the logon user, waiting for the drive. Once a reply reports
 * isConnected=true, the window is hidden. From then on, each minute it looks for a connection
 * marker file on the mounts. If none is found, it shows the window again and goes back to sending
 * connect requests. The loop has no exit, so only an exception ends the thread.
 */
package valdator.clientexecute.client.common;

import valdator.commons.http.HTTPUtils;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.net.URLEncoder;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ClientExecuteAutoConnect extends Thread {

	private int localPort = -1;
  private String logonUser = null;
  private String globalDrive = null;
	
	/**
	 * A null globalDrive lets any mount holding the marker file count; otherwise only the mount
	 * whose absolute path equals it, ignoring case, counts.
	 */
	public ClientExecuteAutoConnect(int localPort, String logonUser, String globalDrive){
		this.localPort = localPort;
    this.logonUser = logonUser;
    this.globalDrive = globalDrive;
	}

	public void run(){
		try{
			
			// Frame erzeugen
			JLabel label = new JLabel("Waiting for valdator core mount...");
			label.setVerticalTextPosition(SwingConstants.CENTER);
			label.setHorizontalTextPosition(SwingConstants.CENTER);
	   
			// anzeigen
			EnvironmentHelper envHelper = new EnvironmentHelper();
			
			String os = envHelper.getOs();
			
			String connectingFrameTitle = "valdator core Client";
			
			if(os.equals("WINDOWS")){
				connectingFrameTitle = "valdator core Windows Client";
			}else if(os.equals("LINUX")){
				connectingFrameTitle = "valdator core Linux Client";
			}else if(os.equals("MACOSX")){
				connectingFrameTitle = "valdator core Mac Client";
			}
			
			JFrame connectingFrame = new JFrame(connectingFrameTitle);
			connectingFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			connectingFrame.getContentPane().add(label);
			connectingFrame.pack();
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			int screenWidth = (int)screenSize.getWidth();
			int screenHeight = (int)screenSize.getHeight();
			// pack() sizes the frame to fit the label, and 50 pixels are added in each direction
			// as margin.
			int frameWidth = connectingFrame.getWidth()+50;
			int frameHeight = connectingFrame.getHeight()+50;
			
			ClientExecuteLog.log("Auto connect window: "+frameWidth+" / "+frameHeight);
			
			// Centers the frame: a 1920x1080 screen and a 300x100 frame give left 810 and top 490.
			int left = (screenWidth-frameWidth)/2;
			int top = (screenHeight-frameHeight)/2;

			connectingFrame.setBounds(left, top, frameWidth, frameHeight);	
			
			connectingFrame.setVisible(true);
			
			Thread.sleep(2000);
			
			// The user name is URL-encoded as UTF-8 so that spaces or ampersands in it cannot
			// break the query string.
			String connectUrl = "http://localhost:"+this.localPort+"/doNothing?p=userName||"+URLEncoder.encode(this.logonUser, "UTF-8")+"&p=waitForDrive||True";
			
			boolean connected = false;
			while(true){
				
				if(!connected){

					ClientExecuteLog.log("Try to auto connect with: "+connectUrl);
					
					HTTPUtils httpUtils = new HTTPUtils();
					
					String response = httpUtils.sendRequest(connectUrl);
          
          // Success is detected only by the substring isConnected=true in the reply body; any
          // other reply keeps connected false, so the request is retried after the 20-second
          // sleep.
          if(response.indexOf("isConnected=true") != -1){
            connected = true;
            label.setText("Connected!");
            connectingFrame.repaint();
            connectingFrame.setVisible(false);            
          }
					
					ClientExecuteLog.log("Auto connected: "+connected);

					Thread.sleep(20000);
				
				}else{
					File[] mounts = envHelper.getMounts();
					int valideMounts = 0;
					int len = mounts.length;
					for(int i = 0; i < len; i++){
						String mountPath = mounts[i].getAbsolutePath();
						File connInfo = new File(mountPath+"/.$CONN_INFO$.$$$");
            if(
              (
                globalDrive == null 
                || mountPath.equalsIgnoreCase(globalDrive)
              )
              && connInfo.exists()
              && connInfo.isFile()
            ){
            	valideMounts++;
            }
          }
          
          // No matching marker file resets the state, so the next pass sends the connect request
          // again and shows the waiting text.
          if(valideMounts == 0){
          	connected = false;
            label.setText("Waiting for valdator core mount...");
	            connectingFrame.repaint();
	            connectingFrame.setVisible(true); 
	          }
	          
	          Thread.sleep(60000);
        }
      }

    }catch(Exception e){
      e.printStackTrace(System.err);
    }
  }
}
