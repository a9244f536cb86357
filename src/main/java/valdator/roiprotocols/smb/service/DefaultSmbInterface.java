package valdator.roiprotocols.smb.service;

import java.util.Hashtable;

/**
 * Default SmbInterface without relevant functionality.
 */

public class DefaultSmbInterface implements SmbInterface
{
  // Singleton Pattern is used within this class
  public static SmbInterface usedInterface = null;

  /**
   * usedInterface is public, so it can be replaced. getInstance only creates the default when the
   * field is null.
   */
  public static SmbInterface getInstance()
  {
    if (usedInterface == null)
      usedInterface = new DefaultSmbInterface();
    return usedInterface;
  }

  // Add the new created socketConnectionThread to UserConnections when it is the first time a user successfully connects to server (userId == 0)
  public SmbConnThread checkNewUserConnected(SmbConnThread sct, SmbMessage inMessage,
      SmbMessage outMessage, Hashtable userConnections) throws Exception
  {
    // A request user id of 0 or 0xFFFF marks a connection with no user yet. Once the reply carries
    // a non-zero id, the thread is re-keyed under that id's decimal string.
    if( (inMessage.getMessageUserId() == 0 || inMessage.getMessageUserId() == 0xFFFF) && outMessage.getMessageUserId() != 0)
    {
      userConnections.remove( ""+inMessage.getMessageUserId());
      userConnections.put( ""+outMessage.getMessageUserId(), sct);

    }

    return sct;
  }
}
