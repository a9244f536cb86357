package valdator.roi.exception;

/**
 * The storage quota of the owner would be exceeded.
 */
public class QuotaReachedException extends RoiException {

	private static final long serialVersionUID = 1L;

	public QuotaReachedException(String errorMsg) {
		super(errorMsg, "valdator.roi.remote.exception.QuotaReached", 601, null);
	}
}
