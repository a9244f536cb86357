/*
 * Works out per-user locations and the operating system once per instance: home directory, user
 * name, a user config path under APPDATA on Windows or a dot-directory under HOME elsewhere, and a
 * global config path. getMounts lists candidate drives: all file-system roots on Windows,
 * otherwise the ConfigHelper mounts plus CIFS/SMB mounts that hold a marker file. ConfigHelper in
 * turn builds its own EnvironmentHelper, so each getMounts call outside Windows also rereads the
 * config files.
 */
package valdator.clientexecute.client.common;

import valdator.commons.utils.EnvTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class EnvironmentHelper {

    private String homeDir = null;
    private String userName = null;
    /**
     * Both config paths stay at / if the constructor fails before setting them.
     */
    private String globalConfigPath = "/";
    private String userConfigPath = "/";
    
    /** Creates a new instance of EnvironmentHelper */
    public EnvironmentHelper() {
        EnvTools envTools = new EnvTools();
        try {
            String os = getOs();
            if( os.equals("WINDOWS") ) {
                homeDir = envTools.getEnvParameter("HOMEDRIVE") + envTools.getEnvParameter("HOMEPATH");
                userConfigPath = envTools.getEnvParameter("APPDATA") + "/valdator core";
                // Must run after userConfigPath is set, because it looks for the user override
                // file there.
                initUserName();
            } else {
                userName = envTools.getEnvParameter("USER");
                homeDir = envTools.getEnvParameter("HOME");
                userConfigPath = envTools.getEnvParameter("HOME") + "/.agorumcore";
            }
            // Resolved against the current working directory, so it depends on where the process
            // was started.
            globalConfigPath = new File("../config").getAbsolutePath();
        } catch( Throwable t ) {
            t.printStackTrace( System.err );
            ClientExecuteLog.printException(t);
        }
    }
    
    private void initUserName() {
        try {
            EnvTools envTools = new EnvTools();
            userName = envTools.getEnvParameter("USERNAME");
            File f = new File( userConfigPath + "\\.winclient.user");
            if( f.exists() ) {
                BufferedReader bReader = new BufferedReader( new InputStreamReader( new FileInputStream( f ), "UTF-8" ) );
                // The first line of .winclient.user replaces the USERNAME value; a missing file
                // keeps USERNAME, and read errors are ignored.
                userName = bReader.readLine();
                ClientExecuteLog.log("user from winclient.user: " + userName );
                bReader.close();
            }
        } catch( Exception e ) {}
    }
    
    public String getHomeDir() {
        return( homeDir );
    }
    
    public String getUserName() {
        return( userName );
    }
    
    public String getGlobalConfigPath() {
        return( globalConfigPath );
    }
    
    public String getUserConfigPath() {
        return( userConfigPath );
    }
    
    /**
     * Creates the directory if needed and returns it even when creation fails.
     */
    public File getUserConfigDir() {
        File userConfigDir = null;
        try {
            userConfigDir = new File( userConfigPath );
            if( !userConfigDir.exists() ) {
                userConfigDir.mkdirs();
            }
        } catch( Exception e ) {
            ClientExecuteLog.printException(e);
        }
        return( userConfigDir );
    }

    /**
     * Maps os.name prefixes to WINDOWS, LINUX or MACOSX and returns null for anything else, so
     * callers that call equals on the result throw on such systems.
     */
    public final String getOs() {      
        String os = System.getProperty("os.name");
        try {
            if( os.startsWith("Windows" ) ) {
                return "WINDOWS";
            } else if( os.startsWith("Linux" ) ) {
                return "LINUX";
            } else if( os.startsWith("Mac OS X" ) ) {
                return "MACOSX";
            } else {
                return null;
            }
        } catch( Exception e ) {
            ClientExecuteLog.printException(e);
            return null;
        }
    }
    
    public File[] getMounts() {
        File[] mounts = null;
        String os = getOs();
        if( os.equals("WINDOWS") ) {
            mounts = File.listRoots();
        } else {
            ConfigHelper configHelper = new ConfigHelper();
            // Found CIFS/SMB mounts are appended to the ConfigHelper's own list, which then holds
            // both Strings and Files; the copy loop below uses toString to handle both.
            ArrayList mountsList = configHelper.getMounts();
            BufferedReader reader = null;
            try {
                String cmd = "mount -t cifs,smbfs";
                Process p = Runtime.getRuntime().exec(cmd);
                reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String line = null;
                while ((line = reader.readLine()) != null) {
                    ClientExecuteLog.log("Mount line: " + line );
                    // The mount point starts four characters after the index of " on /". For
                    // //srv/s on /mnt/my share type cifs, the first candidate is /mnt/my; it lacks
                    // the marker file, so the search moves to the next space and tries /mnt/my
                    // share, which is accepted.
                    int startPos = line.indexOf(" on /");
                    int endPos = startPos + 3;
                    boolean found = false;
                    // the mount point may contain spaces, so extend it until the marker file is found
                    while( !found) {
                        endPos = line.indexOf( " ", (++endPos) );
                        ClientExecuteLog.log("Mount end pos: " + endPos );
                        // No more spaces on the line, so it yields no mount.
                        if( endPos == -1 ) {
                            break;
                        }
                        String singleMountStr = line.substring(startPos + 4, endPos );
                        ClientExecuteLog.log("Mount sub line: " + singleMountStr );
                        boolean exists = false;
                        try {
                            FileInputStream fis = new FileInputStream(singleMountStr + "/.$CONN_INFO$.$$$");
                            fis.close();
                            exists = true;
                        } catch (Exception e) {}
                        if (exists) {
                            mountsList.add(new File(singleMountStr));
                            found = true;
                        }
                    }
                }
            } catch (Exception e) {
            }
            // A failing mount command still leaves the configured mounts in the result.
            mounts = new File[mountsList.size()];
            for (int i = 0; i < mounts.length; i++) {
                mounts[i] = new File(mountsList.get(i).toString());
            }
        }
        return( mounts );
    }
}
