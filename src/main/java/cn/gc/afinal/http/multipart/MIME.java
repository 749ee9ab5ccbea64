/*
 * Holds one shared UTF-8 Charset constant, DEFAULT_CHARSET.
 */
package cn.gc.afinal.http.multipart;

import java.nio.charset.Charset;

public final class MIME {

    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
    
}
