package valdator.api.cron.beans.response;

public class CronStatusBean {
	private String startTime;

	private String endTime;

	private boolean running;

	private int runCounter;

	private boolean error;

	private String errorMessage;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public boolean getRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public int getRunCounter() {
		return runCounter;
	}

	public void setRunCounter(int runCounter) {
		this.runCounter = runCounter;
	}

	public boolean getError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
