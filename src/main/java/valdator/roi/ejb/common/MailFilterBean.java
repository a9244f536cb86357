package valdator.roi.ejb.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;

/**
 * An action of a mail filter that matched, kept until the mail is stored: move to destFolder
 * (giving the mail to newOwner, with a link in linkBackFolder when linkBack), start the workflow
 * wfName, or run the script js.
 */
public class MailFilterBean {

   public FolderObjectClientBean destFolder;

   public boolean linkBack;

   public FolderObjectClientBean linkBackFolder;

   public DirectoryUserObjectClientBean newOwner;

   public String wfName;

   public String wfDescription;

   public String js;
}
