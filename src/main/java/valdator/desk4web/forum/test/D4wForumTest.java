/*
 * Test driver built on TestLowLevel that checks what happens when a forum leaves an ACL.
 * testLeaveAcl does all its work inside one transaction. It deletes a forum left by an earlier
 * run, snapshots the table counts and imports an XML file that creates the forum. It then calls
 * leaveAcl with the "Public" ACL and passes the forum and each of its files, links, medias and
 * answers to checkAcl. Finally it deletes the forum and hands both count snapshots to
 * getCounterDiff. The transaction is committed only when every step returns normally; otherwise
 * the finally block aborts it. main logs in and passes a fixed base directory as the single
 * argument.
 */
package valdator.desk4web.forum.test;

import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean;
import valdator.desk4web.forum.ejb.client.beans.D4wForumClientBeanDefinition;
import valdator.desk4web.forum.ejb.client.beans.D4wForumFileClientBean;
import valdator.desk4web.forum.ejb.client.beans.D4wForumLinkClientBean;
import valdator.desk4web.forum.ejb.client.beans.D4wForumMediaClientBean;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;
import valdator.roi.test.TestLowLevel;

import java.util.Date;
import java.util.Hashtable;

public class D4wForumTest extends TestLowLevel
{

    /**
     * @param sessionController
     */
    public D4wForumTest(SessionController sessionController)
    {
        super(sessionController);
    }

    public void test(String[] ar) throws Exception
    {
        // ar[0] is the base directory that is prepended to the mapped XML path, so an empty ar
        // throws ArrayIndexOutOfBoundsException.
        testLeaveAcl(ar[0], mapPathToOS("/forumtest/xml/Test-D4wForum-leaveAcl.xml"));
    }

    private void testLeaveAcl(String offset, String path) throws Exception
    {
        RoiTransactionHandler rth = null;

        // forumPath serves both to remove a leftover and to find the forum after the import, so it
        // must match the path the imported XML creates; otherwise forum is null and leaveAcl
        // throws a NullPointerException.
        String offsetPath = "/Home/roi/MyFiles";
        String forumPath = offsetPath + "/" + "D4wForumTest - Object";

        try
        {
            rth = new RoiTransactionHandler();
            // The cleanup, the import, the checks and the final delete all run in this one
            // transaction, and on failure the finally block aborts them together.
            rth.begin();

            FolderObjectClientBean offsetFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(offsetPath);

            D4wForumClientBean fdel = (D4wForumClientBean) sessionController.findGlobalObjectByPath(forumPath);
            if (fdel != null)
            {
                D4wForumClientBeanDefinition defdel = (D4wForumClientBeanDefinition) fdel.getNewDefinition(sessionController);
                defdel.setSystemOption("parentFolderOfDeleteObject", offsetFolder);
                fdel.delete(defdel);
            }

            // The first snapshot is taken after any leftover is removed and before the import, so
            // it can be set against the counts taken after the forum is deleted again.
            Hashtable startHash = sessionController.getAllTableCount();

            importXMLToRoi(offset + path);

            D4wForumClientBean forum = (D4wForumClientBean) sessionController.findGlobalObjectByPath(forumPath);
            // leave the ACL "Public" on the forum and check it and all its sub objects
            AccessControlListObjectClientBean acl = sessionController.getAclByName("Public");

            System.err.println("Leave ACL : " + acl.getName());
            forum.leaveAcl(acl, null);
            checkAcl(forum, acl);
            D4wForumFileClientBean[] files = forum.getFiles();
            // Each sub-object array is null-checked, so a forum without that kind of sub object
            // skips the loop instead of failing.
            if (files != null)
            {
                int len = files.length;
                for (int i = 0; i < len; i++)
                {
                    checkAcl(files[i], acl);
                }
            }
            D4wForumLinkClientBean[] links = forum.getLinks();
            if (links != null)
            {
                int len = links.length;
                for (int i = 0; i < len; i++)
                {
                    checkAcl(links[i], acl);
                }
            }
            D4wForumMediaClientBean[] medias = forum.getMedias();
            if (medias != null)
            {
                int len = medias.length;
                for (int i = 0; i < len; i++)
                {
                    checkAcl(medias[i], acl);
                }
            }
            D4wForumClientBean[] answer = forum.getAnswers();
            if (answer != null)
            {
                int len = answer.length;
                for (int i = 0; i < len; i++)
                {
                    checkAcl(answer[i], acl);
                }
            }

            // The forum is deleted with the offset folder as parent before the second count
            // snapshot, so both snapshots bracket the whole import-and-delete cycle.
            SuperObjectClientBeanDefinition def = forum.getNewDefinition(sessionController);
            def.setSystemOption("parentFolderOfDeleteObject", offsetFolder);
            forum.delete(def);

            Hashtable hash = sessionController.getAllTableCount();

            getCounterDiff(startHash, hash, "delete Forum - leaveAcl O.K.", "delete Forum - leaveAcl ");

            rth.end(); // if everything O.K., the transaction is closed via COMMIT
            // Clearing rth after the commit stops the finally block from aborting a transaction
            // that is already committed.
            rth = null;
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {

            try
            {
                // Exceptions from abort are swallowed so that the exception rethrown from the try
                // block is the one the caller sees.
                if (rth != null)
                {
                    rth.abort();
                    rth = null;
                }
            }
            catch (Exception e)
            {
            }
        }
    }

    public static void main(String[] args)
    {

        try
        {
            long startTime = (new Date()).getTime();

            RoiProperties rp = new RoiProperties();

            SessionController sessionController = TestLowLevel.login(rp.getRoiSystemUser(), rp.getRoiSystemPassword());

            D4wForumTest d4wForumTest = new D4wForumTest(sessionController);

            // The base directory is a fixed Windows path; mapPathToOS is applied only to the
            // relative XML path joined to it.
            String[] ar = new String[]
            { "c:\\projekte\\cvs\\agorum\\desk4web\\forum" };
            d4wForumTest.test(ar);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.err.println("Finished");
    }

}
