/*
 * A multipart form-data part, built on Android's internal http multipart classes, whose body is
 * streamed from a PartSource. PartBase writes the surrounding headers using the name, content type
 * (default application/octet-stream), charset (default UTF-8) and the transfer encoding "binary".
 * This class adds the filename to the Content-Disposition header and supplies the data bytes and
 * their length. The second constructor wraps a DocumentFile in a DocumentPartSource, which opens
 * the document through the Context's ContentResolver when the data is sent.
 */
package unnamed;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.android.internal.http.multipart.PartBase;
import com.android.internal.http.multipart.PartSource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class UriFilePart extends PartBase {
    public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
    public static final String DEFAULT_CHARSET = "UTF-8";
    private static final byte[] filenameHeader = EncodingUtils.getAsciiBytes("; filename=");
    private PartSource source;

    public UriFilePart(String name, PartSource source, String contentType, String charSet) {
        // A null contentType or charSet is replaced by the defaults before reaching PartBase.
        super(name, contentType == null ? DEFAULT_CONTENT_TYPE : contentType, charSet == null ? DEFAULT_CHARSET : charSet, "binary");
        if (source == null) {
            throw new IllegalArgumentException("partSource is null");
        } else {
            this.source = source;
        }
    }

    protected PartSource getSource() {
        return this.source;
    }

    /**
     * Copies the source's bytes to out in 4096-byte blocks.
     */
    protected void sendData(OutputStream out) throws IOException {
        InputStream in = this.source.createInputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            // The loop runs until read returns -1. Each block is written at its actual length, so
            // a short final read of, for example, 100 bytes writes just 100.
            while ((len = in.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
    }

    protected long lengthOfData() {
        // The declared length comes from the source, not from the stream, so it must equal the
        // byte count sendData writes for the request length to be right.
        return this.source.getLength();
    }

    protected void sendDispositionHeader(OutputStream out) throws IOException {
        super.sendDispositionHeader(out);
        String filename = this.source.getFileName();
        // DocumentPartSource substitutes "noname", so with that source the filename attribute is
        // always written.
        if (filename != null) {
            out.write(filenameHeader);
            out.write(PartBase.QUOTE_BYTES);
            // The name is encoded as ASCII, so characters outside ASCII are not preserved in the
            // header.
            out.write(EncodingUtils.getAsciiBytes(filename));
            out.write(PartBase.QUOTE_BYTES);
        }
    }

    public UriFilePart(Context context, String name, String fileName, DocumentFile docFile) throws FileNotFoundException {
        // This throws FileNotFoundException when a non-null document is not a readable file.
        this(name, new DocumentPartSource(context, fileName, docFile), null, null);
    }
}
