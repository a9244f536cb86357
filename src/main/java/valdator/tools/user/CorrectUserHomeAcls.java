/*
 * Walks every directory user's /home/<name>/MyFiles folder and, when the first item there has the
 * ACL named Private or an explicit owner was given, calls leaveOwner on that folder for the user
 * inside its own transaction. main connects, stores an optional third argument via
 * setExplicitOwner, then runs correctAcls, which reads that field for its filter and per-user
 * test.
 */
package valdator.tools.user;

import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiFileSystem;
import valdator.roi.ejb.common.RoiTransactionHandler;
import valdator.roi.ejb.common.SessionController;

/**
 * Prueft die Ordner /home/ <Benutzer>/MyFiles und setzt den Owner neu, wenn
 * das erste enthaltene Objekt die ACL Private hat oder ein expliziter Owner
 * angegeben wurde.
 */
public class CorrectUserHomeAcls {

	private String explicitOwner = null;

	public static void main(String[] args) {

		CorrectUserHomeAcls main = new CorrectUserHomeAcls();
		SessionController sessionController = null;
		if (args.length >= 2) {
			sessionController = main.connect(args[0], args[1]);
			if (sessionController != null) {
				// Only exactly three arguments set the explicit owner; four or more leave it
				// unset.
				if (args.length == 3) {
					main.setExplicitOwner(args[2]);
				}
				main.correctAcls(sessionController);
			} else {
				System.out.println("Konnte keinen SessionController erhalten.");
			}
		} else {
			System.out.println("Usage: valdator.tools.user.CorrectUserHomeAcls UserName Password [ExplicitUser]");
		}
		System.out.println("Finished.");
	}

	private void correctAcls(SessionController sessionController) {
		try {
			long explicitOwnerId;
			DirectoryUserObjectClientBean[] users = sessionController.getAllDirectoryUsers();
			int len = users.length;
			// Stays 0 without an explicit owner; it is only compared when explicitOwner is set.
			explicitOwnerId = 0;
			if (explicitOwner != null) {
				explicitOwnerId = sessionController.getUserByName(explicitOwner).getId();
			}
			// An exception outside the inner try, e.g. from the path lookup or getItems, reaches
			// the outer catch and skips all remaining users.
			for (int i = 0; i < len; i++) {
				FolderObjectClientBean folder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/home/" + users[i].getName()
						+ "/MyFiles/");
				System.err.println("Pruefe User : " + users[i].getName());
				GlobalObjectClientBean[] globalObjects = folder.getItems();
				if (globalObjects != null && globalObjects.length > 0) {
					int len2 = globalObjects.length;
					// The first item alone decides for the whole folder; a null or empty item list
					// skips the user.
					AccessControlListObjectClientBean acl = globalObjects[0].getAcl();
					if (explicitOwner != null || acl.getName().equals("Private")) {
						DirectoryUserObjectClientBean user = globalObjects[0].getOwner();

						// Without an explicit owner, act when the first item's owner differs from
						// the home's user; with one, act only on that owner's own home, e.g.
						// explicitOwnerId 42 matches just the user with id 42.
						if ((explicitOwner == null && user.getId().longValue() != users[i].getId().longValue())
								|| (explicitOwner != null && explicitOwnerId == users[i].getId().longValue())) {
							// Owner setzen.
							System.err.println("     --> Owner wird gesetzt");
							RoiFileSystem fileSystem = new RoiFileSystem(sessionController);
							RoiTransactionHandler rth = null;
							try {
								rth = new RoiTransactionHandler();
								rth.begin();
								fileSystem.leaveOwner(folder, users[i]);
								rth.end();
								// Clearing rth marks success, so the finally block aborts only
								// when begin, leaveOwner or end threw.
								rth = null;
							} catch (Exception e) {
								e.printStackTrace(System.err);
							} finally {
								try {
									if (rth != null) {
										// Errors from abort are ignored so the loop goes on with
										// the next user.
										rth.abort();
										rth = null;
									}
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}

	private SessionController connect(String userName, String password) {
		CredentialObject credential = new CredentialObject();
		System.err.println("Username: " + userName);
		credential.setPassWord(password);
		credential.setUserName(userName);
		credential.setModulInfo("CorrectUserHomeAcls.java");
		try {
			System.err.println("Try to connect.");
			// On failure the trace is printed and null returned, which main reports instead of
			// correcting.
			return SessionController.connect(credential);
		} catch (Exception e) {
			System.err.println("Connect fails.");
			e.printStackTrace(System.err);
		}
		return null;
	}

	public void setExplicitOwner(String explicitOwner) {
		this.explicitOwner = explicitOwner;
	}
}
