package valdator.roiprotocols.smb.service;

import java.io.OutputStream;

public class SmbAuthenticator
{
    public SmbAuthenticator()
    {
    }

    /**
     * Sets up the session for the credential and fills the reply. On failure the reply carries
     * only an error class and code, and the connection is marked not connected.
     */
    public SmbMessage handleConnection(UserConnection userConnection, SmbCredential credential, SmbMessage smbMessage,
            OutputStream outputStream) throws Exception
    {
        SmbMessage replyMessage = new SmbMessage(smbMessage, true, 3);
        
        try
        {
            // A non-empty user name always replaces an existing session. An empty name keeps the
            // current one.
            if (userConnection.getSession() != null && (credential.getUserName() != null && credential.getUserName().length() > 0))
            {
                userConnection.getSession().disconnect();
                userConnection.setConnected(false);
                userConnection.setSession(null);
            }
        
            if (userConnection.getSession() == null)
            {
                userConnection.setSession(SmbConstants.getNewSession());
    
                // A failed connect leaves the session null, which the checks below turn into an
                // error reply.
                if (!userConnection.getSession().connect(userConnection, credential))
                {
                    userConnection.setConnected(false);
                    userConnection.setSession(null);
                }
            }
        }
        catch (SmbError e)
        {
            replyMessage.setMessageErrorClass(2);
            replyMessage.setMessageErrorCode(1);
            userConnection.setConnected(false);
            return replyMessage;
        }
        // Without a session, a named user gets error class 2 code 2 and an anonymous one gets
        // class 1 code 5.
        if (userConnection.getSession() == null)
        {
            if (userConnection.getUserName() != null && userConnection.getUserName().length() != 0)
            {
                replyMessage.setMessageErrorClass(2);
                replyMessage.setMessageErrorCode(2);
                userConnection.setConnected(false);
                return replyMessage;
            }
            replyMessage.setMessageErrorClass(1);
            replyMessage.setMessageErrorCode(5);

            userConnection.setConnected(false);
            return replyMessage;
        }

        // The user id is the low 16 bits of the name's hash code, so it is always 0 to 65535, and
        // 0 for a null name. For example, a hash of 0x12345678 gives 0x5678.
        replyMessage.setMessageUserId(userConnection.getUserName() == null ? 0 : userConnection.getUserName().hashCode()
                & 0xFFFF);
        replyMessage.setMessageWordVal(2, userConnection.getIsGuest() ? 1 : 0);
        String nativeOS = "Windows XP 3790 Service Pack 2";
        String nativeLanMan = "Windows XP 5.2";
        String primDomain = "WORKGROUP";
        replyMessage.getMessageDataBuf().addByte(0x6C);
        replyMessage.getMessageDataBuf().addString(nativeOS);
        replyMessage.getMessageDataBuf().addString(nativeLanMan);
        replyMessage.getMessageDataBuf().addString(SmbConstants.getPrimaryDomain());

        userConnection.setConnected(true);

        if (userConnection.getNegotiateDate() != null)
        {
            System.out.println("SMBLogging: User logged in (ms after neg date): " + (System.currentTimeMillis() - userConnection.getNegotiateDate().getTime()));
        }
        // Clearing the date stops the 10 second login timeout in SmbConnThread.checkUserConnected.
        userConnection.setNegotiateDate(null);
        return replyMessage;
    }

    public static void main(String[] args)
    {
        long userId = 110001233;
        // Prints 31825, because 110001233 = 1678 * 65536 + 31825.
        System.err.println("" + (userId & 0xFFFF));

    }

}
