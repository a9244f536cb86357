package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/**
 * Form of the event assistance manager: whether new events alert the user (with sound).
 */
public class EventAssistanceManagerActionForm extends ActionForm {
	private boolean shouldAlert;
	private boolean shouldAlertWithSound;

	public boolean getShouldAlert() {
		return shouldAlert;
	}

	public void setShouldAlert(boolean shouldAlert) {
		this.shouldAlert = shouldAlert;
	}

	public boolean getShouldAlertWithSound() {
		return shouldAlertWithSound;
	}

	public void setShouldAlertWithSound(boolean shouldAlertWithSound) {
		this.shouldAlertWithSound = shouldAlertWithSound;
	}
}
