/*
 * Serves an inclusive byte range of a content stream for partial HTTP responses. The get factories
 * resolve open ends, reject ranges outside the content, advance the wrapped stream to start and
 * wrap it. The read and skip overrides then stop after end - start + 1 bytes, and buildHeaders
 * sets the 206 status with matching Content-Length and Content-Range headers.
 */
package valdator.api.common;

import valdator.api.common.exceptions.ApiException;
import valdator.api.common.exceptions.usage.ApiInvalidParameterException;
import valdator.roi.ejb.common.ContentInterface;

import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.core.Response;

public class RangeInputStream extends InputStream {
    private final InputStream wrapped;
    /**
     * Bytes left in the range, counted down by every read and skip.
     */
    private long available;
    private final long start;
    private final long end;
    private final long size;

    private RangeInputStream(InputStream wrapped, long start, long end, long size) {
        this.wrapped = wrapped;
        // Both bounds are inclusive: start 0 and end 99 give 100 bytes.
        this.available = (end - start) + 1;
        this.start = start;
        this.end = end;
        this.size = size;
    }

    public static RangeInputStream get(ContentInterface ci, long start, long end) throws ApiException {
        try {
            return get(ci.getContentStream(), ci.getContentSize(), start, end);
        } catch (Exception e) {
            throw ApiException.get(e);
        }
    }

    public static RangeInputStream get(InputStream is, long size, long start, long end) throws ApiException {
        // -1 marks an open bound: with size 1000, start -1 and end -1 become 0 and 999, and start
        // 500 with end -1 becomes 500 to 999.
        if (start == -1) {
            start = 0;
        }
        if (end == -1) {
            end = size - 1;
        }
        // With size 1000, an end of 1000 or more, or any negative start, is rejected.
        if (start < 0 || end >= size) {
            throw new ApiInvalidParameterException("Range not satisfiable, " + start + " - " + end);
        }
        if (start > 0) {
            try {
                long remaining = start;
                while (remaining > 0) {
                    long skipped = is.skip(remaining);
                    // skip may move zero bytes before the end, so one read decides: end of stream
                    // stops the loop early, otherwise that byte counts as skipped.
                    if (skipped <= 0) {
                        if (is.read() == -1) {
                            break;
                        }
                        skipped = 1;
                    }
                    remaining -= skipped;
                }
            } catch (IOException e) {
                throw ApiException.get(e);
            }
        }
        return new RangeInputStream(is, start, end, size);
    }

    public long size() {
        return this.available;
    }

    @Override
    public int available() {
        return (int) this.available;
    }

    @Override
    public void close() throws IOException {
        this.wrapped.close();
    }

    @Override
    public int read() throws IOException {
        this.available--;
        if (this.available < 0) {
            return -1;
        }
        return this.wrapped.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        int read;
        if (this.available <= 0) {
            return -1;
        }
        // Reads are capped at the bytes left, so nothing past end is returned even when the
        // wrapped stream holds more.
        if (b.length > this.available) {
            read = this.wrapped.read(b, 0, (int) this.available);
        } else {
            read = this.wrapped.read(b);
        }
        this.available -= read;
        return read;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (this.available <= 0) {
            return -1;
        }
        if (len > this.available) {
            len = (int) this.available;
        }
        int read = this.wrapped.read(b, off, len);
        this.available -= read;
        return read;
    }

    @Override
    public long skip(long n) throws IOException {
        if (n > this.available) {
            n = (int) this.available;
        }
        long skipped = this.wrapped.skip(n);
        this.available -= skipped;
        return skipped;
    }

    public void buildHeaders(Response.ResponseBuilder response) {
        // Example: start 500, end 999 and size 1000 give Content-Length 500 and Content-Range
        // bytes 500-999/1000.
        response.header("Content-Length", Long.valueOf((this.end - this.start) + 1));
        response.status(Response.Status.PARTIAL_CONTENT);
        response.header("Content-Range", "bytes " + this.start + "-" + this.end + "/" + this.size);
    }
}
