package valdator.roiprotocols.smb.service;

/**
 * SmbSession Class
 * Used to wrap smb session info,
 * with abstract methods made to be extended for the smb filesystem
 * 
 */
public abstract class SmbSession {

    protected boolean itIsTheGuest = false;
    protected boolean credentialIsInvalid = false;
    protected UserConnection userConnection = null;

    /**
     * Use the given User Connection to connect the session.
     * 
     * @param userConnection
     *            the userConnection
     * @param credential
     *            the credential of the user
     * @return true if the login succeeded
     * @throws Exception
     *             e
     */
    public final boolean connect(final UserConnection userConnection, final SmbCredential credential) throws Exception {
        this.userConnection = userConnection;
        boolean loggedIn = false;
        // determin guest access
        boolean useGuest = (SmbConstants.getSecurityMode() & 1) == 0;
        useGuest = false;
        userConnection.setIsGuest(useGuest);
        // Set the sessionInformations for the smbWorksapce
        userConnection.setPassWord(credential.getPassWord());
        userConnection.setDomain(credential.getDomain());
        userConnection.setUseChallenge(credential.getIsChallenge());
        userConnection.setChallenge(credential.getChallenge());
        connectSession(credential.getIsChallenge(), credential.getChallenge(), useGuest, credential.getUserName(), credential.getDomain(), credential.getPassWord(), userConnection.getRemoteAddress());
        if (itIsTheGuest) {
            userConnection.setIsGuest(true);
        }
        loggedIn = true;
        if (credentialIsInvalid) {
            loggedIn = false;
        }
        return loggedIn;
    }

    /**
     * Connect the session.
     * 
     * @param usechallenge
     *            use credentials with or without passwordcrypt when creating the session.
     * @param challenge
     *            the challenge
     * @param isGuest
     *            the is guest flag
     * @param username
     *            the user name
     * @param domain
     *            the domain
     * @param password
     *            the password
     * @param clientAddress
     *            the remote address of the client
     * @throws SmbError
     *             e
     */
    public abstract void connectSession(boolean usechallenge, byte[] challenge, boolean isGuest, String username, String domain, byte[] password, String clientAddress) throws SmbError;

    /**
     * Disconnect the session.
     */
    public abstract void disconnect();

    /**
     * Check the given connection.
     * 
     * @param uc
     *            the UserConnection object which should be checked
     * @return whether the connection is valid
     */
    public abstract boolean checkConnection(UserConnection uc);

    /**
     * Begin a controlled transaction.
     */
    public abstract void beginControlledTransaction(UserConnection paruserConnection) throws Exception;


    /**
     * Complete a Controlled Transaction.
     * 
     * @param paruserConnection
     *            the UserConnection
     * @throws Exception
     *             some error
     */
    public abstract void completeControlledTransactionForced(UserConnection paruserConnection) throws Exception;

    /**
     * Abort a controlled Transaction.
     * 
     * @param paruserConnection
     *            the UserConnection
     * @throws Exception
     *             some Error
     */
    public abstract void abortControlledTransactionForced(UserConnection paruserConnection) throws Exception;

    /**
     * Perform the locks.
     */
    public abstract void performLocks();

    /**
     * Perform the unlocks.
     */
    public abstract void performUnLocks();

}
