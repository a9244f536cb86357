/*
 * Copies tables from a source to a destination, either of which may be a database or a dump
 * directory, using table definitions loaded from `.def` files. `main` parses the `--key=value`
 * arguments with `checkUsage`, and then the private `migrate()` does the rest in order: it loads
 * the definitions, picks the drivers, connects, runs the table copy and closes the connections.
 * The public `migrate` overloads drop constraints and then copy each table on a fixed thread pool.
 * Each worker takes a linked source/destination driver pair from a blocking pool and returns it
 * afterwards. After every copy task has finished, auto-increment fixes, constraints, post tasks
 * and table optimisation run on the main destination connection.
 */
package valdator.dbconverter.tools;

import valdator.dbconverter.database.TableInfoBean;
import valdator.dbconverter.driver.ConnectionBean;
import valdator.dbconverter.driver.DBDriver;
import valdator.dbconverter.driver.DBDriverBase;
import valdator.dbconverter.driver.DBDriverDump;
import valdator.dbconverter.driver.DBDriverMySql;
import valdator.dbconverter.driver.DBDriverMySqlC;
import valdator.dbconverter.driver.DBDriverOracle;
import valdator.dbconverter.driver.DBDriverPostgreSql;
import valdator.dbconverter.driver.DBDriverSqlServer;
import valdator.dbconverter.driver.DBDriverSybase;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class MigrateDb {

	/**
	 * Bounded blocking pool of linked source/destination driver pairs, so that each worker thread
	 * copies a table with its own drivers and connections.
	 */
	private class ConnectionPairPool {
		public class ConnectionPair {
			public final DBDriver src, dst;
			public final ConnectionBean srcC, dstC;

			public ConnectionPair(DBDriver src, DBDriver dst, ConnectionBean srcC, ConnectionBean dstC) {
				this.src = src;
				this.dst = dst;
				this.srcC = srcC;
				this.dstC = dstC;

				// Links the two drivers to each other and to their connections, so every pair in
				// the pool can be used on its own.
				pair(src, dst, srcC, dstC);
			}
		}

		private final BlockingQueue<ConnectionPair> pool;

		/**
		 * With a capacity above 1 it builds that many fresh pairs and leaves `srcC`/`dstC` unused;
		 * with 1 it wraps the given objects. A capacity below 1 is rejected by
		 * `ArrayBlockingQueue`.
		 */
		public ConnectionPairPool(int capacity, DBDriver src, DBDriver dst, ConnectionBean srcC, ConnectionBean dstC) throws InterruptedException, CloneNotSupportedException, Exception {
			pool = new ArrayBlockingQueue<ConnectionPair>(capacity);
			if (capacity > 1) {
				for (int i = 0; i < capacity; i++) {
					// Each pair gets cloned drivers and newly opened connections;
					// `createIfNotExistant` is false here, because the main destination connection
					// was opened first.
					pool.put(new ConnectionPair(((DBDriverBase) src).clone(), ((DBDriverBase) dst).clone(), connect(src, false, false), connect(dst, true, false)));
				}
			} else {
				pool.put(new ConnectionPair(src, dst, srcC, dstC));
			}
		}

		public void put(ConnectionPair pair) throws InterruptedException {
			pool.put(pair);
		}

		/**
		 * Blocks until a pair is free, so at most `capacity` tables are copied at the same time.
		 */
		public ConnectionPair take() throws InterruptedException {
			return pool.take();
		}
	}

	String[] args;
	Hashtable argList;
	/**
	 * Table definitions keyed by the lowercase table name; every lookup lowercases the name first.
	 */
	Hashtable tableDefs;
	int tableAmount;
	/**
	 * Frame counter for the spinner character in `printProgress`.
	 */
	int progressAnim=0;
	boolean verbose=false;
	boolean interactive=true;
	boolean createIndexAfterImport=false;
	boolean dropTableIfExists = true;
	boolean utf8CharSet=true;
	/**
	 * Worker thread count and connection pool size; above 1, `println` also prefixes the thread
	 * name.
	 */
	int threads = 1;
	
	public MigrateDb(String[] args) {
		super();
		this.args = args;
	}

	public boolean migrate(final ConnectionBean srcConn,final ConnectionBean dstConn,DBDriver dbSrc,DBDriver dbDst)
	{
		return this.migrate(srcConn, dstConn, dbSrc, dbDst, null, null, true);
	}
	public boolean migrate(final ConnectionBean srcConn,final ConnectionBean dstConn,DBDriver dbSrc,DBDriver dbDst,String tableFilter,String beginTable)
	{
		return this.migrate(srcConn, dstConn, dbSrc, dbDst, tableFilter, beginTable, true);
	}
	/**
	 * Expects `tableDefs` to be loaded already. It returns false after printing the stack trace of
	 * the first exception, including a table failure that is rethrown through `future.get()`.
	 */
	public boolean migrate(final ConnectionBean srcConn,final ConnectionBean dstConn,DBDriver dbSrc,DBDriver dbDst,String tableFilter,String beginTable, boolean executePostTasks)
	{
		try
		{
			//Set synonyms
			dbSrc.setOtherDriver(dbDst);
			dbSrc.setMyConnection(srcConn);
			dbDst.setOtherDriver(dbSrc);
			dbDst.setMyConnection(dstConn);


			// List tables
			ArrayList al=null;
			ArrayList alTmp;

			alTmp=dbSrc.listAllTables(srcConn);
			// `String.matches` must match the whole name: the filter `ord.*` keeps `orders`, but
			// `ord` alone does not.
			if (tableFilter!=null)
			{
				al=new ArrayList();
				for (int j=0;j<alTmp.size();j++)
				{
					String tableName=(String)alTmp.get(j);
					if (tableName.matches(tableFilter))
					{
						al.add(tableName);
					}
				}
			}
			else
			{
				al=alTmp;
			}
			dbDst.beginTransaction(dstConn);
			if (verbose)
				System.out.println("\r\n");
			// Constraints are dropped for every selected table that has a definition with
			// constraints, in one destination transaction before any table is copied.
			if (dropTableIfExists)
			{
				for (int i=0;i<al.size();i++)
				{
					String tableName=(String)al.get(i);

					TableInfoBean tib=(TableInfoBean)tableDefs.get(tableName.toLowerCase());
					if (tib!=null)
					{
						if (tib.getConstraints()!=null && tib.getConstraints().size()>0)
						{
							System.out.println("Dropping constraints for: "+tableName);
							dbDst.dropConstraints(dstConn, tableName);
						}
					}
				}
			}
			dbDst.endTransaction(dstConn);
			tableAmount=al.size();

			// Tables that come before `beginTable` in list order are skipped; with no
			// `beginTable`, every table is copied.
			boolean began=false;
			if (beginTable==null)
				began=true;

			List<Future<Object>> futures = new ArrayList<Future<Object>>();
			// A thread count below 1 makes this throw, and `migrate` then returns false.
			ExecutorService pool = Executors.newFixedThreadPool(threads);
			final ConnectionPairPool connections = new ConnectionPairPool(threads, dbSrc, dbDst, srcConn, dstConn);
			// The counters number the start and finish messages; skipped tables still increment
			// them, so the numbers follow list positions.
			final Counter started = new Counter(tableAmount);
			final Counter ended = new Counter(tableAmount);
			for (int i=0;i<al.size();i++)
			{
				final String table=(String)al.get(i);

				if (beginTable!=null)
				{
					if (beginTable.equals(table))
						began=true;
				}
				if (began)
				{
					futures.add(pool.submit(new Callable<Object>() {
						public Object call() throws Exception {
							if (verbose)
								println("\r\n\r\n");
							println("Migrating table: "+table + " " +started.inc());
							// The start message is printed before the pair is taken, so it can
							// appear while the task is still waiting for a free pair.
							ConnectionPairPool.ConnectionPair pair = connections.take();
							try {
								migrateTable(table, pair.src, pair.srcC, pair.dst, pair.dstC);
							} catch(Exception e) {
								e.printStackTrace();
								throw e;
							}
							finally {
								// The pair goes back even when the copy fails; otherwise the pool
								// would shrink and later tasks could block forever in `take`.
								connections.put(pair);
							}
							println("Finished migrating table: "+table + " " + ended.inc());
							return null;
						}
					}));
				}
				else
				{
					System.out.println("Skipping: "+table);
					started.inc();
					ended.inc();
				}

			}
			// `shutdown` stops new submissions, but tasks that are already queued still run.
			pool.shutdown();

			// Waits in submission order; `get` rethrows a task's exception wrapped in
			// `ExecutionException`, which ends `migrate` with false.
			for (Future<Object> future : futures) {
				future.get();
			}

			pool.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);

			dbDst.beginTransaction(dstConn);
			if (verbose)
				System.out.println("\r\n");
			// Auto-increment fixes, constraint creation and optimisation cover all selected
			// tables, including those skipped by `beginTable`.
			for (int i=0;i<al.size();i++)
			{
				String tableName=(String)al.get(i);
				dbDst.postAutoIncrement(tableName, dstConn);
			}
			dbDst.endTransaction(dstConn);
			dbDst.beginTransaction(dstConn);
			if (verbose)
				System.out.println("\r\n");
			for (int i=0;i<al.size();i++)
			{
				String tableName=(String)al.get(i);
				TableInfoBean tib=(TableInfoBean)tableDefs.get(tableName.toLowerCase());
				if (tib!=null)
				{
					if (tib.getConstraints()!=null && tib.getConstraints().size()>0)
					{
						System.out.println("Creating constraints for: "+tableName);
						dbDst.createConstraints(tib, dstConn);
					}
				}
			}

			if(executePostTasks)
				dbDst.postTasks(dstConn);
			dbDst.endTransaction(dstConn);

			dbDst.beginTransaction(dstConn);
			for (int i=0;i<al.size();i++)
			{
				String tableName=(String)al.get(i);
				TableInfoBean tib=(TableInfoBean)tableDefs.get(tableName.toLowerCase());
				if (tib!=null) {
					dbDst.optimizieTable(tib, dstConn);
				}
			}
			dbDst.endTransaction(dstConn);


			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			return false;
		}
	}

	public boolean isDropTableIfExists() {
		return dropTableIfExists;
	}
	public void setDropTableIfExists(boolean dropTableIfExists) {
		this.dropTableIfExists = dropTableIfExists;
	}

	/**
	 * Each failing stage prints its error and returns false, which `main` turns into exit code 1.
	 */
	private boolean migrate()
	{
		long time=System.currentTimeMillis();
		// Read table defs
		try {
			// Definitions must be loaded before `getDbDriver`, because every driver is constructed
			// with `tableDefs`.
			loadTableDefinitions(p("definition-dir"));
		}
		catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		DBDriver dbSrc=null;
		DBDriver dbDst=null;

		ConnectionBean srcConn=null;
		ConnectionBean dstConn=null;

		if (argList.containsKey("--verbose")) {
			verbose=Boolean.parseBoolean(p("verbose"));
		}
		if (argList.containsKey("--interactive")) {
			interactive=Boolean.parseBoolean(p("interactive"));
		}

		// Defaults to 4 workers; a non-numeric value throws `NumberFormatException` out to `main`.
		if (argList.containsKey("--threads")) {
			threads = Integer.parseInt(p("threads"));
		} else {
			threads = 4;
		}

		String tableFilter=null;
		if (argList.containsKey("--table-filter")) {
			tableFilter=p("table-filter");
		}
		String beginTable=null;
		if (argList.containsKey("--begintable")) {
			beginTable=p("begintable");
		}
		if (argList.containsKey("--create-index-after-import")) {
			createIndexAfterImport=Boolean.parseBoolean(p("create-index-after-import"));
		}

		System.out.println("Migrating dabatase");

		try {
			if (argList.containsKey("--src-directory")) {
				dbSrc=getDbDriver("dump",p("src-directory"));
				System.out.println("From dump-directory: "+p("src-directory"));
			} else {
				dbSrc=getDbDriver(p("src-db"),null);
				System.out.println("From database: "+p("src-db")+" on "+p("src-host")+":"+p("src-port")+"/"+p("src-schema"));
			}
			if (argList.containsKey("--dst-directory")) {
				dbDst=getDbDriver("dump",p("dst-directory"));
				System.out.println("To dump-directory: "+p("dst-directory"));
			} else {
				dbDst=getDbDriver(p("dst-db"),null);
				System.out.println("To database: "+p("dst-db")+" on "+p("dst-host")+":"+p("dst-port")+"/"+p("dst-schema"));
			}


			// Blocks on one byte from stdin, so the user can abort after seeing the source and
			// destination.
			if (interactive) {
				System.out.println("\r\nPress return to continue otherwise press CTRL-C");
				System.in.read();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace(System.out);
			return false;
		}
		System.out.println("");

		// Connect
		try {
			// Only a destination connection is created with `createIfNotExistant`; `connect`
			// ignores the flag for the source.
			srcConn=connect(dbSrc, false, true);
		} catch (Exception e) {
			System.out.println("Error connecting to the source database");
			e.printStackTrace(System.out);
			return false;
		}
		try {
			dstConn=connect(dbDst, true, true);
		} catch (Exception e) {
			System.out.println("Error connecting to the destination database");
			e.printStackTrace(System.out);
			return false;
		}
		
		pair(dbSrc, dbDst, srcConn, dstConn);

		// Migrate
		if (!migrate(srcConn, dstConn, dbSrc, dbDst, tableFilter, beginTable)) {
			return false;
		}

		// Close
		try {
			dbSrc.closeConnection(srcConn);
			dbDst.closeConnection(dstConn);
		} catch (Exception e) {
			System.out.println("Error closing database connection");
			e.printStackTrace(System.out);
			return false;
		}

		long lastTime=System.currentTimeMillis()-time;
		System.out.println("");
		System.out.println("Finished in "+this.getElapsedTimeHoursMinutesSecondsString(lastTime));
		return true;
	}

	/**
	 * Example: 3725000 ms is 3725 s, giving seconds 3725%60=5, minutes 125/60=2 and hours 1, so
	 * the result is "01:02:05". The format string is `%02d`.
	 */
	private String getElapsedTimeHoursMinutesSecondsString(long elapsedTime) {
		String format = String.format("%%0%dd", 2);
		elapsedTime = elapsedTime / 1000;
		String seconds = String.format(format, elapsedTime % 60);
		String minutes = String.format(format, (elapsedTime % 3600) / 60);
		String hours = String.format(format, elapsedTime / 3600);
		String time =  hours + ":" + minutes + ":" + seconds;
		return time;
	}

	/**
	 * Prints only in verbose mode and rewrites the same console line with `\r`.
	 */
	private void printProgress(long minValue,long maxValue,long cur,String additional)
	{
		if (!verbose)
			return;
		int percent=0;
		maxValue-=minValue;
		cur-=minValue;

		// Example: min 0, max 200, cur 50 gives 100/200*50 = 25%. When max equals min the divisor
		// is 0: cur 0 yields NaN, which casts to 0, and a positive cur yields Infinity, which
		// casts to `Integer.MAX_VALUE` and is then clamped to 100.
		percent=(int)(100/(double)maxValue*cur);
		char c=0;

		switch (progressAnim%4) {
		case 0:c='\\';
			break;
		case 1:c='|';
			break;
		case 2:c='/';
			break;
		case 3:c='-';
			break;
		}
		progressAnim++;

		StringBuilder bar=new StringBuilder(Thread.currentThread().getName()+": Current ["+c+"]:     [");

		if (percent>100)
			percent=100;

		// This is a 50-character bar at two percent per cell; at 25%, cells 0–11 are `=`, cell 12
		// is `>` and the rest are spaces.
		for (int i=0;i<50;i++) {
			if (i<(percent/2)) {
				bar.append("=");
			} else if (i==(percent/2)) {
				bar.append(">");
			} else {
				bar.append(" ");
			}
		}
		bar.append("]   "+percent+"%     "+additional + "                   ");
		System.out.print("\r" + bar.toString());
	}


	/**
	 * Creates the destination table if needed, then copies rows in key windows of 10000, each
	 * window in its own destination transaction. A table without a definition is only reported.
	 */
	private void migrateTable(String tableName,DBDriver dbSrc,ConnectionBean srcConn,DBDriver dbDst, ConnectionBean dstConn) throws Exception {
		TableInfoBean tib=(TableInfoBean)tableDefs.get(tableName.toLowerCase());
		long minValue,maxValue;

		if (tib!=null) {
			// Create table if not exists
			dbDst.beginTransaction(dstConn);
			// With `dropTableIfExists` the table is always created; otherwise it is created only
			// when it is missing. Indexes are created here unless they are deferred until after
			// import.
			if (dropTableIfExists || !dbDst.tableExists(tableName, dstConn)) {
				dbDst.createTable(tableName, dstConn);

				// Create indexes
				if (!(createIndexAfterImport)) {
					dbDst.createIndexes(tib, dstConn);
				}
			}
			dbDst.endTransaction(dstConn);

			// Special select for min and max value in table
			try {
				minValue=dbSrc.getMinValue(tib, srcConn);
				maxValue=dbSrc.getMaxValue(tib, srcConn);
			} catch (Exception e) {
				// -1 marks an unknown key range.
				minValue=-1;
				maxValue=-1;
			}

			long from=minValue;
			long step=10000;
			long to=maxValue;

			// Optimize select
			if (from!=-1) {
				to=minValue+step;
			}

			long allCount=0;
			// Example: min 0 and max 25000 select windows starting at 0, 10000 and 20000; then
			// `from` reaches 30000 > 25000 and the loop ends.
			while(true) {
				long curCount=0;
				// Select records
				dbSrc.beginSelect(from,to,tableName,srcConn);
				dbDst.beginTransaction(dstConn);
				while(dbSrc.hasNext()) {
					String additional="";
					allCount++;
					ArrayList values=dbSrc.readRecord(srcConn);
					dbDst.writeRecord(values,tableName,dstConn);
					// Progress
					if (dbSrc.supportSpecialProgress()) {
						printProgress(dbSrc.getProgressMin(), dbSrc.getProgressMax(), dbSrc.getProgressCurrent(), additional);
					} else {
						printProgress(minValue,maxValue,from+curCount,additional);
					}
					curCount++;
				}
				dbDst.endTransaction(dstConn);
				String additional="";
				// Moves the bar to the end of the finished window, even when the window had no
				// rows.
				printProgress(minValue,maxValue,from+step,additional);

				dbSrc.closeTable();

				from+=step;
				if (from>maxValue)
					break;
				to=from+step;
			}

			dbDst.closeTable();
			dbDst.beginTransaction(dstConn);

			// Create indexes
			if (createIndexAfterImport) {
				dbDst.createIndexes(tib, dstConn);
			}
			dbDst.endTransaction(dstConn);
		} else {
			println("Skipping table: "+tableName+", no table-definition found");
		}
	}

	/**
	 * Every file in the directory is parsed, but only names ending in `.def` (any case) are
	 * stored. The key is the lowercase text before the first dot, so `Orders.v2.def` becomes
	 * `orders`. A missing directory throws; one that cannot be listed yields no definitions.
	 */
	public void loadTableDefinitions(String definitionDir) throws Exception {
		tableDefs=new Hashtable();

		File defDir=new File(definitionDir);
		if (defDir.exists()) {
			File[] defFiles=defDir.listFiles();
			int len;
			if (defFiles!=null)
				len=defFiles.length;
			else
				len=0;
			for(int i=0;i<len;i++){
				TableInfoBean table=new TableInfoBean();
				table.parse(defFiles[i]);
				String name=defFiles[i].getName();
				if (name.toLowerCase().endsWith(".def")) {
					name=name.substring(0,name.indexOf(".")).toLowerCase();
					tableDefs.put(name,table);
				}
			}
		} else {
			throw new Exception("Definition directory: "+defDir.getAbsolutePath()+" does not exist");
		}
	}

	/**
	 * Matches driver names case-insensitively, with `mssql` as an alias of `sqlserver`; `arg` is
	 * used only by the dump driver, as its directory. An unknown name throws.
	 */
	public DBDriver getDbDriver(String dbName,String arg) throws Exception {
		DBDriver dbDriver=null;

		if (dbName.equalsIgnoreCase("mysql")) {
			dbDriver=new DBDriverMySql(tableDefs);
		} else if (dbName.equalsIgnoreCase("mysqlc")) {
			dbDriver=new DBDriverMySqlC(tableDefs);
		} else if (dbName.equalsIgnoreCase("postgresql")) {
			dbDriver=new DBDriverPostgreSql(tableDefs);
		} else if (dbName.equalsIgnoreCase("sqlserver") || dbName.equalsIgnoreCase("mssql")) {
			dbDriver=new DBDriverSqlServer(tableDefs);
		} else if (dbName.equalsIgnoreCase("sybase")) {
			dbDriver=new DBDriverSybase(tableDefs);
		} else if (dbName.equalsIgnoreCase("oracle")) {
			dbDriver=new DBDriverOracle(tableDefs);
		} else if (dbName.equalsIgnoreCase("dump")) {
			dbDriver=new DBDriverDump(tableDefs,arg);
		} else {
			throw new Exception("DB-Driver for "+dbName+" not found");
		}
		return dbDriver;
	}
	/**
	 * Returns the value of `--param`, or null if it was not given.
	 */
	private String p(String param) {
		return (String)argList.get("--"+param);
	}
	/**
	 * Builds `argList` and checks that a definition directory, one input and one output are
	 * present. Two dump directories are rejected, and so are matching source and destination user,
	 * schema, host and port. On failure it prints the usage text.
	 */
	public boolean checkUsage()
	{
		boolean hasIn=false;
		boolean hasOut=false;
		boolean ok=true;

		argList=new Hashtable();
		for (int i=0;i<args.length;i++)
		{
			// Splits at the first `=` only: `--table-filter=a=b` gives the value `a=b`, and a bare
			// `--verbose` gives "", which `parseBoolean` reads as false. A repeated key keeps its
			// last value.
			String[] paramList=args[i].split("=",2);
			String val=null;
			if (paramList.length>1)
				val=paramList[1];
			else
				val="";
			argList.put(paramList[0], val);
		}

		if (argList.containsKey("--mysql-latin1")) {
			this.utf8CharSet=false;
		}
		
		if (!argList.containsKey("--definition-dir")) {
			System.out.println("definition-dir not set");
			ok=false;
		} else {
			// An input is either a dump directory or the full set of six source connection keys.
			if (argList.containsKey("--src-directory") || 
					(argList.containsKey("--src-user") &&
					argList.containsKey("--src-password") &&
					argList.containsKey("--src-db") &&
					argList.containsKey("--src-schema") &&
					argList.containsKey("--src-port") && 
					argList.containsKey("--src-host"))) {
				hasIn=true;
			}
			if (argList.containsKey("--dst-directory") ||
					(argList.containsKey("--dst-user") &&
					argList.containsKey("--dst-password") &&
					argList.containsKey("--dst-db") &&
					argList.containsKey("--dst-host") &&
					argList.containsKey("--dst-port") && 
					argList.containsKey("--dst-schema"))) {
				hasOut=true;
			}
			
			if (!hasOut) {
				System.out.println("Error: no output defined (either database or dump file)!");
				ok=false;
			} else if (!hasIn) {
				System.out.println("Error: no input defined (either database or dump file)!");
				ok=false;
			} else if (argList.containsKey("--src-directory") && argList.containsKey("--dst-directory")) {
				System.out.println("Error: one side has to be a database (cannot migrate from file to file)!");
				ok=false;
			}
			
			if (ok) {
				// If any of the four keys is missing on either side, `isSame` is false and this
				// check passes.
				if (isSame("--src-user","--dst-user") && isSame("--src-schema","--dst-schema") && isSame("--src-host","--dst-host") && isSame("--src-port","--dst-port")) {
					System.out.println("Error: you are trying to import into the same database, this is not allowed");
					ok=false;
				}
			}
		}

		if (!ok) {
			System.out.println("Usage: MigrateDb --src-user=DB-User --src-password=DB-Password [--src-directory=Dump-Directory]/"+
					"[--src-db=DB-Name --src-host=DB-Host --src-port=DB-Port --src-schema=DB-Name --definition-dir=OUT-Path]/"+
					"[--dst-directory=Dump-Directory] "+
					"[--dst-user=DB-User --dst-password=DB-Password --dst-db=DB-Name --dst-host=DB-Host --dst-port=DB-Port --dst-schema=DB-Name] [--verbose=true] [--table-filter=regular-expression] [--begintable=table] [--create-index-after-import=false]");
			System.out.println("");
			System.out.println("DB-Names:");

			System.out.println("dump,mysql,mysqlc,postgresql,sqlserver,sybase,oracle");
		}
		return ok;
	}

	/**
	 * True only when both keys are present and their values are equal.
	 */
	private boolean isSame(String s1,String s2) {
		String v1=(String)argList.get(s1);
		String v2=(String)argList.get(s2);

		if (v1!=null && v2!=null) {
			if (v1.equals(v2)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Adds the thread name only when several workers may interleave their output.
	 */
	private void println(String str) {
		if (threads > 1) {
			System.out.println(Thread.currentThread().getName() + ": " + str);
		} else {
			System.out.println(str);
		}
	}
	
	/**
	 * Reads the host, port, user, password and schema arguments for the chosen side. Schema
	 * creation is requested only when `dst` and `createIfNotExistant` are both true.
	 */
	private ConnectionBean connect(DBDriver driver, boolean dst, boolean createIfNotExistant) throws Exception {
		ConnectionBean connection;
		if (dst) {
			connection = driver.getConnection(p("dst-host"), p("dst-port"), p("dst-user"),p("dst-password"), p("dst-schema"));
		} else {
			connection = driver.getConnection(p("src-host"), p("src-port"), p("src-user"),p("src-password"), p("src-schema"));
		}
		driver.connectToSchema(connection, dst && createIfNotExistant, utf8CharSet);
		return connection;
	}
	
	private void pair(DBDriver dbSrc, DBDriver dbDst, ConnectionBean srcConn, ConnectionBean dstConn) {
		//Set synonyms
		dbSrc.setOtherDriver(dbDst);
		dbSrc.setMyConnection(srcConn);
		dbDst.setOtherDriver(dbSrc);
		dbDst.setMyConnection(dstConn);
	}

	/**
	 * Exits with 0 on success and 1 on a usage error, a failed migration or an uncaught exception.
	 */
	public static void main(String[] args) {
		MigrateDb exDb=new MigrateDb(args);
		try {
			if (exDb.checkUsage()) {
				if (exDb.migrate()) {
					System.exit(0);
				} else {
					System.exit(1);
				}
			} else {
				System.exit(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
