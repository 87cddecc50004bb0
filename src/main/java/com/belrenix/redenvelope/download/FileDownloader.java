package com.belrenix.redenvelope.download;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 文件下载器. Saves the file at downloadUrl into saveDir under the (decoded) last segment of the
 * URL's path, split over threadNum threads, and sends what = 0 to the handler when it is complete.
 */
public class FileDownloader {

	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	private Handler handler;
	private Exception error;

	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum, Handler handler)
			throws Exception {
		this.downloadUrl = downloadUrl;
		this.saveFile = new File(saveDir, URLDecoder.decode(
				downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1), "UTF-8"));
		this.threadNum = threadNum;
		this.handler = handler;
	}

	/**
	 * 开始下载, blocking until every part is written.
	 */
	public void download() throws Exception {
		if (threadNum < 2) {
			downloadPart(0, -1);
		} else {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(5000);
			int fileSize = conn.getContentLength();
			conn.disconnect();
			if (fileSize <= 0) {
				throw new Exception("unknown file size");
			}
			RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
			file.setLength(fileSize);
			file.close();
			int block = (fileSize + threadNum - 1) / threadNum;
			Thread[] threads = new Thread[threadNum];
			for (int i = 0; i < threadNum; i++) {
				final int start = i * block;
				final int end = Math.min(fileSize, start + block) - 1;
				threads[i] = new Thread() {
					@Override
					public void run() {
						try {
							downloadPart(start, end);
						} catch (Exception e) {
							error = e;
						}
					}
				};
				threads[i].start();
			}
			for (Thread thread : threads) {
				thread.join();
			}
			if (error != null) {
				throw error;
			}
		}
		handler.sendEmptyMessage(0);
	}

	/**
	 * Writes bytes start..end of the file (end -1: the whole file).
	 */
	private void downloadPart(int start, int end) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		if (end >= 0) {
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new Exception("no range support");
			}
		}
		InputStream is = conn.getInputStream();
		try {
			RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
			try {
				if (end < 0) {
					file.setLength(0);
				}
				file.seek(start);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					file.write(buffer, 0, len);
				}
			} finally {
				file.close();
			}
		} finally {
			is.close();
			conn.disconnect();
		}
	}
}
