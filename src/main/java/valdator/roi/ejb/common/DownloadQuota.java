package valdator.roi.ejb.common;

import valdator.roi.exception.QuotaReachedException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The download quota: the bytes of content each user reads per day, counted when a read is
 * reported (AccessCounterUtils.sendReadEvent). With a limit set in MetaDb
 * (MAIN_MODULE_MANAGEMENT/roi/control/DownloadQuota/MaxBytesPerDay, bytes; missing or 0: no limit)
 * a read beyond the limit is refused with a QuotaReachedException.
 */
public class DownloadQuota {

	public static final String MAX_BYTES_PER_DAY_KEY = "MAIN_MODULE_MANAGEMENT/roi/control/DownloadQuota/MaxBytesPerDay";

	private static DownloadQuota instance = null;

	private String day = null;
	private final Map<Long, Long> bytesByUser = new HashMap<Long, Long>();

	public static synchronized DownloadQuota getInstance(SessionController sessionController) {
		if (instance == null) {
			instance = new DownloadQuota();
		}
		return instance;
	}

	/** the bytes the user logged in read today */
	public synchronized long getDownloaded(Long userId) {
		checkDay();
		Long bytes = bytesByUser.get(userId);
		return (bytes == null) ? 0 : bytes.longValue();
	}

	private void checkDay() {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (!today.equals(day)) {
			day = today;
			bytesByUser.clear();
		}
	}

	/**
	 * Counts the content of the object for the user logged in.
	 */
	public void addObject(SessionController sessionController, ContentInterface contentInterface) throws Exception {
		Long userId = sessionController.getLoginUserId();
		long size = contentInterface.getContentSize();
		long max = 0;
		String maxValue = MetaDbSuperCache.getSimplePropertyValue(sessionController, MAX_BYTES_PER_DAY_KEY);
		if (maxValue != null && maxValue.trim().length() > 0) {
			max = Long.parseLong(maxValue.trim());
		}
		synchronized (this) {
			long downloaded = getDownloaded(userId);
			if (max > 0 && downloaded + size > max) {
				throw new QuotaReachedException("Download quota reached for user " + userId + ": " + downloaded + " of "
						+ max + " bytes today");
			}
			bytesByUser.put(userId, new Long(downloaded + size));
		}
	}
}
