package valdator.roiwebui.postlogintasks;

import valdator.roi.ejb.common.SessionController;

import javax.servlet.http.HttpServletRequest;

/**
 * A task the login runs for the user after he logged in (PostLoginTasksController), e.g. making
 * folders of his home folder.
 */
public interface PostLoginTask {
	public void runTask(SessionController sessionController, HttpServletRequest request) throws Exception;
}
