/*
 * Describes a body's MIME type, transfer encoding, length and charset.
 */
package cn.gc.afinal.http.multipart.content;

public interface ContentDescriptor {

    String getMimeType();

    String getTransferEncoding();

    long getContentLength();

    String getCharset();
    
}
