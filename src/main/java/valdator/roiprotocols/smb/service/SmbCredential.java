package valdator.roiprotocols.smb.service;

/**
 * The credentials of a SESSION_SETUP_ANDX: user, domain, the password (clear, or the client's
 * response to the challenge when isChallenge) and the challenge it answers; type 2 = challenge
 * response.
 */
public class SmbCredential
{
  private String userName = null;

  private String domain = null;

  private byte[] passWord = null;

  private boolean isChallenge = false;

  private byte[] challenge = null;

  private int type = 0;

  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
  }

  public String getDomain()
  {
    return domain;
  }

  public void setDomain(String domain)
  {
    this.domain = domain;
  }

  public byte[] getPassWord()
  {
    return passWord;
  }

  public void setPassWord(byte[] passWord)
  {
    this.passWord = passWord;
  }

  public boolean getIsChallenge()
  {
    return isChallenge;
  }

  public void setIsChallenge(boolean isChallenge)
  {
    this.isChallenge = isChallenge;
  }

  public byte[] getChallenge()
  {
    return challenge;
  }

  public void setChallenge(byte[] challenge)
  {
    this.challenge = challenge;
  }

  public int getType()
  {
    return type;
  }

  public void setType(int type)
  {
    this.type = type;
  }
}
