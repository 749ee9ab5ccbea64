/*
 * Streams an HTTP entity's body into a target file, either truncating it or appending to a partial
 * download. It reports byte progress through an EntityCallBack, which can cancel the transfer.
 */
package cn.gc.afinal.http.entityhandler;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class FileEntityHandler {
	/***
	 * 将实体内容写入目标文件，并通过回调通知下载进度
	 */
	public Object handleEntity(HttpEntity entity, EntityCallBack callBack,
			String target, boolean isResume) throws IOException {
		File file = null;

		// A null, empty or blank target skips all work, and the method returns null.
		if (!(TextUtils.isEmpty(target) || target.trim().length() == 0)) {

			file = new File(target);
			if (!file.exists()) {
				file.createNewFile();
			}
			long speed = 0;
			FileOutputStream outputStream;
			// When resuming, the bytes already on disk become the start offset, and the stream
			// appends to the file.
			if (isResume) {
				speed = file.length();
				outputStream = new FileOutputStream(target,
						true);
			} else {
				outputStream = new FileOutputStream(target);
			}

			try {
			InputStream inputStream = entity.getContent();
			// 断点续传
			long curr = speed;
			// The total includes the earlier bytes: with 1000 on disk and a 500-byte entity, total
			// is 1500 and current is 1000.
			long total = entity.getContentLength()+curr;
			if(curr<total){
				if (callBack != null ) {
					// A false from the first progress call abandons the download and returns null.
					// A false during copying throws an IOException instead.
					if(!callBack.updateProgress(total,curr,true)){
						return null;
					}
				}
				try {
					byte[] tmp = new byte[4096];
					int l;
					while ((l = inputStream.read(tmp)) != -1) {
						outputStream.write(tmp, 0, l);
						curr+=l;
						if (callBack != null ) {
							if(!callBack.updateProgress(total,curr,false)){
								throw new IOException("stop");
							}
						}
					}
					outputStream.flush();
					if (callBack != null) {
						callBack.updateProgress(total,curr,true);
					}
				} finally {
					inputStream.close();
				}
			}
			} finally {
				outputStream.close();
			}
			
		}
		return file;
	}
}
