/*
 * Content part of a multipart entity that writes its bytes to a stream, reports a file name and
 * accepts progress info.
 */
package cn.gc.afinal.http.multipart.content;

import cn.gc.afinal.http.multipart.MultipartEntity;

import java.io.IOException;
import java.io.OutputStream;

public interface ContentBody extends ContentDescriptor {

    void writeTo(OutputStream out) throws IOException;
    
    String getFilename();
    
	void setCallBackInfo(MultipartEntity.CallBackInfo callBackInfo);
	
}
