/*
 * Uploads one file plus optional text fields as a multipart/form-data POST. getInstance hands out
 * one shared instance, and setOnUploadProcessListener must be called before uploadFile, because
 * every outcome, including a missing file, is reported through the listener. The request runs on a
 * new thread, so initUpload, onUploadProcess and onUploadDone for a started upload arrive on that
 * thread, not the caller's. onUploadDone gets 1 with the response body, 2 for a missing file, or 3
 * for a non-200 status or an IOException.
 */
package com.example.supermarket.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传：在后台线程里以multipart/form-data提交一个文件和若干表单字段，进度和结果通过OnUploadProcessListener通知
 */
public class UploadUtil {

	/** 上传成功，message为服务器的返回内容 */
	private static final int UPLOAD_SUCCESS_CODE = 1;
	/** 文件不存在 */
	private static final int UPLOAD_FILE_NOT_EXISTS_CODE = 2;
	/** 服务器出错或网络失败 */
	private static final int UPLOAD_SERVER_ERROR_CODE = 3;

	/**
	 * Ten seconds, used for both the connect and the read timeout.
	 */
	private static final int TIME_OUT = 10 * 1000;
	private static UploadUtil uploadUtil;
	/**
	 * One field on the singleton, so a later setOnUploadProcessListener also redirects callbacks
	 * of an upload already running.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		onUploadProcessListener = listener;
	}

	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> param) {
		final File file = new File(filePath);
		// A missing file is reported synchronously on the caller's thread, and no thread is
		// started.
		if (!file.exists()) {
			onUploadProcessListener.onUploadDone(UPLOAD_FILE_NOT_EXISTS_CODE, "文件不存在");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(file, fileKey, requestURL, param);
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> param) {
		// A random UUID as the boundary makes it unlikely to appear inside the field values or
		// file bytes.
		String boundary = UUID.randomUUID().toString();
		String lineEnd = "\r\n";
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (param != null) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					// Each field becomes its own part: boundary line, disposition header, blank
					// line, then the value and CRLF.
					out.write(("--" + boundary + lineEnd
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\""
							+ lineEnd + lineEnd + entry.getValue() + lineEnd).getBytes("UTF-8"));
				}
			}
			// The file part header; Content-Type is always image/jpeg here, whatever the file
			// holds.
			out.write(("--" + boundary + lineEnd
					+ "Content-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
					+ file.getName() + "\"" + lineEnd
					+ "Content-Type: image/jpeg" + lineEnd + lineEnd).getBytes("UTF-8"));
			onUploadProcessListener.initUpload((int) file.length());
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int uploaded = 0;
			// Progress is the running total after each read of up to 1024 bytes: a 2500-byte file
			// reports 1024, 2048, then 2500.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				uploaded += n;
				onUploadProcessListener.onUploadProcess(uploaded);
			}
			in.close();
			// The leading CRLF ends the file bytes, and the boundary followed by -- closes the
			// whole multipart body.
			out.write((lineEnd + "--" + boundary + "--" + lineEnd).getBytes("UTF-8"));
			out.flush();
			// getResponseCode waits for the server's status; only 200 counts as success, any other
			// code becomes 3.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream response = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				// Reads the whole response into memory, reusing the upload buffer.
				for (int n; (n = response.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
				response.close();
				onUploadProcessListener.onUploadDone(UPLOAD_SUCCESS_CODE, body.toString("UTF-8"));
			} else {
				onUploadProcessListener.onUploadDone(UPLOAD_SERVER_ERROR_CODE,
						"上传失败：code=" + conn.getResponseCode());
			}
		} catch (IOException e) {
			// Failures while connecting, writing or reading all end here as code 3 with the
			// exception message.
			onUploadProcessListener.onUploadDone(UPLOAD_SERVER_ERROR_CODE, "上传失败：" + e.getMessage());
		}
	}

	public interface OnUploadProcessListener {
		/** 上传完成，responseCode为1时成功 */
		void onUploadDone(int responseCode, String message);

		/** 已上传的字节数 */
		void onUploadProcess(int uploadSize);

		/** 开始上传，文件大小 */
		void initUpload(int fileSize);
	}
}
