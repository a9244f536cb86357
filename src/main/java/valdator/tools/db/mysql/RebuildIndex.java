/*
 * Rebuilds the tables of a MySQL database. `rebuild` opens a connection from the arguments,
 * flushes tables and walks `show tables`. For each table it prints the status, drops all indexes
 * while recording their definitions in three `Hashtable`s, and runs OPTIMIZE and ANALYZE, each
 * tried with LOCAL first and then without. It then recreates the indexes from those tables, prints
 * the status again and flushes once more at the end. The helpers share `conn`, `optimizeFlag` and
 * `indexError`. Index dropping and creation run only for tables selected by the flag, and the
 * first failed index creation is rethrown only after all tables are done.
 */
package valdator.tools.db.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Enumeration;
import java.util.Hashtable;

public class RebuildIndex {
    private String dbDriverName = null;
    private String dbserver = null;
    private String dbport = null;
    private String dbname = null;
    private String user = null;
    private String password = null;
    /**
     * Either "all" or one table name, compared case-sensitively; it limits only the index drop and
     * recreate, not the optimize or analyze steps.
     */
    private String optimizeFlag = null;
    /**
     * Opened in `rebuild`; every helper uses it, so they must not run before `rebuild` has
     * connected.
     */
    private Connection conn = null;
    /**
     * Holds only the first exception from creating an index; later failures are logged but not
     * kept.
     */
    private Exception indexError = null;
    
	/**
	 * Reads seven positional arguments without checking the length; `main` checks that at least
	 * seven are present before calling this.
	 */
	public RebuildIndex (String[] myArgs) {
	    this.dbDriverName=myArgs[0];
	    this.dbserver    =myArgs[1];
	    this.dbport      =myArgs[2];
	    this.dbname      =myArgs[3];
	    this.user        =myArgs[4];
	    this.password    =myArgs[5];
	    this.optimizeFlag=myArgs[6];
	}
	public void rebuild() throws Exception{
	    Class.forName(this.dbDriverName).newInstance();
	    // User and password go into the URL as query parameters; the "thin" subprotocol is passed
	    // through as written.
	    String cs = "jdbc:mysql:thin://" + dbserver + ":" + dbport + "/" + dbname + "?user=" + user + "&password=" + password;
        conn = DriverManager.getConnection(cs);    
    
        flushTables();
        
		long globalStartTime = System.currentTimeMillis();
		
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			pstmt = conn.prepareStatement("show tables");
			rs = pstmt.executeQuery();
			if(rs!=null){
				while (rs.next()){
					String tablename = rs.getString(1);
					System.out.println("-------- Starte Table optimierung (" + tablename + ")-----\n\n");
					// A null engine means `show table status` returned no row for this name, and
					// the table is skipped entirely.
					String type = printTableStatus(tablename);
					if(type == null){
					    continue;
					}
					
					String tableType = "";
		            if(type != null && type.equalsIgnoreCase("InnoDB")){
		                tableType = " TYPE=innodb";
		            }
					
					PreparedStatement pstmtAlter = null;
					try{
						// Fresh maps are created for each table, so the index definitions of one
						// table cannot be recreated on another.
						Hashtable index = new Hashtable();
						Hashtable unique = new Hashtable();
						Hashtable dropIndex = new Hashtable();
						// Indexes are dropped before OPTIMIZE and ANALYZE and recreated only
						// afterwards, so both statements run on the table without its indexes.
						dropAllIndexFromTable(tablename,index,unique,dropIndex);
						long startTime = 0;
						try{
							// If the LOCAL form throws, the statement is closed and the plain form
							// is tried. A second failure is only logged and the table continues to
							// ANALYZE.
							String optimize = "OPTIMIZE LOCAL TABLE " + tablename;
							pstmtAlter = conn.prepareStatement(optimize);
							startTime = System.currentTimeMillis();
							pstmtAlter.execute();
							System.out.println(optimize + " :  time optimize : " + (System.currentTimeMillis() - startTime));
						}catch(Exception e){
							System.err.println("Optimize LOCAL geht nicht , versuch ohne LOCAL : " + e.getMessage());
							// Falls LOCAL nicht unterstützt wird, ohne LOCAL erneut versuchen.
							try{
								if(pstmtAlter!=null){
									pstmtAlter.close();
									pstmtAlter = null;
								}
							}catch(Exception e1){}
								
							try{
								String optimize = "OPTIMIZE TABLE " + tablename;
								pstmtAlter = conn.prepareStatement(optimize);
								startTime = System.currentTimeMillis();
								pstmtAlter.execute();
								System.out.println(optimize + " :  time optimize : " + (System.currentTimeMillis() - startTime));
							}catch(Exception ex){
								System.err.println("Error Optimize : " + ex.getMessage());
							}
						}
						// Closed here because the same variable is reused for the ANALYZE
						// statement.
						if(pstmtAlter!=null){
							pstmtAlter.close();
							pstmtAlter = null;
						}
						
						try{
							String analyze = "analyze LOCAL TABLE " + tablename;
							pstmtAlter = conn.prepareStatement(analyze);
							startTime = System.currentTimeMillis();
							pstmtAlter.execute();
							System.out.println(analyze + " : time analyze : " + (System.currentTimeMillis() - startTime));
						}catch(Exception e){
							System.err.println("Analyze LOCAL geht nicht , versuch ohne LOCAL : " + e.getMessage());
							try{
								if(pstmtAlter!=null){
									pstmtAlter.close();
									pstmtAlter = null;
								}
							}catch(Exception e1){}
							
							try{
								String analyze = "analyze TABLE " + tablename;
								pstmtAlter = conn.prepareStatement(analyze);
								startTime = System.currentTimeMillis();
								pstmtAlter.execute();
								System.out.println(analyze + " : time analyze : " + (System.currentTimeMillis() - startTime));
							}catch(Exception ex){
								System.err.println("Error Analyze : " + ex.getMessage());
							}
							
						}
					
						
						// Must run after `dropAllIndexFromTable` has filled the same three maps.
						// Creation failures are stored in `indexError` instead of being thrown, so
						// the loop goes on to the next table.
						createAllIndexFromTable(tablename,index,unique,dropIndex);
						
						
					}finally{
						if(pstmtAlter!=null){
							try{
								pstmtAlter.close();
								pstmtAlter = null;
							}catch(Exception e){}
						}
					}
					// Prints the status a second time so it can be compared with the output before
					// maintenance.
					printTableStatus(tablename);
					
					System.out.println("-------- Table optimierung ENDE (" + tablename + ")------\n");
					
				}				
			}
			
		}finally{
			if ( rs != null ){
				try{ rs.close(); rs = null;}catch(Exception e){}
			}
			if ( pstmt != null ){
				try{ pstmt.close(); pstmt = null;}catch(Exception e){}
			}  
			System.out.println("optimize complet, time  : " + ((System.currentTimeMillis() - globalStartTime)/1000) + " sec");
		}
		// Reached only when the table loop finished without an exception.
		flushTables();
		// Throwing here, after every table is processed, makes `main` exit with status 1 even
		// though the other tables were handled.
		if(indexError != null){
			throw indexError;
		}
	}

	/**
	 * Closes open tables and clears the table cache. Only the statement is ever assigned; `rs`
	 * stays null.
	 */
	private void flushTables() throws Exception{
		PreparedStatement pstmt = null ;
		ResultSet rs = null;
		try {
		    System.out.println("flusch tables");
		    pstmt = conn.prepareStatement("flush tables");
		    pstmt.execute();
		} finally {
			if ( rs != null ){
				try{ rs.close(); rs = null;}catch(Exception e){}
			}
			if ( pstmt != null ){
				try{ pstmt.close(); pstmt = null;}catch(Exception e){}
			}  
		}		
	}
	
	/**
	 * Prints the first row returned for the name and returns its `Engine` column, or null when no
	 * row comes back. Every value is read as a string and used only for printing, apart from the
	 * engine.
	 */
	private String printTableStatus(String tablename) throws Exception{
	    String typeE = null;
	    PreparedStatement pstmtStatusE = null;
		ResultSet rsStatusE = null;
		try{
			pstmtStatusE = conn.prepareStatement("show table status like ?");
			pstmtStatusE.setString(1, tablename);
			rsStatusE = pstmtStatusE.executeQuery();
			if(rsStatusE!=null){
				if(rsStatusE.next()){
					String name = rsStatusE.getString("Name");
					String rowFormat = rsStatusE.getString("Row_format");
					String Max_data_length = rsStatusE.getString("Max_data_length");
					String Data_free = rsStatusE.getString("Data_free");
					String Auto_increment = rsStatusE.getString("Auto_increment");
					String Check_time = rsStatusE.getString("Check_time");
					String Create_time = rsStatusE.getString("Create_time");
					String Update_time = rsStatusE.getString("Update_time");
					String Create_options = rsStatusE.getString("Create_options");
					// MySQL 4.1 and later name the column Type "Engine"
					typeE = rsStatusE.getString("Engine");
					String rowsE = rsStatusE.getString("Rows");
					String avg_row_lengthE = rsStatusE.getString("Avg_row_length");
					String data_lengthE = rsStatusE.getString("Data_length");
					String index_lengthE = rsStatusE.getString("Index_length");
					String comment = rsStatusE.getString("Comment");
	        		
	        		
                    System.out.println(
                    		"Status\n"
                    		+ "  Name            : " + name + "\n"
                    		+ "  Row_Format      : " + rowFormat + "\n"
                    		+ "  Max_data_length : " + Max_data_length + "\n"
                    		+ "  Data_free       : " + Data_free + "\n"
                    		+ "  Auto_increment  : " + Auto_increment + "\n"
                    		+ "  Check_time      : " + Check_time + "\n"
                    		+ "  Create_time     : " + Create_time + "\n"
                    		+ "  Update_time     : " + Update_time + "\n"
                    		+ "  Create_options  : " + Create_options + "\n"
                    		+ "  type            : " + typeE + "\n"
                    		+ "  rows            : " + rowsE + "\n"
                    		+ "  avg_row_length  : " + avg_row_lengthE + "\n"
                    		+ "  data_length     : " + data_lengthE + "\n"
                    		+ "  index_length    : " + index_lengthE + "\n"
                    		+ "  Comment         : " + comment + "\n"
                    		+ ""
                            );
				}
			}
		}finally{
			if ( rsStatusE != null ){
				try{ rsStatusE.close(); rsStatusE = null;}catch(Exception e){}
			}
			if ( pstmtStatusE != null ){
				try{ pstmtStatusE.close(); pstmtStatusE = null;}catch(Exception e){}
			}
		}		
		return typeE;
	}
	
	/**
	 * Only runs when the last argument is "all" or equals the table name. Any other value skips the drop and
	 * recreate, but every table from show tables is still optimized and analyzed.
	 */
	private void dropAllIndexFromTable(String tablename, Hashtable index,Hashtable unique, Hashtable dropIndex) throws Exception{
	    // Index definitions are collected before any drop, so a dropped key can be rebuilt from
	    // what `show index` reported.
	    if(optimizeFlag.equals("all") || optimizeFlag.equals(tablename)){
	        System.out.println("dropAllIndexFromTable " + tablename);
	        PreparedStatement pstmt = null;
	        ResultSet rs = null;
	        try{
	    		pstmt = conn.prepareStatement("show index from " + tablename);
	    		
	    		rs = pstmt.executeQuery();
	    		if(rs!=null){		    		
	    			while(rs.next()){
	    				// Each row describes one column of one key. index maps key name to
	    				// (Seq_in_index as string -> column name with prefix length if any), unique keeps
	    				// the Non_unique value and dropIndex the Index_type of the key's first row.
	    				String Key_name		= rs.getString("Key_name");
	    				String Column_name 	= rs.getString("Column_name");
	    				String Seq_in_index	= rs.getString("Seq_in_index");
	    				String Non_unique 	= rs.getString("Non_unique");
	    				String Sub_part 	= rs.getString("Sub_part");
	    				String Index_type 	= rs.getString("Index_type");
	    				// Only the first row of a key sets its type, since all rows of one key
	    				// share it.
	    				if(!dropIndex.containsKey(Key_name)){
	    					dropIndex.put(Key_name,Index_type == null ? "" : Index_type);
	    				}
	    				if(!index.containsKey(Key_name)){
	    					index.put(Key_name, new Hashtable());
	    					unique.put(Key_name, Non_unique);
	    				}
	    				Hashtable columnHash = (Hashtable)index.get(Key_name);
	    				// A prefix index column is stored with its length; for example column name
	    				// with `Sub_part` 10 becomes "name(10)".
	    				columnHash.put(Seq_in_index,Sub_part == null ? Column_name : Column_name + "(" + Sub_part + ")");
	    			}					
	    		}
	        }finally{
	            if ( rs != null ){
	    			try{ rs.close(); rs = null;}catch(Exception e){}
	    		}
	    		if ( pstmt != null ){
	    			try{ pstmt.close(); pstmt = null;}catch(Exception e){}
	    		}    
	        }
	        try{
	        	// Droppe alle Indexs
	        	Enumeration enumD = dropIndex.keys();
	        	while(enumD.hasMoreElements()){
	        		String dIndex = (String)enumD.nextElement();
	        		String dropStmt = "";
	        		// PRIMARY has no droppable index name and needs the primary key form. An index
	        		// whose drop fails stays in place and is not recreated.
	        		if(dIndex.equalsIgnoreCase("PRIMARY")){
	        			dropStmt = "alter table " + tablename + " drop primary key";
	        		}else{
	        			dropStmt = "alter table " + tablename + " drop index " + dIndex;
	        		}
	        		try{
	        			pstmt = conn.prepareStatement(dropStmt);
	        			long t1 = System.currentTimeMillis();
	        			pstmt.execute();
	        			System.out.println(dropStmt + " (Time : " + (System.currentTimeMillis() - t1) +")");
	        		}catch(Exception e){
	        			index.remove(dIndex);
	        		}
	        		pstmt.close();
	        		pstmt = null;
	        	}	        	
	        }catch(Exception e){
	        	e.printStackTrace(System.err);
	        }
	    }

	}

	/**
	 * Builds one ALTER statement per key still left in `index`, using the uniqueness from `unique`
	 * and the index type from `dropIndex`. Each failure is logged and the rest are still
	 * attempted.
	 */
	private void createAllIndexFromTable(String tablename, Hashtable index,Hashtable unique, Hashtable dropIndex) throws Exception{
	    if(optimizeFlag.equals("all") || optimizeFlag.equals(tablename)){
	        System.out.println("createAllIndexFromTable " + tablename);
	        PreparedStatement pstmt = null;
	 	
	        try{
	    		Enumeration enumCreate = index.keys();
	    		while(enumCreate.hasMoreElements()){
	    			String cIndex = (String)enumCreate.nextElement();
	    			String Non_unique  = (String)unique.get(cIndex);
	    			String uniqueString = "";
	    			// `Non_unique` "0" marks a unique key; the flag is not used for PRIMARY or for
	    			// FULLTEXT and SPATIAL keys.
	    			if(Non_unique.equalsIgnoreCase("0")){
	    				uniqueString = " unique ";
	    			}
	    			String createStmt = "";
	    			String kind = (String)dropIndex.get(cIndex);
	    			if(cIndex.equalsIgnoreCase("PRIMARY")){
	    				createStmt = "alter table " + tablename + " add primary key (";
	    			}else if("FULLTEXT".equalsIgnoreCase(kind) || "SPATIAL".equalsIgnoreCase(kind)){
	    				createStmt = "alter table " + tablename + " add " + kind + " index " + cIndex + "(";
	    			}else{
	    				createStmt = "alter table " + tablename + " add " + uniqueString + " index " + cIndex + "(";
	    			}
	    			Hashtable allColumns = (Hashtable)index.get(cIndex);
	    			String delim = "";
	    			// Columns are appended by `Seq_in_index` from 1 until the first missing
	    			// position. For example {"1":"a","2":"b(10)"} on unique key idx of table t
	    			// gives "alter table t add  unique  index idx(a,b(10))".
	    			for(int pos = 1 ; allColumns.containsKey("" + pos) ; pos++){
	    				createStmt += delim + (String)allColumns.get("" + pos);
	    				delim = ",";								
	    			}
	    			createStmt += ")";
	    			
	    			try{
	    				pstmt = conn.prepareStatement(createStmt);
	    				try{
		    				long t1 = System.currentTimeMillis();
		                    pstmt.execute();
		                    System.out.println(createStmt + " (Time : " + (System.currentTimeMillis() - t1) +")");
	    				}finally{
	    				    pstmt.close();
	    				    pstmt = null;
	    				}
	    			}catch(Exception e){// Index kann nicht angelegt werden, wird übersprungen
	    				System.err.println("Error create index : " + createStmt + " : " + e.getMessage());
	    				// Only the first failure is kept, so the exception `rebuild` rethrows
	    				// names the earliest failed index.
	    				if(indexError == null){
	    					indexError = e;
	    				}
	    			}    			
	    		}	        	
	        }catch(Exception e){
	        	e.printStackTrace(System.err);
	        }finally{
	            if(pstmt!=null){
	                try{
	                	pstmt.close();
	                	pstmt = null;
	                }catch(Exception e){
	                }
	            }
	        }
	    }
	}	

	
	/**
	 * Drops and recreates the indexes of one table without optimizing or analyzing it; the same
	 * `optimizeFlag` check applies.
	 */
	private void rebuildIndex(String tablename) throws Exception{
		Hashtable index = new Hashtable();
		Hashtable unique = new Hashtable();
		Hashtable dropIndex = new Hashtable();
		// Drop Index
		dropAllIndexFromTable(tablename,index,unique,dropIndex);
		// Create Index
		createAllIndexFromTable(tablename,index,unique,dropIndex);
	}	

    /**
     * The exit status is 3 on success and 1 when arguments are missing or any exception escapes,
     * including the deferred `indexError`.
     */
    public static void main(String[] args) {
    	int flag=3;// ok
	    try {
	    	if(args==null || args.length<7){
	    		System.err.println("Usage: valdator.tools.db.mysql.RebuildIndex "
	    				+ "DriverName server port dbname user password <table|all>\n"
	    				+ "Sample: \n"
	    				+ "valdator.tools.db.mysql.RebuildIndex org.drizzle.jdbc.DrizzleDriver "
	    				+ "roihost 3306 roi root <password> all");
		    	flag=1;// nok
	    	}else{
    			RebuildIndex rebuildIndex = new RebuildIndex(args);
    			rebuildIndex.rebuild();
    		}
		} catch(Exception e) {
			e.printStackTrace(System.err);
			flag = 1; // nok
		}finally{
			System.out.println("Ende Programm (" + flag + ", 3 = o.k., 1 = n.o.k)");
		}
		// Called after the finally block, so the status line is always printed before the JVM
		// exits.
		System.exit(flag);
    }
}
