/*
 * Exports a folder tree stored in database tables into directories and files on disk. The
 * constructor takes six positional arguments, and `start` loads the driver, opens one connection
 * and calls `recurse` with the start id. `recurse` treats the id as a parent folder. It first
 * creates a directory for each child folder and descends into it depth-first. It then writes each
 * child file from the content chunks found in the first of three content tables that has rows for
 * it.
 */
package valdator.tools.db;

import valdator.commons.string.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class ExportFilesFromDb {
String dbDriver;
String dbUser;
String dbConnString;
String dbPassword;
String startId;
String exportDir;

	public ExportFilesFromDb(String[] args) throws Exception {
		// With fewer than six arguments a usage line is printed and the JVM exits with status 1,
		// so `main` never reaches its error handling or "Finished" message.
		if(args.length<6){
			System.out.println("com.mysql.jdbc.Driver jdbc:mysql://localhost:3306/roi?useUnicode=true user password startId exportDir");
			System.exit(1);
		}
		this.dbDriver = args[0];
		this.dbConnString=args[1];
		this.dbUser   = args[2];
		this.dbPassword  = args[3];
		this.startId = args[4];
		this.exportDir = args[5];
	}
	public void start() throws Exception {
        // Instantiating the driver class runs its static initialiser, which registers it with
        // `DriverManager` before `getConnection` is called.
        Class.forName(dbDriver).newInstance();
    	
	    // The one connection is shared by every recursive call and closed only after the whole
	    // tree has been exported.
	    try (Connection conn = DriverManager.getConnection(dbConnString,dbUser,dbPassword)){
	    	System.out.println("Connected to: " + conn.getCatalog());
	        recurse(conn,exportDir,Long.parseLong(startId));
	    }
	}
	/**
	 * Children of `id` are the `rightobject` values of relation rows whose `leftobject` is `id`
	 * and which also appear in `folderpathrelationobject`. Folders come from `folderobject` and
	 * files from `fileobject`, and each child folder is fully exported before the next one starts.
	 */
	private void recurse(Connection conn,String dir,long id) throws Exception {
	    StringUtils stringUtils = new StringUtils();
	    
	    try (PreparedStatement pstmt = conn.prepareStatement("select x.id,x.name from globalobject x, folderobject y where x.id=y.id and x.id in (select b.rightobject from folderpathrelationobject a, relationobject b where a.id=b.id and b.leftobject=?)")){
	        pstmt.setLong(1, id);
	        try(ResultSet rSet = pstmt.executeQuery()){
		    	while(rSet.next()){
		    	    long newId = rSet.getLong(1);
		    		String name = rSet.getString(2);
		    		// Encodes the name to ISO-8859-15 bytes and decodes them again with the
		    		// platform default charset, so the result depends on that default.
		    		name = new String(name.getBytes("ISO-8859-15"));
		    		name = stringUtils.strReplaceToFilename(name);
		    		// Line breaks are removed so each name stays a single path segment.
		    		name=name.replaceAll("\n","");
		    		name=name.replaceAll("\r","");
		    		File dirObj = new File(dir + "/" + name);
		    		// The `mkdirs` result is not checked, so an already existing directory is
		    		// reused without error.
		    		dirObj.mkdirs();
		    		recurse(conn,dirObj.getAbsolutePath(),newId);
	    	    }
	        }
	    }
	    try (PreparedStatement pstmt = conn.prepareStatement("select x.id,x.name,y.CONTENTSIZE from globalobject x, fileobject y where x.id=y.id and x.id in (select b.rightobject from folderpathrelationobject a, relationobject b where a.id=b.id and b.leftobject=?)")){
	        pstmt.setLong(1, id);
	        try(ResultSet rSet = pstmt.executeQuery()){
		    	while(rSet.next()){
		    	    long newId = rSet.getLong(1);
		    		String name = rSet.getString(2);
		    		long size = rSet.getLong(3);
		    		
		    		name = new String(name.getBytes("ISO-8859-15"));
		    		name = stringUtils.strReplaceToFilename(name);
		    		name=name.replaceAll("\n","");
		    		name=name.replaceAll("\r","");
		    		// Keeps at most three characters after the first dot: "report.final.docx" has
		    		// its dot at index 6, so the substring runs to index 10 and gives
		    		// "report.fin". A name such as "a.b" is unchanged because of the `Math.min`.
		    		if(name.indexOf(".")!=-1){
		    		    name = name.substring(0,Math.min(name.length(),name.indexOf(".")+4));
		    		}
		    		File fileObj = new File(dir + "/" + name);
		    		System.out.println("\nExporting file: " + name + ", " + newId + " to " + dir+"("+newId+")");
		            // The output file is created or truncated before any content is looked up, so
		            // a file without content is left empty on disk.
		            try (FileOutputStream fos = new FileOutputStream(fileObj)){
		            	boolean found = false;
		            	// Tables are tried in this order and the loop breaks after the first one
		            	// that returns rows. Chunks are written in ascending id order and
		            	// concatenated. A total differing from `CONTENTSIZE` is only reported; the
		            	// file is kept.
		            	for(String table:new String[]{"indexedcontentstore","nonindexedcontentstore","unknownformatcontentstore"}){
		                    try (PreparedStatement pstmtCont = conn.prepareStatement("select id, content from " + table +" where docid=? order by id")){
		                        pstmtCont.setLong(1, newId);
		                        try(ResultSet rSetCont = pstmtCont.executeQuery()){
		                            long read = 0;
				                	while(rSetCont.next()){
				                		found = true;
				                		byte[] buffer = rSetCont.getBytes(2);
				                		read += buffer.length;
				    		            fos.write(buffer,0,buffer.length);
				                	}
				                	if(found){
				                	    if(read != size){
				                	        System.err.println("Size mismatch: "+read +", but should be " + size );
				                	    }
				                		break;
				                	}
		                        }
		                    }
		            	}
		            	if(!found){
		            		System.err.println("No content found for: " + newId + ", " + name);
		            	}
		            }
	    		}
	    		
	    	}
	    }
	    	
	}
        
	/**
	 * Any exception from setup or export is printed and "Finished" follows; the method returns
	 * normally in both cases.
	 */
	public static void main(String[] args){
		
		try{
			ExportFilesFromDb tp= new ExportFilesFromDb(args);
			tp.start();
		}catch(Exception e){
			e.printStackTrace(System.err);
		}
		System.err.println("Finished");
	}

}
