/*
 * Carries a numeric error code from 5000 to 5010, set either directly or by translating a remote
 * fault name through a lookup table. Each public code constant is paired with a name constant
 * built by appending a suffix to the shared prefix, and the private table repeats those pairs as
 * strings. An optional wrapped Throwable is kept in its own field and is not passed to the
 * superclass, so getCause does not return it.
 */
package valdator.agceptit.dynawebservices.client.common;

public class DynaWebservicesException extends Exception {

	// Mapping is: 0) error name from remote, 1) Error-Code (example: 5003)
	private String[][] SOAP_ERRORCODE_MAPPING = {
		     												{"valdator.agceptit.dynawebservices.remote.exception.Unknown", "5000"},
		     												{"valdator.agceptit.dynawebservices.remote.exception.ConfigError", "5001"},
		     												{"valdator.agceptit.dynawebservices.remote.exception.ProviderNotFound", "5002"},
		     												{"valdator.agceptit.dynawebservices.remote.exception.NoMetaDB", "5003"},
		     												{"valdator.agceptit.dynawebservices.remote.exception.NoProviders", "5004"},
		     												{"valdator.agceptit.dynawebservices.remote.exception.BeanClassNotFound", "5005"},
		     												{"valdator.agceptit.dynawebservices.remote.exception.NoMethods", "5006"},
		     												{"valdator.agceptit.dynawebservices.remote.exception.ProviderClassNotFound", "5007"},
		     												{"valdator.agceptit.dynawebservices.remote.exception.ProviderClassNotInstantiated", "5008"},
		     												{"valdator.agceptit.dynawebservices.remote.exception.BeanClassNotInstantiated", "5009"},
		     												{"valdator.agceptit.dynawebservices.remote.exception.URLWrong", "5010"},
		     											};
	
	public static final String REMOTEEXCEPTIONOFFSET = "valdator.agceptit.dynawebservices.remote.exception.";
	
	public static final int UNKNOWN_CODE = 5000;
	public static final String UNKNOWN = REMOTEEXCEPTIONOFFSET + "Unknown";
	
	public static final int CONFIGERROR_CODE = 5001;
	public static final String CONFIGERROR = REMOTEEXCEPTIONOFFSET + "ConfigError";
	
	public static final int PROVIDERNOTFOUND_CODE = 5002;
	public static final String PROVIDERNOTFOUND = REMOTEEXCEPTIONOFFSET + "ProviderNotFound";
	
	public static final int NOMETADB_CODE = 5003;
	public static final String NOMETADB = REMOTEEXCEPTIONOFFSET + "NoMetaDB";
	
	public static final int NOPROVIDERS_CODE = 5004;
	public static final String NOPROVIDERS = REMOTEEXCEPTIONOFFSET + "NoProviders";

	public static final int BEANCLASSNOTFOUND_CODE = 5005;
	public static final String BEANCLASSNOTFOUND = REMOTEEXCEPTIONOFFSET + "BeanClassNotFound";
	
	public static final int NOMETHODS_CODE = 5006;
	public static final String NOMETHODS = REMOTEEXCEPTIONOFFSET + "NoMethods";

	public static final int PROVIDERCLASSNOTFOUND_CODE = 5007;
	public static final String PROVIDERCLASSNOTFOUND = REMOTEEXCEPTIONOFFSET + "ProviderClassNotFound";
	
	public static final int PROVIDERCLASSNOTINSTANTIATED_CODE = 5008;
	public static final String PROVIDERCLASSNOTINSTANTIATED = REMOTEEXCEPTIONOFFSET + "ProviderClassNotInstantiated";
	
	public static final int BEANCLASSNOTINSTANTIATED_CODE = 5009;
	public static final String BEANCLASSNOTINSTANTIATED = REMOTEEXCEPTIONOFFSET + "BeanClassNotInstantiated";
	
	public static final int URLWRONG_CODE = 5010;
	public static final String URLWRONG = REMOTEEXCEPTIONOFFSET + "URLWrong";
	
	/**
	 * Every constructor overwrites this, so the 0 default is not seen through them.
	 */
	private int errorCode = 0;
	private Throwable embeddedException = null;
	
	
	public DynaWebservicesException(String msg, int errorCode) {
		super(msg);
		this.errorCode = errorCode;
	}

	public DynaWebservicesException(String msg, int errorCode, Throwable t) {
		super(msg);
		this.errorCode = errorCode;
		this.embeddedException = t;
	}
	
	/**
	 * The table is an instance field, and its initializer runs after super(msg) returns and before
	 * this body, so the lookup already sees the filled table.
	 */
	public DynaWebservicesException(String msg, String soapError) {
		super(msg);
		this.errorCode = this.getErrorCode(soapError);
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Scans rows in order and returns the first match, so REMOTEEXCEPTIONOFFSET + "NoMetaDB" gives
	 * 5003. A name not in the table gives UNKNOWN_CODE (5000). A null soapError also gives 5000,
	 * because equals is called on the table entry and not on the argument.
	 */
	public int getErrorCode(String soapError) {
		int len = SOAP_ERRORCODE_MAPPING.length;
		for (int i = 0; i < len; i++) {
			if (SOAP_ERRORCODE_MAPPING[i][0].equals(soapError)) {
				return Integer.parseInt(SOAP_ERRORCODE_MAPPING[i][1]);
			}
		}
		return DynaWebservicesException.UNKNOWN_CODE;
	}

    public Throwable getEmbeddedException() {
        return embeddedException;
    }
    
    public void setEmbeddedException(Throwable embeddedException) {
        this.embeddedException = embeddedException;
    }
}
