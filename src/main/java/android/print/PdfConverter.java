/*
 * Turns HTML into a PDF file in three asynchronous steps: onConvert loads the HTML into a new
 * WebView, the page-finished callback passes that WebView's print adapter to print, and print runs
 * the adapter's layout and then its write into a descriptor opened on the file. finish closes the
 * descriptor, releases the WebView and reports the outcome to OnComplete. The one shared instance
 * keeps the WebView from the latest onConvert call in mWebView until finish clears it.
 */
package android.print;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.IOException;

/**
 * Converts an HTML string to a PDF file: a WebView loads the HTML, its print adapter lays it out
 * and writes it into the file. It sits in package android.print because the constructors of
 * PrintDocumentAdapter.LayoutResultCallback and WriteResultCallback are hidden outside it.
 * Call it on the main thread.
 */
public class PdfConverter {

    /**
     * finish calls onWriteComplete only when the write succeeded and the descriptor closed. A
     * layout failure or cancellation, a file that cannot be opened, a write failure or
     * cancellation, or a close error all end in onWriteFailed.
     */
    public interface OnComplete {
        void onWriteComplete();
        void onWriteFailed();
    }

    private static PdfConverter sInstance;

    /** Held until the PDF is written, so the page is not collected while it loads. */
    private WebView mWebView;

    /**
     * Created on first use; synchronized so two threads that call it first still share one
     * instance.
     */
    public static synchronized PdfConverter getInstance() {
        if (sInstance == null) {
            sInstance = new PdfConverter();
        }
        return sInstance;
    }

    public void onConvert(Context context, String html, File file, OnComplete onComplete) {
        mWebView = new WebView(context);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The file's name is also used as the print job name given to the adapter.
                print(view.createPrintDocumentAdapter(file.getName()), file, onComplete);
            }
        });
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private void print(PrintDocumentAdapter adapter, File file, OnComplete onComplete) {
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        // No previous attributes, cancellation signal or extras are passed. The write starts only
        // from onLayoutFinished, so layout comes before the write.
        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                ParcelFileDescriptor output;
                try {
                    // MODE_CREATE makes the file if it is absent. MODE_TRUNCATE empties an
                    // existing file first, so a shorter new PDF leaves no bytes of an older one
                    // behind.
                    output = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE
                            | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
                } catch (IOException e) {
                    // Nothing was opened, so finish gets no descriptor to close.
                    finish(null, onComplete, false);
                    return;
                }
                // Every page is written; the new CancellationSignal is not cancelled anywhere
                // here.
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, output, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                finish(output, onComplete, true);
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                finish(output, onComplete, false);
                            }

                            @Override
                            public void onWriteCancelled() {
                                finish(output, onComplete, false);
                            }
                        });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                finish(null, onComplete, false);
            }

            @Override
            public void onLayoutCancelled() {
                finish(null, onComplete, false);
            }
        }, null);
    }

    private void finish(ParcelFileDescriptor output, OnComplete onComplete, boolean written) {
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            // A close error turns a reported success into a failure, so onWriteComplete means the
            // descriptor also closed without error.
            written = false;
        }
        // Releases the WebView reference that has been held since onConvert.
        mWebView = null;
        // A null callback is allowed; the descriptor is still closed and the WebView released
        // first.
        if (onComplete == null) {
            return;
        }
        if (written) {
            onComplete.onWriteComplete();
        } else {
            onComplete.onWriteFailed();
        }
    }
}
