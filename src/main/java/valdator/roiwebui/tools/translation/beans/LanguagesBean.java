/*
 * Holds one language as a pair of strings, a short form and a full form, set by the constructor
 * and readable or replaceable through plain getters and setters.
 */
package valdator.roiwebui.tools.translation.beans;

public class LanguagesBean {
	private String langShort = null;
	private String langFull = null;  
    
	public LanguagesBean(String langShort, String langFull) {
    	this.langShort = langShort;
    	this.langFull = langFull;
    }
    
	public String getLangShort() {
		return langShort;
	}

	public void setLangShort(String langShort) {
		this.langShort = langShort;
	}

	public String getLangFull() {
		return langFull;
	}

	public void setLangFull(String langFull) {
		this.langFull = langFull;
	}
}
