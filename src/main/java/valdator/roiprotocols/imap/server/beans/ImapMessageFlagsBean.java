package valdator.roiprotocols.imap.server.beans;

import java.util.ArrayList;

/**
 * The system flags named in a STORE or APPEND flag list (a single flag as a String, or a
 * parenthesized list as an ArrayList). Names are compared case-insensitively; keywords and
 * \Recent, which a client cannot set, are ignored.
 */
public class ImapMessageFlagsBean
{
  private boolean answered = false;

  private boolean flagged = false;

  private boolean deleted = false;

  private boolean seen = false;

  private boolean draft = false;

  public ImapMessageFlagsBean(Object flagList)
  {
    addFlags(flagList);
  }

  private void addFlags(Object flagList)
  {
    if (flagList instanceof ArrayList)
    {
      ArrayList list = (ArrayList) flagList;
      for (int i = 0, len = list.size(); i < len; i++)
      {
        addFlags(list.get(i));
      }
    }
    else if (flagList instanceof String)
    {
      String flag = ((String) flagList).trim();
      if (flag.equalsIgnoreCase("\\Answered"))
        answered = true;
      else if (flag.equalsIgnoreCase("\\Flagged"))
        flagged = true;
      else if (flag.equalsIgnoreCase("\\Deleted"))
        deleted = true;
      else if (flag.equalsIgnoreCase("\\Seen"))
        seen = true;
      else if (flag.equalsIgnoreCase("\\Draft"))
        draft = true;
    }
  }

  public boolean isAnswered()
  {
    return answered;
  }

  public boolean isFlagged()
  {
    return flagged;
  }

  public boolean isDeleted()
  {
    return deleted;
  }

  public boolean isSeen()
  {
    return seen;
  }

  public boolean isDraft()
  {
    return draft;
  }
}
