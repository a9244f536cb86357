/*
 * Holds the client configuration: a list of mount directories read from plain-text mounts.conf
 * files, and a name-to-object table persisted as a serialized Hashtable in the user config
 * directory. The constructor reads the global mount file, then the user mount file, then the user
 * table, so global mounts come first in the list. Every setParameter rewrites the whole table to
 * disk. deleteUserConfig removes the file but leaves the in-memory table alone, and shutdown drops
 * empty stop-marker files in the same directory.
 */
package valdator.clientexecute.client.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class ConfigHelper {

    /**
     * Replaced wholesale by loadUserConfig when a saved table can be read; empty otherwise.
     */
    private Hashtable config = new Hashtable();
    /**
     * Mount paths as Strings; getMounts returns this list itself, so callers that add to it change
     * it here.
     */
    private ArrayList mounts = new ArrayList();

    /** Creates a new instance of ConfigHelper */
    public ConfigHelper() {
        EnvironmentHelper envHelper = new EnvironmentHelper();
        loadMountConfig( envHelper.getGlobalConfigPath() );
        loadMountConfig( envHelper.getUserConfigPath() );
        loadUserConfig();
    }

    public Object getParameter( String name ) {
        return( config.get(name) );
    }

    public void setParameter( String name, Object obj ) {
        config.put( name, obj );
        // Persists immediately; write failures are ignored, so the value may then live only in
        // memory.
        writeUserConfig();
    }
    
    public ArrayList getMounts() {
        return( mounts );
    }

    private void loadMountConfig( String configDirPath ) {
        File configDir = new File( configDirPath );
        if( !configDir.exists() ) {
            // Creates a missing config directory as a side effect of reading.
            configDir.mkdirs();
        }
        File configFile = new File( configDir, "mounts.conf" );
        System.err.println( "Loading main config: " + configDir );
        if( configFile.exists() ) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(configFile)));
                String line;
                while (( line = reader.readLine()) != null ) {
                    // Lines whose trimmed text starts with # are comments; every other line is
                    // kept only if it names an existing directory, so blank lines and stale paths
                    // drop out silently.
                    if( !line.trim().startsWith("#") ) {
                        File mount = new File( line );
                        if( mount.exists() && mount.isDirectory() ) {
                            mounts.add( line );
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                // If opening the file failed, reader is null and the resulting exception is
                // swallowed too.
                try { reader.close(); } catch (Exception e) {}
            }
        }
    }

    private void loadUserConfig() {
        EnvironmentHelper envHelper = new EnvironmentHelper();
        File configDir = envHelper.getUserConfigDir();
        File configFile = new File( configDir, "clientexecute.config" );
        System.err.println( "Loading user config: " + configDir );
        if( configFile.exists() ) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new FileInputStream(configFile));
                // A file that cannot be read or deserialized leaves the empty table in place.
                config = (Hashtable) ois.readObject();
            } catch (Exception e) {
            } finally {
                try { ois.close(); } catch (Exception e) {}
            }   
        } else {
            System.err.println( "Not found!" );
        }
    }
    
    private void writeUserConfig() {
        EnvironmentHelper envHelper = new EnvironmentHelper();
        File configDir = envHelper.getUserConfigDir();
        File configFile = new File( configDir, "clientexecute.config" );
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(configFile));
            oos.writeObject( config );
        } catch (Exception e) {
        } finally {
            try { oos.close(); } catch (Exception e) {}
        }        
    }

    public void deleteUserConfig() {
        EnvironmentHelper envHelper = new EnvironmentHelper();
        File configDir = envHelper.getUserConfigDir();
        File configFile = new File( configDir, "clientexecute.config" );
        if( configFile.exists() ) {
            configFile.delete();
        }
    }
    
    /**
     * Creates three empty .stop files in the user config directory; a failure on one skips the
     * rest without notice.
     */
    public void shutdown() {
        EnvironmentHelper envHelper = new EnvironmentHelper();
        File configDir = envHelper.getUserConfigDir();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream( configDir.getAbsolutePath() + "/clientexecute.stop" );
            fos.close();
            fos = new FileOutputStream( configDir.getAbsolutePath() + "/winclientea.stop" );
            fos.close();
            fos = new FileOutputStream( configDir.getAbsolutePath() + "/windowsbrowserclient.stop" );
            fos.close();
        } catch( Exception e ) {}        
    }
}
