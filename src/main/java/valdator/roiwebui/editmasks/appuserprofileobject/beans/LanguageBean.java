/*
 * Holds one language as a short code and a full name, plus a default flag that starts false and
 * can be changed only through its setter, because the constructor takes just the two strings.
 */
package valdator.roiwebui.editmasks.appuserprofileobject.beans;

public class LanguageBean
{
  private String langShort = null;
  private String langFull = null;
  private boolean defaultLang = false;

  public LanguageBean (String langShort, String langFull)
  {
    this.langShort = langShort;
    this.langFull = langFull;
  }

  public String getLangShort ()
  {
    return langShort;
  }

  public void setLangShort (String langShort)
  {
    this.langShort = langShort;
  }

  public String getLangFull ()
  {
    return langFull;
  }

  public void setLangFull (String langFull)
  {
    this.langFull = langFull;
  }

  public boolean getDefaultLang ()
  {
    return defaultLang;
  }

  public void setDefaultLang (boolean defaultLang)
  {
    this.defaultLang = defaultLang;
  }
}
