/*
 * Runs the library's HTML-to-PDF conversion under Robolectric, where the WebView renders nothing.
 * Each test builds a converter for a file in the app's files folder and calls convertToPdf.
 * finishPage then checks that the HTML reached the converter's WebView, swaps in a fake renderer
 * and fires the page-finished callback that lets the write go ahead. The shared listener records
 * the outcome in result.
 */
package com.example.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PdfConverter;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.webkit.WebView;
import android.webkit.WebViewProvider;

import com.example.demo.html2pdf.Html2Pdf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** A caller of the library from its own package, as the README shows it. */
@RunWith(RobolectricTestRunner.class)
public class Html2PdfTest {

    private static final String HTML = "<h1>Trip</h1>";
    /**
     * Collects "success" or "failed" from the listener. Tests compare the whole text, so it must
     * be cleared before reusing it within a test.
     */
    private final StringBuilder result = new StringBuilder();

    /**
     * Stands in for the WebView's renderer, which Robolectric lacks: one page, written as a bare PDF header.
     * On a device Chromium's print adapter lays out and writes the rendered pages here.
     */
    private static class RendererAdapter extends PrintDocumentAdapter {
        @Override
        public void onLayout(PrintAttributes old, PrintAttributes attributes, CancellationSignal signal,
                             LayoutResultCallback callback, Bundle extras) {
            // Reports one page with changed content, which lets the print flow move on to onWrite.
            callback.onLayoutFinished(new PrintDocumentInfo.Builder("trip.pdf").setPageCount(1).build(), true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal signal,
                            WriteResultCallback callback) {
            try {
                // Writes nine bytes, enough for the file-length checks to see a non-empty file.
                new FileOutputStream(destination.getFileDescriptor()).write("%PDF-1.4\n".getBytes());
                callback.onWriteFinished(pages);
            } catch (IOException e) {
                callback.onWriteFailed(e.getMessage());
            }
        }
    }

    private final Html2Pdf.OnCompleteConversion listener = new Html2Pdf.OnCompleteConversion() {
        @Override public void onSuccess() { result.append("success"); }
        @Override public void onFailed() { result.append("failed"); }
    };

    private static Html2Pdf html2Pdf(String name) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        return new Html2Pdf.Builder().context(RuntimeEnvironment.getApplication()).html(HTML).file(file).build();
    }

    /** Checks what Robolectric's WebView got, then finishes the page load as a device's WebView would. */
    private void finishPage() {
        // PdfConverter is reached through getInstance, and its WebView is read from the private
        // mWebView field.
        WebView view = ReflectionHelpers.getField(PdfConverter.getInstance(), "mWebView");
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals(HTML, loaded.data);
        assertEquals("text/html", loaded.mimeType);
        // Robolectric's WebView renders nothing: no page finishes, so nothing is written until this.
        assertEquals("", result.toString());
        PrintDocumentAdapter adapter = new RendererAdapter();
        // Every call on this proxy provider returns the same adapter, so a print adapter asked of
        // the WebView comes from RendererAdapter.
        ReflectionHelpers.setField(view, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, (p, m, a) -> adapter));
        // This is the step that starts the PDF write, so the listener fires only from here.
        shadowOf(view).getWebViewClient().onPageFinished(view, null);
    }

    @Test
    public void convertWritesPdfAndCallsOnSuccess() {
        html2Pdf("trip.pdf").convertToPdf(listener);
        finishPage();
        assertEquals("success", result.toString());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "trip.pdf").length() > 0);

        // Clears the text left by the first conversion, so that conversion and the second one are
        // kept apart.
        result.setLength(0);
        html2Pdf("quiet.pdf").convertToPdf();  // no listener: written all the same
        finishPage();
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "quiet.pdf").length() > 0);
    }

    @Test
    public void unwritableFileEndsInOnFailed() {
        // The "missing" subfolder is never created, so writing the output cannot succeed and the
        // listener is expected to get onFailed.
        html2Pdf("missing/trip.pdf").convertToPdf(listener);
        finishPage();
        assertEquals("failed", result.toString());
    }
}
