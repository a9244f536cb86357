/*
 * Starts cron jobs by configuration name and reports their status. start requires admin access,
 * resolves the job class from the metadb, refuses a job already listed in RoiCronTask.runningJobs,
 * and runs it on a new thread. Each job's status lives in one CronStatusBean in the static
 * cronStatus map; start resets it, and the worker thread writes the end time and any error into
 * the same bean. status reads those beans back for one name or all.
 */
package valdator.api.cron.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.api.common.apidoc.ApiDoc;
import valdator.api.common.apidoc.ApiDocParam;
import valdator.api.common.apidoc.ApiDocParams;
import valdator.api.common.apidoc.Category;
import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.authentication.ApiAccessDeniedException;
import valdator.api.common.exceptions.usage.ApiConflictException;
import valdator.api.common.exceptions.usage.ApiNotFoundException;
import valdator.api.common.impl.BaseService;
import valdator.api.common.utils.DataTypes;
import valdator.api.cron.beans.request.CronStartRequest;
import valdator.api.cron.beans.request.CronStatusRequest;
import valdator.api.cron.beans.response.CronStartResponse;
import valdator.api.cron.beans.response.CronStatusBean;
import valdator.api.cron.beans.response.CronStatusResponse;
import valdator.api.cron.service.Cron;
import valdator.commons.string.StringConverterUtils;
import valdator.roi.cron.RoiCronTask;
import valdator.roi.ejb.common.SessionController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CronImpl extends BaseService implements Cron {
	/**
	 * Shared by all instances; access to the map is synchronized on the map itself, but bean
	 * fields are written outside that lock by start and the worker thread. Nothing here removes
	 * entries, so a name keeps its bean and run count.
	 */
	public static Map<String, CronStatusBean> cronStatus = new HashMap<String, CronStatusBean>();

	@Override
	@ApiDoc(nickname = "startCron", version = "1.0.0.", summary = "start a Cronjob", notes = "start a Cronjob", category = Category.CORE_CRON)
	@ApiDocParams(values = { @ApiDocParam(name = "cronConfigName", desc = "the cron config name") })
	public CronStartResponse start(CronStartRequest request, String cronConfigName)
			throws ApiException {
		SessionController sessionController = request.getSessionController();
		if (!sessionController.isAdminEnabled()) {
			throw new ApiAccessDeniedException(
					"You need admin access, to use this service");
		}
		MetaDb metaDb = null;
		try {
			metaDb = sessionController.getMetaDbInstance();
		} catch (Exception e) {
			throw ApiException.get(e);
		}
		String cronClass = null;
		try {
			// Key is built from the name, e.g. "nightly" gives
			// "MAIN_MODULE_MANAGEMENT/cronjob/control/nightly/Class"; any lookup failure leaves
			// cronClass null and is reported as not found.
			cronClass = metaDb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/cronjob/control/" + cronConfigName
					+ "/Class")[0];
		} catch (Exception e) {
		}
		if (cronClass == null) {
			throw new ApiNotFoundException("No configuration found in metadb for the configName: " + cronConfigName);
		}
		// Only reads the running set; this method never adds the name to it.
		synchronized (RoiCronTask.runningJobs) {
			if (RoiCronTask.runningJobs.contains(cronConfigName)) {
				throw new ApiConflictException("The cronjob is already running");
			}
		}
		// An existing bean is reused so the run counter keeps growing, e.g. a job run twice before
		// shows 3 after this start.
		CronStatusBean csb = new CronStatusBean();
		synchronized (cronStatus) {
			if (!cronStatus.containsKey(cronConfigName)) {
				cronStatus.put(cronConfigName, csb);
			} else {
				csb = cronStatus.get(cronConfigName);
			}
		}
		// Status fields are reset before the thread starts, so a status call right after start
		// already sees running true and no error.
		csb.setStartTime(DataTypes.dateTimeToString(new Date()));
		csb.setRunning(true);
		csb.setEndTime(null);
		csb.setRunCounter(csb.getRunCounter() + 1);
		csb.setError(false);
		csb.setErrorMessage(null);
		// The anonymous thread needs a final reference to the bean.
		final CronStatusBean csbIn = csb;
		final RoiCronTask rct = new RoiCronTask(cronConfigName, cronClass);
		// The response returns without waiting; the thread always sets end time and running false,
		// and on an exception also the error flag and message.
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					rct.runTask();
				} catch (Exception e) {
					csbIn.setError(true);
					csbIn.setErrorMessage(StringConverterUtils.toString(e));
				}
				csbIn.setEndTime(DataTypes.dateTimeToString(new Date()));
				csbIn.setRunning(false);
			}
		};
		t.start();
		return new CronStartResponse();
	}

	/**
	 * No setup is read from the metadb for this service.
	 */
	@Override
	public void init(SessionController sessionController, String metaDbPath) throws Exception {
	}

	@Override
	@ApiDoc(nickname = "statusCron", version = "1.0.0.", summary = "status of a cronjob", notes = "status of a cronjob", category = Category.CORE_CRON)
	@ApiDocParams(values = { @ApiDocParam(name = "cronConfigName", desc = "the cron config name") })
	public CronStatusResponse status(CronStatusRequest request, String cronConfigName)
			throws ApiException {
		CronStatusResponse status = new CronStatusResponse();
		List<CronStatusBean> l = new ArrayList<CronStatusBean>();
		// An unknown name yields a fresh empty bean instead of an error, so the list always has
		// one element.
		if (cronConfigName != null) {
			CronStatusBean csb = new CronStatusBean();
			synchronized (cronStatus) {
				if (cronStatus.containsKey(cronConfigName)) {
					csb = cronStatus.get(cronConfigName);
				}
			}
			l.add(csb);
		} else {
			synchronized (cronStatus) {
				// The list is copied under the lock, but it holds the shared beans, which may
				// still change afterwards.
				for (CronStatusBean csb : cronStatus.values()) {
					l.add(csb);
				}
			}
		}
		status.setStatus(l);
		return status;
	}

}
