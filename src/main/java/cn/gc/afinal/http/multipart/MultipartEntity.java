/*
 * Builds a multipart/form-data request body from string and file parts and writes them in the
 * order they were added. Each part is framed by a random boundary, and a closing boundary line
 * follows the last part. getContentLength adds up the same pieces that writeTo writes, so the
 * length announced in advance matches the bytes that follow. Every write goes through one helper,
 * which advances the written-byte count and asks the registered callback whether to continue; a
 * refusal becomes an IOException.
 */
package cn.gc.afinal.http.multipart;

import cn.gc.afinal.http.entityhandler.EntityCallBack;
import cn.gc.afinal.http.entityhandler.UploadCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * multipart/form-data请求体，字符串参数和文件参数按加入顺序写出，写文件时通过回调通知上传进度
 */
public class MultipartEntity extends AbstractHttpEntity implements UploadCallBack {

	private static final byte[] CR_LF = { '\r', '\n' };

	private final String boundary;
	private final List<Part> parts = new ArrayList<Part>();
	private final CallBackInfo callBackInfo = new CallBackInfo();

	public MultipartEntity() {
		// Uses 32 hex characters from a random UUID with its dashes removed. The same boundary
		// appears in the Content-Type and in every delimiter.
		this.boundary = UUID.randomUUID().toString().replace("-", "");
		setContentType("multipart/form-data; boundary=" + boundary);
	}

	public void addPart(String name, String value) {
		Part part = new Part();
		part.header.addField(new MinimalField("Content-Disposition", "form-data; name=\"" + name + "\""));
		part.header.addField(new MinimalField("Content-Type", "text/plain; charset=" + MIME.DEFAULT_CHARSET.name()));
		part.data = value.getBytes(MIME.DEFAULT_CHARSET);
		parts.add(part);
	}

	public void addPart(String name, File file) {
		Part part = new Part();
		part.header.addField(new MinimalField("Content-Disposition", "form-data; name=\"" + name
				+ "\"; filename=\"" + file.getName() + "\""));
		part.header.addField(new MinimalField("Content-Type", "application/octet-stream"));
		part.file = file;
		parts.add(part);
	}

	@Override
	public void setCallBack(EntityCallBack callBack) {
		callBackInfo.callBack = callBack;
	}

	@Override
	public long getContentLength() {
		// Each part adds its delimiter and header bytes, its data or file bytes, and a CRLF; the
		// closing line comes last. For example, "--" plus 32 boundary characters plus "--\r\n" is
		// 38 characters. File sizes are read at call time.
		long length = 0;
		for (Part part : parts) {
			length += partHead(part).length + part.length() + CR_LF.length;
		}
		return length + closing().length;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// Reset on every call, so a retried request restarts progress from zero against a freshly
		// computed total.
		callBackInfo.totalLength = getContentLength();
		callBackInfo.pos = 0;
		for (Part part : parts) {
			write(out, partHead(part));
			if (part.file == null) {
				write(out, part.data);
			} else {
				// Files are streamed in 4 KB chunks instead of being loaded whole, and each chunk
				// reports progress.
				InputStream in = new FileInputStream(part.file);
				try {
					byte[] tmp = new byte[4096];
					int l;
					while ((l = in.read(tmp)) != -1) {
						write(out, tmp, l);
					}
				} finally {
					in.close();
				}
			}
			write(out, CR_LF);
		}
		write(out, closing());
		out.flush();
	}

	private void write(OutputStream out, byte[] b) throws IOException {
		write(out, b, b.length);
	}

	private void write(OutputStream out, byte[] b, int len) throws IOException {
		out.write(b, 0, len);
		callBackInfo.pos += len;
		// A callback that returns false aborts the write with an IOException, which ends the
		// current attempt.
		if (callBackInfo.callBack != null
				&& !callBackInfo.callBack.updateProgress(callBackInfo.totalLength, callBackInfo.pos, false)) {
			throw new IOException("stop");
		}
	}

	private byte[] partHead(Part part) {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(boundary).append("\r\n");
		for (MinimalField field : part.header) {
			sb.append(field.toString()).append("\r\n");
		}
		sb.append("\r\n");
		return sb.toString().getBytes(MIME.DEFAULT_CHARSET);
	}

	private byte[] closing() {
		return ("--" + boundary + "--\r\n").getBytes(MIME.DEFAULT_CHARSET);
	}

	@Override
	public InputStream getContent() throws IOException {
		// The body can only be produced through writeTo; asking for a stream throws an unchecked
		// exception.
		throw new UnsupportedOperationException("Multipart entity is written with writeTo");
	}

	@Override
	public boolean isRepeatable() {
		// Parts are kept as bytes or Files, so writeTo can run again for a retry.
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	private static class Part {
		final MinimalFieldHeader header = new MinimalFieldHeader();
		byte[] data;
		File file;

		long length() {
			// String parts hold their encoded bytes; file parts hold only the File, whose length
			// is read when asked.
			return file == null ? data.length : file.length();
		}
	}

	/**
	 * 上传进度信息：回调、总长度和已写出的长度
	 */
	public static class CallBackInfo {
		public EntityCallBack callBack;
		public long totalLength;
		public long pos;
	}
}
