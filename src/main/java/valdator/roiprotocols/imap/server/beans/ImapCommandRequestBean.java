package valdator.roiprotocols.imap.server.beans;

import java.util.ArrayList;

/**
 * One command as read by ImapCommunicationHelper.readCommand: the tag (sequence), the command
 * name, whether it came as "UID <command>", and its parameters. A parameter is a String, an
 * ArrayList (a parenthesized or bracketed list) or a File (a literal).
 */
public class ImapCommandRequestBean
{
  private String sequence = null;

  private String command = null;

  private ArrayList parameters = new ArrayList();

  private boolean isUidCommand = false;

  public String getSequence()
  {
    return sequence;
  }

  public void setSequence(String sequence)
  {
    this.sequence = sequence;
  }

  public String getCommand()
  {
    return command;
  }

  public void setCommand(String command)
  {
    this.command = command;
  }

  public ArrayList getParameters()
  {
    return parameters;
  }

  public void setParameters(ArrayList parameters)
  {
    this.parameters = parameters;
  }

  public boolean getIsUidCommand()
  {
    return isUidCommand;
  }

  public void setIsUidCommand(boolean isUidCommand)
  {
    this.isUidCommand = isUidCommand;
  }
}
