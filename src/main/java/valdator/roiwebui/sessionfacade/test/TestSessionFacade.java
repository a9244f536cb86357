/*
 * Standalone program that connects through `SessionController` with fixed credentials and builds a
 * two-level portal menu. It creates a main menu entry in a folder found by repository path, then
 * creates a child entry whose destination is that new main entry. The order matters because the
 * child needs the main entry's id. Any exception is printed and the program ends normally.
 */
package valdator.roiwebui.sessionfacade.test;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryClientBean;
import valdator.roiwebui.ejb.client.beans.PortalMenuEntryMainClientBean;
import valdator.roiwebui.sessionfacade.beans.PortalMenuEntryMainSessionFacade;
import valdator.roiwebui.sessionfacade.beans.PortalMenuEntrySessionFacade;

import java.util.Date;

public class TestSessionFacade {
	/**
	 * Connection shared by every facade this test creates.
	 */
	private SessionController sessionController = null;
	private StringUtils su = null;

	public TestSessionFacade(SessionController sessionController) {
		this.sessionController = sessionController;
		su = new StringUtils();
	}

	/**
	 * Both facades get `setNameWithId(true)` and names containing `$$ID$$`, and both create within
	 * a transaction.
	 */
	private void testPortalMenuEntry() throws Exception {
		PortalMenuEntryMainSessionFacade pmemsf = new PortalMenuEntryMainSessionFacade(sessionController);
		pmemsf.setNameWithId(true);
		pmemsf.setWithTransaction(true);
		String name = "PortalMenuEntryMain $$ID$$";
		pmemsf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
		pmemsf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, name);
		pmemsf.setAttribute("SORTORDER", new Long("2000"));
		pmemsf.setAttribute("TEXTKEY", "MY.TEXT.KEY.MAIN");
		// The cast throws `ClassCastException` if the path does not resolve to a folder object. A
		// null result fails on `getId()`.
		FolderObjectClientBean focb = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/webui/Portal/Menu/DefaultMandator");
		pmemsf.setDestinationFolder(focb.getId());
		// `create()` must run before the child facade is configured, because the child uses
		// `pmemcb.getId()` as its destination.
		PortalMenuEntryMainClientBean pmemcb = (PortalMenuEntryMainClientBean) pmemsf.create();
		PortalMenuEntrySessionFacade pmesf = new PortalMenuEntrySessionFacade(sessionController);
		pmesf.setNameWithId(true);
		pmesf.setWithTransaction(true);
		name = "PortalMenuEntry $$ID$$";
		pmesf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, name);
		pmesf.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE, name);
		pmesf.setAttribute("SORTORDER", new Long("1000"));
		pmesf.setAttribute("TEXTKEY", "MY.TEXT.KEY");
		pmesf.setAttribute("ACTIONCOMMAND", "MY_ACTIONCOMMAND");
		// The child entry is placed inside the main entry created above, not inside the portal
		// folder.
		pmesf.setDestinationFolder(pmemcb.getId());
		PortalMenuEntryClientBean pmecb = (PortalMenuEntryClientBean) pmesf.create();
		System.err.println("PortalMenuEntry : " + pmecb.getId());
	}

	public static void main(String[] args) {
		System.err.println("Starte Programm");
		try {
			long time = new Date().getTime();
			CredentialObject credential = new CredentialObject();
			credential.setUserName("roi");
			credential.setPassWord("roi");
			credential.setModulInfo("TestSessionFacade");
			// Every later step depends on this connection; a failure jumps straight to the catch
			// block.
			SessionController sessionController = SessionController.connect(credential);
			TestSessionFacade testSessionFacade = new TestSessionFacade(
					sessionController);
			testSessionFacade.testPortalMenuEntry();
			System.err.println("Thats it!");
		} catch (Exception e) {
			// The stack trace goes to standard error and the message to standard output.
			e.printStackTrace();
			System.out.println("Exception: " + e.getMessage());
		}
	}
}
