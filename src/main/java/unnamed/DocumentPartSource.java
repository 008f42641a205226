package unnamed;

import android.content.Context;

import androidx.documentfile.provider.DocumentFile;

import com.android.internal.http.multipart.PartSource;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The {@link PartSource} implementation for Document.
 */
public class DocumentPartSource implements PartSource {
    /**
     * The File the data comes from.
     */
    private DocumentFile document;

    /**
     * The Context share with App and URI provider
     */
    private Context context;
    /**
     * The file name to use when reporting file name to the receiver of this part.
     * This could be different then the filename part of the actual file.
     */
    private String fileName;

    /**
     * DocumentPartSource constructor.
     *
     * @param context  Context the context.
     * @param file     File to read.
     * @param fileName the file name to use when reporting file name.
     *                 If this is <code>null</code> then the document file name is used.
     * @throws FileNotFoundException if the <i>file</i> does not exist or is not readable.
     */
    public DocumentPartSource(Context context, String fileName, DocumentFile file) throws IllegalArgumentException, FileNotFoundException {
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }
        // A null file is allowed. The source then reads as empty, has length 0, and is named
        // "noname" unless fileName is given.
        if (file != null) {
            if (!file.isFile()) {
                throw new FileNotFoundException("DocumentFile does not exist");
            }
            if (!file.canRead()) {
                throw new FileNotFoundException("DocumentFile is not readable.");
            }
            // The document's own name is the default. The explicit fileName below overrides it, so
            // the order of these assignments matters.
            this.fileName = file.getName();
        }
        this.document = file;
        this.context = context;
        if (fileName != null) {
            this.fileName = fileName;
        }
    }

    /**
     * Opens the document's content, or an empty stream when there is no document.
     *
     * @return InputStream the input stream.
     * @throws IOException if an IO problem occurs.
     */
    public InputStream createInputStream() throws IOException {
        if (document != null) {
            // Each call opens a new stream, and the caller is responsible for closing it.
            return context.getContentResolver().openInputStream(document.getUri());
        }
        return new ByteArrayInputStream(new byte[]{});
    }

    /**
     * GetFileName to use
     *
     * @return String The file name.
     */
    public String getFileName() {
        // "noname" is used when neither fileName nor the document supplied a name.
        return (fileName == null) ? "noname" : fileName;
    }

    /**
     * Length of the document
     *
     * @return long The length.
     */
    public long getLength() {
        if (document != null) {
            // The length is read from the document on every call, not cached.
            return document.length();
        } else {
            return 0;
        }
    }
}
