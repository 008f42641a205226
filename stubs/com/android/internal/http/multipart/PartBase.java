/*
 * Stand-in for com.android.internal.http.multipart.PartBase, a hidden framework class that no
 * registry serves: a Part with a name, content type, charset and transfer encoding.
 */
package com.android.internal.http.multipart;

public abstract class PartBase extends Part {
    private final String name;
    private final String contentType;
    private final String charSet;
    private final String transferEncoding;

    public PartBase(String name, String contentType, String charSet, String transferEncoding) {
        this.name = name;
        this.contentType = contentType;
        this.charSet = charSet;
        this.transferEncoding = transferEncoding;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCharSet() {
        return charSet;
    }

    public String getTransferEncoding() {
        return transferEncoding;
    }
}
