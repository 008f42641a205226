/*
 * Stand-in for com.android.internal.http.multipart.MultipartEntity, a hidden framework class that
 * no registry serves: a multipart/form-data HttpEntity whose boundary, length and body come from
 * commons-httpclient 3.1's MultipartRequestEntity.
 */
package com.android.internal.http.multipart;

import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MultipartEntity extends AbstractHttpEntity {
    private final MultipartRequestEntity entity;

    public MultipartEntity(Part[] parts) {
        entity = new MultipartRequestEntity(parts, new HttpMethodParams());
        setContentType(entity.getContentType());
    }

    public boolean isRepeatable() {
        return entity.isRepeatable();
    }

    public long getContentLength() {
        return entity.getContentLength();
    }

    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    public void writeTo(OutputStream out) throws IOException {
        entity.writeRequest(out);
    }

    public boolean isStreaming() {
        return false;
    }
}
