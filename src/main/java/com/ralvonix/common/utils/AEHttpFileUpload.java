/*
 * Sends one multipart/form-data POST over a single HttpURLConnection. connectForMultipart opens
 * the connection and the body stream. addFormPart and addFilePart append parts to that stream.
 * finishMultipart writes the closing boundary and closes the stream, and getResponse then reads
 * the reply as UTF-8 and disconnects. The calls must come in this order, because every writer uses
 * the os field that connectForMultipart sets. One instance serves one upload.
 */
package com.ralvonix.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** multipart/form-data 方式的 POST 上传 */
public class AEHttpFileUpload {

	private static final String LINE_END = "\r\n";
	private static final String TWO_HYPHENS = "--";

	private final String url;
	/**
	 * The boundary comes from the clock when the instance is made. It must not occur inside any
	 * part's text or data.
	 */
	private final String boundary = "AEBoundary" + System.currentTimeMillis();
	private HttpURLConnection con;
	private OutputStream os;

	public AEHttpFileUpload(String url) {
		this.url = url;
	}

	public void connectForMultipart() throws IOException {
		con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		con.connect();
		os = con.getOutputStream();
	}

	public void addFormPart(String paramName, String value) throws IOException {
		// Each part opens with "--" plus the boundary and CRLF. Its headers end with an empty
		// line, then the value follows, ending in CRLF.
		writeString(TWO_HYPHENS + boundary + LINE_END);
		writeString("Content-Disposition: form-data; name=\"" + paramName + "\"" + LINE_END);
		writeString("Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
		writeString(value + LINE_END);
	}

	public void addFilePart(String paramName, String fileName, byte[] data) throws IOException {
		writeString(TWO_HYPHENS + boundary + LINE_END);
		writeString("Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + LINE_END);
		writeString("Content-Type: application/octet-stream" + LINE_END);
		writeString("Content-Transfer-Encoding: binary" + LINE_END + LINE_END);
		// Raw bytes go straight to the stream with no escaping. The CRLF written after them ends
		// the part before the next boundary.
		os.write(data);
		writeString(LINE_END);
	}

	public void finishMultipart() throws IOException {
		// The final delimiter is the boundary with "--" on both sides. Closing os ends the request
		// body.
		writeString(TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
		os.close();
	}

	/** 服务器返回的内容 */
	public String getResponse() throws IOException {
		try {
			InputStream is = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			is.close();
			return out.toString("UTF-8");
		} finally {
			// Runs in finally, so the connection is released even when reading the reply throws.
			con.disconnect();
		}
	}

	private void writeString(String text) throws IOException {
		os.write(text.getBytes("UTF-8"));
	}
}
