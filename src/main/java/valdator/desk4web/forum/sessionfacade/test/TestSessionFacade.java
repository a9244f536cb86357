/*
 * Connects to the repository with the system credentials and runs one scenario against the forum
 * session facades. It removes a forum entry left by an earlier run and creates a forum file. It
 * then creates a forum entry in the root folder that carries two links and that file, updates the
 * entry with an empty file list, creates an answer under the entry and prints the entry's XML.
 * Each step uses a fresh facade that is configured through setters and finished by one create or
 * update call, so no setting carries over from one step to the next; only the session controller
 * is shared.
 */
package valdator.desk4web.forum.sessionfacade.test;

import valdator.commons.string.StringUtils;
import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.desk4web.forum.ejb.client.beans.D4wForumFileClientBean;
import valdator.desk4web.forum.sessionfacade.beans.D4wForumFileSessionFacade;
import valdator.desk4web.forum.sessionfacade.beans.D4wForumSessionFacade;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.SessionController;

import java.util.Date;

public class TestSessionFacade
{

	private SessionController sessionController = null;
	private StringUtils su = null;

	public TestSessionFacade(SessionController sessionController)
	{
		this.sessionController = sessionController;
		this.su = new StringUtils();
	}

	private void testCreateD4wForum() throws Exception
	{

		// delete old objects

		D4wForumClientBean oldTest = (D4wForumClientBean) sessionController.findGlobalObjectByPath("/TestD4wForumSessionFacade");
		// The lookup gives null when no earlier run left the entry, and then nothing is deleted;
		// otherwise the delete definition names the root folder as the parent to remove it from.
		if (oldTest != null)
		{
			SuperObjectClientBeanDefinition oldDef = oldTest.getNewDefinition(sessionController);
			oldDef.setSystemOption("parentFolderOfDeleteObject", sessionController.getRootFolder());
			oldTest.delete(oldDef);
		}

		D4wForumFileSessionFacade filesf = new D4wForumFileSessionFacade(sessionController);
		filesf.setWithTransaction(true);
		filesf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, "Name1");
		filesf.setAccessControlList(sessionController.getAclByName("Public"));
		filesf.setContentStream(this.su.stringToStream("Hier steht ein Text"));
		// The file is created before the forum entry because the entry below refers to it by its
		// id and name.
		D4wForumFileClientBean f1 = (D4wForumFileClientBean) filesf.create();

		D4wForumSessionFacade nosf = new D4wForumSessionFacade(sessionController);
		nosf.setWithTransaction(true);
		nosf.setNameWithId(true);
		// The name carries the $$ID$$ token together with setNameWithId(true), the same pairing
		// the answer uses below without the .txt suffix.
		nosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wForumClientBean.CLASS_NAME + "_$$ID$$.txt");
		nosf.setAttribute("SUBJECT", "Überschrift des Forum-Eintrages");
		nosf.setContentStream(this.su.stringToStream("Hier ist der content meines ersten Forum-Objectes"));
		nosf.setDestinationFolder(new Long(sessionController.getRootFolder().getId().longValue()));
		// Each link is one string of four "||"-separated fields: -1, "create", a URL and a label;
		// the second array passed is empty.
		nosf.setLinks(new String[]
		{ "-1||create||http://www.vendor.example||Vendor Homepage", "-1||create||http://www.vendor-de.example||Vendor Homepage" }, new String[0]);
		// The file reference is built as id||name from the file created above, e.g. "42||Name1"
		// for a file whose id is 42.
		nosf.setFiles(new String[]
		{ f1.getId() + "||" + f1.getName() }, new String[0]);
		D4wForumClientBean nocb = (D4wForumClientBean) nosf.create();

		// update Object
		nosf = new D4wForumSessionFacade(sessionController);
		nosf.setWithTransaction(true);
		nosf.setGlobalObject(nocb);
		nosf.setFiles(new String[0], new String[0]);
		nocb = (D4wForumClientBean) nosf.update();

		// Create answer

		nosf = new D4wForumSessionFacade(sessionController);
		nosf.setWithTransaction(true);
		nosf.setNameWithId(true);
		nosf.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE, D4wForumClientBean.CLASS_NAME + "_$$ID$$");
		nosf.setAttribute("SUBJECT", "Überschrift des Forum-Eintrages");
		nosf.setContentStream(this.su.stringToStream("Hier ist der content meines ersten Forum-Objectes"));
		// The answer is placed with setDestinationForum and the parent entry's id, so no
		// destination folder is set for it.
		nosf.setDestinationForum(nocb.getId());
		nosf.setLinks(new String[]
		{ "-1||create||http://www.vendor.example||Vendor Homepage", "-1||create||http://www.vendor-de.example||Vendor Homepage" }, new String[0]);
		D4wForumClientBean answer = (D4wForumClientBean) nosf.create();

		// Print Object

		System.err.println(nocb.getParseableXml(false));
	}

	public static void main(String[] args)
	{
		System.err.println("Starte Programm");
		try
		{

			long startTime = (new Date()).getTime();

			RoiProperties rp = new RoiProperties();

			CredentialObject credential = new CredentialObject();
			credential.setUserName(rp.getRoiSystemUser());
			credential.setPassWord(rp.getRoiSystemPassword());
			credential.setModulInfo("TestSessionFacade");

			// Any failure while connecting or running the scenario is caught below and reported on
			// both the error and the standard output.
			SessionController sessionController = SessionController.connect(credential);
			TestSessionFacade testSessionFacade = new TestSessionFacade(sessionController);
			testSessionFacade.testCreateD4wForum();

			System.err.println("Thats it!");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.out.println("Exception: " + e.getMessage());
		}
	}

}
