package valdator.documentservice.client.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import valdator.agceptit.dynawebservices.client.beans.DynaGenericRequestBean;
import valdator.agceptit.dynawebservices.client.beans.DynaGenericResponseBean;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesCall;
import valdator.agceptit.dynawebservices.client.common.DynaWebservicesClientProperties;
import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.TempFile;
import valdator.documentservice.client.beans.DocumentServiceLoginRequestBean;
import valdator.documentservice.client.beans.DocumentServiceLoginResponseBean;
import valdator.documentservice.client.beans.DocumentServiceRequestBean;
import valdator.documentservice.client.beans.DocumentServiceResponseBean;

/**
 * Client of the document service: runs a service of a document service server (a converter such
 * as "convertDOC2PDF", "printSXW", "getAllPrinters" ...) through its web service (provider
 * DocumentService of the SOAP router: documentServiceLogin, callDocumentService,
 * documentServiceLogout). The server is named (e.g. "DEFAULTSERVER") and found in the MetaDb
 * (MAIN_SERVER_MANAGEMENT/&lt;server&gt;: Protocol, ServerAddress, ServerPort); without such an entry
 * the router of the client properties is called. The document service reads its input from and
 * writes its output to files (caller parameters inputFile, outputFile), so a server shares the
 * file system with its callers.
 */
public class DocumentServiceWSUtils
{
	/** the server the callers use unless they name one */
	public static final String DEFAULT_SERVER = "DEFAULTSERVER";

	/** the return parameter with the error of a failed service (DocumentServiceEngine) */
	private static final String SYSTEM_STATISTIC_ERROR = "SystemStatisticError";

	/** the provider of the document service in the SOAP router */
	public static final String PROVIDER = "DocumentService";

	private DocumentServiceStatisticHolder systemStatistic = null;

	/** the web service session the calls use; null: one is opened and closed for each call */
	private String wsSessionId = null;

	/** the router called; null: the one of the server the MetaDb names */
	private String serverUrl = null;

	/** timeout of the calls in ms; -1: the client's default */
	private int timeout = -1;

	public DocumentServiceWSUtils()
	{
		this(new DefaultDocumentServiceStatisticHolder());
	}

	public DocumentServiceWSUtils(DocumentServiceStatisticHolder systemStatistic)
	{
		this.systemStatistic = (systemStatistic == null) ? new DefaultDocumentServiceStatisticHolder() : systemStatistic;
	}

	/**
	 * A client with a web service session of its own on a server (e.g. the desktop client): the
	 * calls go to that server (its address, or the URL of its router) in that session. The
	 * statistic holder and the MetaDb session may be null.
	 */
	public DocumentServiceWSUtils(DocumentServiceStatisticHolder systemStatistic, MetaDb metaDb, String wsSessionId, String server)
	{
		this(systemStatistic);
		this.wsSessionId = wsSessionId;
		if (server != null)
		{
			this.serverUrl = server.endsWith("/dynawebservices/call") ? server : server + "/dynawebservices/call";
		}
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public String getDefaultServer()
	{
		return DEFAULT_SERVER;
	}

	/**
	 * Whether the server offers the service.
	 */
	public boolean checkServiceAvailable(MetaDb metaDb, String server, String serviceName) throws Exception
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("checkServiceAvailable", "true");
		Map<String, String> ret = callService(metaDb, server, serviceName, parameters);
		return "true".equals(ret.get("ServiceIsAvailable"));
	}

	/**
	 * Converts the content (its size in bytes) with the service into the file out; out does not
	 * exist afterwards when the service made nothing.
	 */
	public void convertFile(MetaDb metaDb, String server, String serviceName, InputStream content, long size, File out) throws Exception
	{
		convertFile(metaDb, server, serviceName, content, size, out, null);
	}

	/**
	 * Like convertFile(metaDb, server, serviceName, content, size, out), the service given the
	 * additional parameters too.
	 */
	public void convertFile(MetaDb metaDb, String server, String serviceName, InputStream content, long size, File out, Map<String, String> addParameters) throws Exception
	{
		File in = TempFile.createTempFile(60L * 60 * 1000);
		try
		{
			copy(content, new FileOutputStream(in));
			// the service deletes its input file when done
			Map<String, String> parameters = new HashMap<String, String>();
			convert(metaDb, server, serviceName, in, out, addParameters, parameters);
		}
		finally
		{
			in.delete();
		}
	}

	/**
	 * Converts the file in with the service into the file out; in stays.
	 */
	public void convertFile(MetaDb metaDb, String server, String serviceName, File in, File out) throws Exception
	{
		convertFile(metaDb, server, serviceName, in, out, null);
	}

	/**
	 * Like convertFile(metaDb, server, serviceName, in, out), the service given the additional
	 * parameters too.
	 */
	public void convertFile(MetaDb metaDb, String server, String serviceName, File in, File out, Map<String, String> addParameters) throws Exception
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("doNotDeleteInputFile", "true");
		convert(metaDb, server, serviceName, in, out, addParameters, parameters);
	}

	/**
	 * Makes the document out from the template (its size in bytes) and the data of the form (name
	 * to value), by the server's service generateFormDocument.
	 */
	public void generateFormDocument(MetaDb metaDb, String server, Map data, InputStream template, long size, File out) throws Exception
	{
		Map<String, String> addParameters = new HashMap<String, String>();
		if (data != null)
		{
			for (Iterator it = data.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				addParameters.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
		convertFile(metaDb, server, "generateFormDocument", template, size, out, addParameters);
	}

	/**
	 * Prints the file with the service on the printer (as the server knows it).
	 */
	public void printDocument(MetaDb metaDb, String server, String serviceName, String printerName, File file) throws Exception
	{
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("inputFile", file.getAbsolutePath());
		parameters.put("printerName", printerName);
		parameters.put("doNotDeleteInputFile", "true");
		Map<String, String> ret = callService(metaDb, server, serviceName, parameters);
		if (ret.containsKey("failed"))
		{
			throw new Exception("Printing " + file + " failed: " + ret.get(SYSTEM_STATISTIC_ERROR));
		}
	}

	/**
	 * What a service of the server reports (its return parameters, e.g. printerNames of
	 * getAllPrinters).
	 */
	public Map<String, String> requestStatus(MetaDb metaDb, String server, String serviceName) throws Exception
	{
		return callService(metaDb, server, serviceName, new HashMap<String, String>());
	}

	private void convert(MetaDb metaDb, String server, String serviceName, File in, File out, Map<String, String> addParameters,
			Map<String, String> parameters) throws Exception
	{
		if (addParameters != null)
		{
			parameters.putAll(addParameters);
		}
		parameters.put("inputFile", in.getAbsolutePath());
		parameters.put("outputFile", out.getAbsolutePath());
		Map<String, String> ret = callService(metaDb, server, serviceName, parameters);
		String result = ret.get("outputFile");
		if (ret.containsKey("failed") || result == null)
		{
			systemStatistic.create.warn("document service " + serviceName + " made nothing: " + ret.get(SYSTEM_STATISTIC_ERROR), null, null);
			return;
		}
		// the service may have written its result elsewhere than asked
		File resultFile = new File(result);
		if (!resultFile.getAbsoluteFile().equals(out.getAbsoluteFile()) && resultFile.exists())
		{
			if (!resultFile.renameTo(out))
			{
				copy(new FileInputStream(resultFile), new FileOutputStream(out));
				resultFile.delete();
			}
		}
	}

	/**
	 * Runs the service with the caller's parameters; its return parameters.
	 */
	private Map<String, String> callService(MetaDb metaDb, String server, String serviceName, Map<String, String> parameters) throws Exception
	{
		String url = (this.serverUrl != null) ? this.serverUrl : getServerUrl(metaDb, server);
		DynaWebservicesCall call = new DynaWebservicesCall(url);
		if (this.timeout != -1)
		{
			call.setTimeout(this.timeout);
		}
		String sessionId = this.wsSessionId;
		boolean ownSession = (sessionId == null);
		DocumentServiceLoginResponseBean login = (DocumentServiceLoginResponseBean) checkResponse(call.callStaticService(sessionId, PROVIDER,
				"documentServiceLogin", url, DocumentServiceLoginResponseBean.class, new DocumentServiceLoginRequestBean()));
		sessionId = login.getWsSessionId();
		try
		{
			DocumentServiceRequestBean request = new DocumentServiceRequestBean();
			request.setServiceName(serviceName);
			String[] names = new String[parameters.size()];
			String[] values = new String[parameters.size()];
			int i = 0;
			for (Map.Entry<String, String> e : parameters.entrySet())
			{
				names[i] = e.getKey();
				values[i] = e.getValue();
				i++;
			}
			request.setParameterNames(names);
			request.setParameterValues(values);
			DocumentServiceResponseBean response = (DocumentServiceResponseBean) checkResponse(call.callStaticService(sessionId, PROVIDER,
					"callDocumentService", url, DocumentServiceResponseBean.class, request));
			Map<String, String> ret = new HashMap<String, String>();
			if (response.getParameterNames() != null)
			{
				for (int j = 0; j < response.getParameterNames().length; j++)
				{
					ret.put(response.getParameterNames()[j], response.getParameterValues()[j]);
				}
			}
			return ret;
		}
		finally
		{
			if (ownSession)
			{
				try
				{
					DynaGenericRequestBean logout = new DynaGenericRequestBean();
					call.callStaticService(sessionId, PROVIDER, "documentServiceLogout", url, DynaGenericResponseBean.class, logout);
				}
				catch (Exception e)
				{
					systemStatistic.common.warn("document service logout failed", null, e);
				}
			}
		}
	}

	private DynaGenericResponseBean checkResponse(DynaGenericResponseBean response) throws Exception
	{
		if (response.getErrorKey() != null)
		{
			throw new Exception("document service: " + response.getErrorKey());
		}
		return response;
	}

	/**
	 * The router of the server the MetaDb names, else the one of the client properties.
	 */
	private String getServerUrl(MetaDb metaDb, String server) throws Exception
	{
		String key = "MAIN_SERVER_MANAGEMENT/" + server;
		String[] protocol = null;
		String[] address = null;
		String[] port = null;
		if (metaDb != null)
		{
			try
			{
				protocol = metaDb.getSimplePropertyValue(key + "/Protocol");
				address = metaDb.getSimplePropertyValue(key + "/ServerAddress");
				port = metaDb.getSimplePropertyValue(key + "/ServerPort");
			}
			catch (Exception e)
			{
				// no such server: the router of the client properties
			}
		}
		if (protocol != null && address != null && port != null)
		{
			return protocol[0] + "://" + address[0] + ":" + port[0] + "/dynawebservices/call";
		}
		return new DynaWebservicesClientProperties().getWebServiceUrl();
	}

	private static void copy(InputStream in, OutputStream out) throws Exception
	{
		try
		{
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, n);
			}
		}
		finally
		{
			in.close();
			out.close();
		}
	}
}
