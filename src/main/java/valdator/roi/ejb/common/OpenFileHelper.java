package valdator.roi.ejb.common;

import java.util.Hashtable;

/**
 * The files open in this server: randomFileHash holds the open accessors by key (the key starts
 * with the object id; the services leave such objects alone), allFilesHash what is remembered of
 * an open file by object id.
 */
public class OpenFileHelper {

   public static Hashtable randomFileHash = new Hashtable();

   public static Hashtable allFilesHash = new Hashtable();
}
