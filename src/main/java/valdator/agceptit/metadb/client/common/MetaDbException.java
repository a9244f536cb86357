/*
 * Unchecked exception that carries an error key and a numeric code beside its message; the
 * no-argument and cause constructors default to UNKNOWN and 4000, while the three-argument
 * constructor takes both from the caller, as MetaDb does with the accessor-class pair when loading
 * its accessor fails.
 */
package valdator.agceptit.metadb.client.common;

public class MetaDbException extends RuntimeException
{
	
	public MetaDbException()
	{
		this.errorCode = UNKNOWN_CODE;
		this.errorKey = UNKNOWN;
	}
	
	public MetaDbException(Throwable e)
	{
		super(e);
		this.errorCode = UNKNOWN_CODE;
		this.errorKey = UNKNOWN;	
	}
	
	/**
	 * The first argument becomes the exception message, not an error key.
	 */
	public MetaDbException(String key, String errorKey, int errorCode)
	{
		super(key);
		this.errorCode = errorCode;
		this.errorKey = errorKey;	
	}
	
	/**
	 * These initializers run before each constructor body, so the values set there replace these
	 * defaults.
	 */
	private int errorCode = 4000;
	private String errorKey = UNKNOWN;
	
	public int getErrorCode()
	{
		return(this.errorCode);
	}
	
	public String getErrorKey()
	{
		return(this.errorKey);
	}
	
	/**
	 * Every error key starts with this prefix, for example UNKNOWN is
	 * "valdator.agceptit.metadb.remote.exception.Unknown".
	 */
	public static final String REMOTEEXCEPTIONOFFSET = "valdator.agceptit.metadb.remote.exception.";
	
	/**
	 * Each code is paired with the key declared right after it.
	 */
	public static final int UNKNOWN_CODE = 4000;
	public static final String UNKNOWN = REMOTEEXCEPTIONOFFSET + "Unknown";
	
	public static final int PROPERTY_NOTFOUND_CODE = 4001;
	public static final String PROPERTY_NOTFOUND = REMOTEEXCEPTIONOFFSET + "PropertyNotFound";
	
	public static final int ACCESSORCLASS_NOTFOUND_CODE = 4002;
	public static final String ACCESSORCLASS_NOTFOUND = REMOTEEXCEPTIONOFFSET + "AccessorClassNotFound";
	
	public static final int AUTH_FAILED_CODE = 4003;
	public static final String AUTH_FAILED = REMOTEEXCEPTIONOFFSET + "AuthentificationFailed";
	

}
