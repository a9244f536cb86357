/*
 * Builds or refreshes an address book so that it holds one person entry per directory user, taken
 * either from one group or from the whole directory. The path-based create resolves the folder and
 * hands it to the folder-based create, which finds or makes the book and then walks each user. For
 * each user it mirrors the user's folder path as subfolders inside the book and refreshes any
 * person already linked to the user. It calls createPerson when none of that person's containers
 * sits inside this book. updatePerson and updateContainer copy names and the default mail address
 * onto existing entries, while createPerson builds container, person and email in one facade
 * create.
 */
package valdator.desk4web.address.common;

import valdator.desk4web.address.ejb.client.beans.D4wAddressBookClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressContainerClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressEmailClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressPersonClientBean;
import valdator.desk4web.address.ejb.client.beans.D4wAddressUserRelationClientBean;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressBookSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressContainerSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressEmailSessionFacade;
import valdator.desk4web.address.sessionfacade.beans.D4wAddressPersonSessionFacade;
import valdator.roi.ejb.client.beans.DirectoryGroupObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.EmailUserProfileObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.SessionController;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CreateOrUpdateAddressBookFromUsers
{

    private SessionController sessionController = null;


    /**
     * Resolves destinationFolderPath through the session and passes the folder on to the
     * folder-based create; the cast assumes the path names a folder.
     */
    public D4wAddressBookClientBean create(SessionController sessionController,
                                           String bookName,
                                           String destinationFolderPath,
                                           DirectoryGroupObjectClientBean group) throws Exception
    {
        FolderObjectClientBean destinationFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(destinationFolderPath);
        return create(sessionController,
                      bookName,
                      destinationFolder,
                      group);
    }


    /**
     * Returns the book named bookName in destinationFolder, creating it when getItems finds
     * nothing, then syncs person entries for the members of group, or for every directory user
     * when group is null. An existing item is taken as the book only when the first match is an
     * address book.
     */
    public D4wAddressBookClientBean create(SessionController sessionController,
                                           String bookName,
                                           FolderObjectClientBean destinationFolder,
                                           DirectoryGroupObjectClientBean group) throws Exception
    {
        D4wAddressBookClientBean book = null;
        GlobalObjectClientBean[] items = destinationFolder.getItems(bookName);
        if (items != null)
        {
            // the book already exist
            if (items[0] instanceof D4wAddressBookClientBean)
            {
                book = (D4wAddressBookClientBean) items[0];
            }
        }
        else
        {
            D4wAddressBookSessionFacade bookFacade = new D4wAddressBookSessionFacade(sessionController);
            // The book keeps bookName exactly, with no id appended, and is created inside a
            // transaction with the fixed description "Systemusers".
            bookFacade.setNameWithId(false);
            bookFacade.setWithTransaction(true);
            bookFacade.setDestinationFolder(destinationFolder);
            bookFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                                    bookName);
            bookFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                                    "Systemusers");
            book = ((D4wAddressBookClientBean) bookFacade.create());
        }
        Object[] users = null;
        DirectoryObjectClientBean[] allUserMembers = null;
        if (group != null)
        {
            // get all membereusers
            users = group.getAllUserMembers();
        }
        else
        {
            // all user
            users = sessionController.getAllDirectoryUsers();
        }

        // When no users come back, nothing is synced and the found or new book is returned as is.
        if (users != null)
        {
            // foreach user
            int len = users.length;
            // get systemusers folder
            FolderObjectClientBean userFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/roi/Administration/User");
            Long userFolderId = userFolder.getId();
            RoiFileSystem rfs = new RoiFileSystem(sessionController);
            for (int i = 0; i < len; i++)
            {
                // Every element of users is cast to a directory user, whether it came from the
                // group or from the whole directory.
                DirectoryUserObjectClientBean user = (DirectoryUserObjectClientBean) users[i];
                String path =
user.getAnyFolderPath(userFolderId);
                // Keeps only the folder part between the leading slash and the last slash. For
                // "/Sales/Berlin/jdoe" lastIndexOf gives 13 and the result is "Sales/Berlin". For
                // "/jdoe" lastIndexOf is 0, Math.max lifts it to 1, and substring(1, 1) is empty.
                path = path.substring(1, Math.max(1, path.lastIndexOf("/")));
                // Defaults to the book root; only a non-empty folder part makes createFullpath
                // build a subfolder chain under the book for the new person.
                FolderObjectClientBean destinationPersonPath = book;
                if (path != null && path.length() > 0)
                {
                    destinationPersonPath = rfs.createFullpath(path,
                                                               book,
                                                               null);
                }

                // Debug trace to standard error of the mirrored folder and the user name.
                System.err.println("Name : " + path + "/" + user.getName());

                boolean createPerson = false;
                // 1. test if user allready has a person
                GlobalObjectClientBean[] allPersons = user.getLeftwardRelationObjects(D4wAddressUserRelationClientBean.CLASS_NAME);

                // A null relation array means the user has no linked person, so the else branch
                // creates one. A non-null array, even an empty one, starts with createPerson true,
                // and only a container found in this book clears it.
                if (allPersons != null)
                {
                    int lenP = allPersons.length;
                    createPerson = true;
                    for (int iP = 0; iP < lenP; iP++)
                    {
                        //test if the person is in the current container
                        if (allPersons[iP] instanceof D4wAddressPersonClientBean)
                        {
                            D4wAddressPersonClientBean myPerson = (D4wAddressPersonClientBean) allPersons[iP];

                            // Every linked person is refreshed, whether or not it belongs to this
                            // book.
                            updatePerson(sessionController,
                                         myPerson,
                                         user);


                            // All containers von person
                            D4wAddressContainerClientBean[] containers = myPerson.getMyContainers();
                            if (containers != null)
                            {
                                int lenC = containers.length;
                                for (int iC = 0; iC < lenC; iC++)
                                {
                                    D4wAddressContainerClientBean container = containers[iC];
                                    // Containers are updated before the book check, so the user's
                                    // default mail address is copied to every container of the
                                    // linked person, in any book.
                                    updateContainer(sessionController,
                                                    container,
                                                    user);
                                    // getAllFolderPathObjects yields a Vector of folder objects
                                    // per path. Any address book in any path whose id equals this
                                    // book's id means the user already has a person here, so no
                                    // second one is made. Ids are compared as long values, not as
                                    // Long references.
                                    Hashtable allFolders = container.getAllFolderPathObjects();
                                    Enumeration folderEnum = allFolders.elements();
                                    while (folderEnum.hasMoreElements())
                                    {
                                        Vector allFolderObjects = (Vector) folderEnum.nextElement();
                                        if (allFolderObjects != null)
                                        {
                                            int lenFO = allFolderObjects.size();
                                            for (int iFO = lenFO - 1; iFO >= 0; iFO--)
                                            {
                                                GlobalObjectClientBean parentFolder = (GlobalObjectClientBean) allFolderObjects.elementAt(iFO);
                                                if (parentFolder instanceof D4wAddressBookClientBean)
                                                {
                                                    if (parentFolder.getId().longValue() == book.getId().longValue())
                                                    {
                                                        createPerson = false;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // 2. create a new person/container/email
                    createPerson = true;
                }

                // Also reached for users whose linked persons all live in other books, so one user
                // can end up with a person in several books.
                if (createPerson)
                {
                    createPerson(sessionController,
                                 user,
                                 destinationPersonPath);
                }
            }
        }

        return book;
    }


    /**
     * Writes the user's default mail address onto the first "mail" email the container returns.
     * Nothing changes when the user has no default email profile or the container returns no such
     * email.
     */
    private void updateContainer(SessionController sessionController,
                                 D4wAddressContainerClientBean container,
                                 DirectoryUserObjectClientBean user) throws Exception
    {
        // get email from user
        EmailUserProfileObjectClientBean email = user.getDefaultEmailUserProfile(sessionController);

        D4wAddressEmailClientBean[] emails = container.getMyD4wAddressEmail("mail",
                                                                             true);
        if (emails != null && emails[0] != null && email != null)
        {
            emails[0].setMailAddress(email.getEmailAddress());
        }
    }


    /**
     * Overwrites the person's given and family name with those from the user's info profile; a
     * null user leaves the person untouched.
     */
    private void updatePerson(SessionController sessionController,
                              D4wAddressPersonClientBean person,
                              DirectoryUserObjectClientBean user) throws Exception
    {
        if (user != null)
        {
            InfoUserProfileObjectClientBean profile = user.getInfoUserProfile();
            String givenName = profile.getGivenName();
            String familyName = profile.getFamilyName();
            EmailUserProfileObjectClientBean email = user.getDefaultEmailUserProfile(sessionController);

            person.setGivenName(givenName);
            person.setFamilyName(familyName);
        }
    }


    /**
     * Creates a container in destinationPersonPath holding a new person and one default "mail"
     * email, then links the person to the user. A user without a default email profile gets
     * nothing created, so such a user reaches this method again on every run.
     */
    private void createPerson(SessionController sessionController,
                              DirectoryUserObjectClientBean user,
                              FolderObjectClientBean destinationPersonPath) throws Exception
    {
        InfoUserProfileObjectClientBean profile = user.getInfoUserProfile();
        String givenName = profile.getGivenName();
        String familyName = profile.getFamilyName();
        EmailUserProfileObjectClientBean email = user.getDefaultEmailUserProfile(sessionController);
        if (email != null)
        {
            // Create a new person
            D4wAddressEmailSessionFacade emailFacade = new D4wAddressEmailSessionFacade(sessionController);
            // Unlike the book, these objects get a name template built from their class name, with
            // nameWithId set to true.
            emailFacade.setNameWithId(true);
            emailFacade.setWithTransaction(true);
            emailFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                                     D4wAddressEmailClientBean.CLASS_NAME + "_$$ID$$");
            emailFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                                     "Beschreibung der Email");
            emailFacade.setAttribute("TYPE",
                                     "mail");
            emailFacade.setAttribute("DEFAULTMAILADDRESS",
                                     new Boolean(true));
            emailFacade.setAttribute("MAILADDRESS",
                                     email.getEmailAddress());

            // The person and email facades are not created on their own; they are attached to the
            // container facade below and created with it.
            D4wAddressPersonSessionFacade personFacade = new D4wAddressPersonSessionFacade(sessionController);
            personFacade.setNameWithId(true);
            personFacade.setWithTransaction(true);
            personFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                                      D4wAddressPersonClientBean.CLASS_NAME + "_$$ID$$");
            personFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                                      "");
            personFacade.setAttribute("GIVENNAME",
                                      givenName);
            personFacade.setAttribute("FAMILYNAME",
                                      familyName);
            personFacade.setAttribute("MAIDENNAME",
                                      "");
            personFacade.setAttribute("TITLE",
                                      "");

            D4wAddressContainerSessionFacade containerFacade = new D4wAddressContainerSessionFacade(sessionController);
            containerFacade.setNameWithId(true);
            containerFacade.setWithTransaction(true);
            containerFacade.setDestinationFolder(destinationPersonPath);
            containerFacade.setAttribute(GlobalObjectClientBean.NAME_ATTRIBUTE,
                                         D4wAddressContainerClientBean.CLASS_NAME + "_$$ID$$");
            containerFacade.setAttribute(GlobalObjectClientBean.DESCRIPTION_ATTRIBUTE,
                                         "Container des Systemusers " + user.getName());
            // One create call on the container facade produces the container together with its
            // email and person, so the person is read back from the returned container.
            containerFacade.addD4wAddressEmailSessionFacade(emailFacade);
            containerFacade.setD4wAddressPersonSessionFacade(personFacade);

            D4wAddressContainerClientBean personContainer = ((D4wAddressContainerClientBean) containerFacade.create());
            D4wAddressPersonClientBean person = personContainer.getD4wAddressPerson();
            // relation user - person
            person.setDirectoryUser(user);
        }
    }
}
