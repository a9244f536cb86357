package valdator.roiprotocols.smb.service;

import java.util.Hashtable;

/**
 * Hook of SmbConnection after each handled message; the default (DefaultSmbInterface) files the
 * connection thread under the user id a session setup has given.
 */
public interface SmbInterface
{
  public SmbConnThread checkNewUserConnected(SmbConnThread sct, SmbMessage inMessage, SmbMessage outMessage,
      Hashtable userConnections) throws Exception;
}
