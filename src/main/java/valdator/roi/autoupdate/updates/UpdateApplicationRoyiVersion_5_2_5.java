/*
 * Creates a content quota object, with -1 consumed and -1 allocated storage, for each directory
 * user that lacks one. User ids from 0 up to the current sequence id are walked in half-open
 * batches of 50000. Each batch is processed in one RoiTransactionHandler transaction on a separate
 * thread, and the loop joins that thread before moving on. The first failure in a batch is
 * rethrown and stops the run.
 */
package valdator.roi.autoupdate.updates;

import valdator.commons.logging.ValdatorCoreStartDescLogger;
import valdator.commons.utils.Holder;
import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBean;
import valdator.roi.ejb.client.beans.ContentQuotaObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.PrimaryUserProfileObjectClientBean;
import valdator.roi.ejb.common.ConnectionUtils;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;

public class UpdateApplicationRoyiVersion_5_2_5 implements UpdateApplicationModuleInterface {
	
	@Override
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception {
		
		long startId = 0;
		
		// The current sequence id is the highest id the batches cover.
		long newId = sessionController.getSequenceId();
		
		long maxId = newId;
		startId = 0;
		
		long endId = calcEndId(startId, maxId);
		
		ValdatorCoreStartDescLogger startLog = new ValdatorCoreStartDescLogger();
		
		DecimalFormat df = new DecimalFormat(",##0.00");
		
		ConnectionUtils cu = new ConnectionUtils();
		
		try (Connection conn = cu.getConnection()) {
			while (endId != -1) {
				// The holders let the anonymous thread pass its count and its exception back,
				// because the locals it captures must be effectively final.
				final Holder<Long> amountHolder = new Holder<Long>();
				final Holder<Exception> exceptionHolder = new Holder<Exception>();
				
				amountHolder.value = 0L;
				//users in the current id range:
				try (final PreparedStatement pStmt = conn.prepareStatement("select a.id from globalobject a, directoryuserobject b where a.id=b.id and a.id >= ? and a.id < ?");) {
					pStmt.setLong(1, startId);
					pStmt.setLong(2, endId);
					
					try (ResultSet resultSet =  pStmt.executeQuery();) {
						final SessionController sc = sessionController;
						
						Thread t = new Thread() {
							@Override
						    public void run() {
								try {
									// Each batch gets its own transaction; an exception skips
									// rth.end(), but try-with-resources still closes the handler.
									try (RoiTransactionHandler rth = new RoiTransactionHandler(0);) {
										rth.begin();
										
								    	while (resultSet.next()) {
								    		long id = resultSet.getLong(1);
								    		
								        	DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) sc.getGlobalObjectById(id);
								        	
								        	PrimaryUserProfileObjectClientBean pup = user.getPrimrayUserProfile();
								        	
								        	ContentQuotaObjectClientBean quota = null;
								        	
								        	// A failing lookup is treated the same as having no
								        	// quota, so a new quota is created.
								        	try {
								        		quota = pup.getContentQuotaObject();
								        	} catch(Exception e) {
								        		//no quota, so create a new one
								        	}
								        	
								        	if (quota == null) {
								        		ContentQuotaObjectClientBeanDefinition def = new ContentQuotaObjectClientBeanDefinition(sc);
								        		
								        		def.setName("UserQuotaObject");
								        		def.setUniqueName("UserQuotaObject");
								        		
								        		def.setOwner(user);
								        		
								        		def.setAssociatedGlobalObject(user);
								        		
								        		def.setConsumedStorage(-1L);
								        		def.setAllocatedStorage(-1L);
								        		
								        		quota = (ContentQuotaObjectClientBean) sc.createGlobalObject(def);
								        		
								        		pup.setContentQuotaObject(quota);
								        		
								        		amountHolder.value = amountHolder.value + 1L;
								        	}		
								    	}
								    	
								    	rth.end();
									}
								} catch(Exception e) {
									exceptionHolder.value = e;
								}
						    }
						};
						
						t.start();
						// join blocks until the batch is finished, so the result set and
						// connection stay open while the thread reads from them.
						t.join();
						
						if (exceptionHolder.value != null) {
							throw exceptionHolder.value;
						}
					}
				}
				
				// Progress is endId as a share of maxId; for example, end 50000 with max 120000
				// logs 41.67%.
				double percent = ((double)endId / (double)maxId) * (double)100;
				
				System.out.println("Creating ContentQuotaObjects for users: (" + startId + " - " + endId + ", max=" + maxId + "), amount updated=" + amountHolder.value);
				startLog.writeDescToFile("Creating ContentQuotaObjects for users", "" + df.format(percent) + "% (" + startId + " - " + endId + " / " + maxId + "), amount updated=" + amountHolder.value);
		       	startId = endId;
		       	endId = calcEndId(startId, maxId);
			}
		}
	}

	/**
	 * Splits [0, maxId] into steps of 50000. With maxId 120000 it returns 50000, then 100000, then
	 * 120001 so that maxId itself is included, then -1 once startId passes maxId. A maxId of 0
	 * returns -1 at once, so no batch runs.
	 */
	long calcEndId(long startId, long maxId) {
		long newEndId = maxId+1;
		
		if (startId >= maxId) {
			newEndId = -1;
		} else if ((startId + 50000) > maxId) {
			newEndId = maxId+1;
		} else {
			newEndId = startId + 50000;
		}
		
		return newEndId;
	}
}
