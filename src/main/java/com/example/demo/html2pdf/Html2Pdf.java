/*
 * Holds a context, an HTML string and an output file, and hands them to the PdfConverter singleton
 * to write a PDF. The Builder gathers the three values and build creates the instance. Either
 * convertToPdf overload then starts the conversion; the listener form passes the converter's write
 * result on to the caller.
 */
package com.example.demo.html2pdf;

import android.content.Context;
import android.print.PdfConverter;

import java.io.File;

public class Html2Pdf {

    public interface OnCompleteConversion {
        void onSuccess();
        void onFailed();
    }

    private File mFile;
    private String mHtml;
    private Context mContext;


    public Html2Pdf(Context context, String html, File file) {
        this.mContext = context;
        this.mHtml = html;
        this.mFile = file;
    }


    /**
     * An exception thrown while starting the conversion is printed and reported as onFailed.
     */
    public void convertToPdf(OnCompleteConversion onCompleteConversion) {
        try {
            // Each converter callback is forwarded to the matching caller callback: write complete
            // becomes onSuccess, write failed becomes onFailed.
            PdfConverter.getInstance().onConvert(mContext, mHtml, mFile, new PdfConverter.OnComplete() {
                @Override
                public void onWriteComplete() {
                    onCompleteConversion.onSuccess();
                }

                @Override
                public void onWriteFailed() {
                    onCompleteConversion.onFailed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onCompleteConversion.onFailed();
        }
    }

    public void convertToPdf() {
        try {
            // No listener is passed, so the caller learns nothing of the result; an exception
            // thrown while starting is only printed.
            PdfConverter.getInstance().onConvert(mContext, mHtml, mFile, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class Builder {
        private Context context;
        private String html;
        private File file;


        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder html(String html) {
            this.html = html;
            return this;
        }

        public Builder file(File file) {
            this.file = file;
            return this;
        }

        /**
         * Values are not checked; any setter left uncalled passes null to the constructor.
         */
        public Html2Pdf build() {
            return new Html2Pdf(context, html, file);
        }
    }
}
