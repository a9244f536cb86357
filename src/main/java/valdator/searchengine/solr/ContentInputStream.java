/*
 * Carries an existing InputStream with its name, size and content type as a Solr content stream;
 * the name also serves as source info.
 */
package valdator.searchengine.solr;

import java.io.IOException;
import java.io.InputStream;

import org.apache.solr.common.util.ContentStreamBase;

/**
 * This Proxy bridges between a plain InputStream and Solr's internal ContentStream
 *
 */
public class ContentInputStream extends ContentStreamBase {

    private InputStream is;

    public ContentInputStream(InputStream is, String name, long size, String contentType) {
        this.is = is;
        this.contentType = contentType;
        this.name = name;
        this.size = size;
        sourceInfo = name;
    }

    @Override
    public InputStream getStream() throws IOException {
        return is;
    }

}
