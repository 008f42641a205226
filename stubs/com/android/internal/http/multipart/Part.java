/*
 * Stand-in for com.android.internal.http.multipart.Part, a hidden framework class that no registry
 * serves. The headers, boundaries and lengths are commons-httpclient 3.1's multipart Part.
 */
package com.android.internal.http.multipart;

public abstract class Part extends org.apache.commons.httpclient.methods.multipart.Part {
}
