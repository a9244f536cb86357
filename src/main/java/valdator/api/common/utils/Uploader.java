/*
 * Pulls the uploaded file and optional chunk fields out of a multipart body in the constructor.
 * Parts named "name", "chunk" and "chunks" are read as UTF-8 text, and any part with a filename
 * becomes the file, the last such part winning. A non-empty "name" part overrides the file name;
 * otherwise the filename is re-decoded from ISO-8859-1 bytes as UTF-8. With no file part the
 * constructor throws ApiMissingParameterException.
 */
package valdator.api.common.utils;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.api.common.exceptions.usage.ApiMissingParameterException;
import valdator.commons.logging.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.MediaType;

import org.apache.cxf.jaxrs.ext.multipart.Attachment;
import org.apache.cxf.jaxrs.ext.multipart.MultipartBody;

public class Uploader
{
    private InputStream is;
    private MediaType mediaType;
    private String uploadedName;
    /**
     * Both stay -1 when the request carries no chunk fields.
     */
    private int chunk = -1;
    private int chunks = -1;

    /**
     * Captures the quoted filename from the raw Content-Disposition text.
     */
    private static final Pattern fileNamePattern = Pattern.compile("filename=\"([^\"]+)\"");

    public Uploader(final MultipartBody body) throws ApiException
    {
        String chunkedFileName = null;

        for (Attachment attachment : body.getAllAttachments())
        {
            String contentDispositionName = attachment.getContentDisposition().getParameter("name");
            String fileName = attachment.getContentDisposition().getParameter("filename");

            if ("name".equals(contentDispositionName))
                chunkedFileName = inputStreamToString(getInputStream(attachment));

            // Non-numeric text makes Integer.parseInt throw NumberFormatException out of the
            // constructor.
            if ("chunk".equals(contentDispositionName))
                chunk = Integer.parseInt(inputStreamToString(getInputStream(attachment)));
            if ("chunks".equals(contentDispositionName))
                chunks = Integer.parseInt(inputStreamToString(getInputStream(attachment)));

            // An empty parsed filename is retried against the raw header; if that fails too, the
            // part is not treated as the file.
            if (fileName != null && fileName.isEmpty())
            {
                final String dispStr = attachment.getContentDisposition().toString();
                final Matcher m = fileNamePattern.matcher(dispStr);

                if (m.find())
                    fileName = m.group(1);
                else
                    fileName = null;
            }

            // This stream is left open for the caller; only the text parts are closed, by
            // inputStreamToString.
            if (fileName != null)
            {
                uploadedName = fileName;
                mediaType = attachment.getContentType();
                is = getInputStream(attachment);
            }
        }

        if (chunkedFileName != null && !chunkedFileName.isEmpty())
        {
            uploadedName = chunkedFileName;
        }
        else if (uploadedName != null)
        {
            try
            {
                // Reinterprets a UTF-8 name whose bytes were read as Latin-1 characters, e.g. "Ã¤"
                // becomes "ä"; on failure the name is kept and a warning is logged.
                uploadedName = new String(uploadedName.getBytes("ISO-8859-1"), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                Log.warning(e);
            }
        }

        if (is == null)
            throw new ApiMissingParameterException("Could not find attachment containing uploaded file");
    }

    public InputStream getInputStream()
    {
        return this.is;
    }

    public MediaType getMediaType()
    {
        return this.mediaType;
    }

    public String getName()
    {
        return this.uploadedName;
    }

    public int getChunk()
    {
        return this.chunk;
    }

    public int getChunks()
    {
        return this.chunks;
    }

    private static InputStream getInputStream(final Attachment attachment) throws ApiException
    {
        try
        {
            return attachment.getDataHandler().getInputStream();
        }
        catch (IOException e)
        {
            throw new ApiInvalidParameterException("Could not open attachment", e);
        }
    }

    /**
     * Lines are joined without separators, so "a\nb" reads as "ab"; the stream is closed
     * afterwards.
     */
    private static String inputStreamToString(final InputStream in) throws ApiException
    {
        try (final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8")))
        {
            final StringBuilder stringBuilder = new StringBuilder();
            String line = null;
            while ((line = bufferedReader.readLine()) != null)
            {
                stringBuilder.append(line);
            }
            return stringBuilder.toString();
        }
        catch (IOException e)
        {
            throw new ApiInvalidParameterException("Could not read attachment", e);
        }
    }
}
