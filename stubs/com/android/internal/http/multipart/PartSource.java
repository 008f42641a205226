/*
 * Stand-in for com.android.internal.http.multipart.PartSource, a hidden framework interface that no
 * registry serves: getLength, getFileName and createInputStream, as commons-httpclient 3.1 has them.
 */
package com.android.internal.http.multipart;

public interface PartSource extends org.apache.commons.httpclient.methods.multipart.PartSource {
}
