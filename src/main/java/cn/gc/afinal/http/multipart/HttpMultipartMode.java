/*
 * Declares the two multipart modes, STRICT and BROWSER_COMPATIBLE.
 */
package cn.gc.afinal.http.multipart;

public enum HttpMultipartMode {
    STRICT, 
    
    BROWSER_COMPATIBLE
}
