package valdator.clientexecute.client.beans;

/**
 * One command the client runs: the program (or "plugin:&lt;class&gt;") and its parameters.
 */
public class ClientExecuteCommands {

  private String executeCommand = null;
  private String[] executeParameters = null;

  public String getExecuteCommand() {
    return executeCommand;
  }

  public void setExecuteCommand(String executeCommand) {
    this.executeCommand = executeCommand;
  }

  public String[] getExecuteParameters() {
    return executeParameters;
  }

  public void setExecuteParameters(String[] executeParameters) {
    this.executeParameters = executeParameters;
  }
}
