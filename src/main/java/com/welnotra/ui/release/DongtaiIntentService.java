/*
 * Runs one upload per intent on the IntentService worker thread, so uploads queued together run
 * one after another. The file's source id is looked up before connecting, recorded after the
 * server's first answer and removed once every byte is sent. A failure at any step ends the intent
 * with only a printed trace.
 */
package com.welnotra.ui.release;

import android.app.IntentService;
import android.content.Intent;

import com.welnotra.service.ServerUrl;
import com.welnotra.upload.FileUploadService;
import com.welnotra.upload.StreamTool;

import net.iharder.Base64;

import java.io.File;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

/**
 * Uploads a post in the background, as FleaThread and SecondThread do: to ServerUrl.HOST at the
 * extra "port", one header line with the file's length, Base64 name and saved source id, then the
 * extra "url" (the post's fields); the server answers {"status":..};sourceid=..;position=.., and
 * the file at the extra "path" ("" for none) is sent from that position. An upload cut off midway
 * resumes from where the server stopped on the next start with the same file.
 */
public class DongtaiIntentService extends IntentService {

	public DongtaiIntentService() {
		super("DongtaiIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		int port = intent.getIntExtra("port", 0);
		String path = intent.getStringExtra("path");
		// A missing path becomes an empty File, which isFile reports as false, so the header gives
		// length 0 and no bytes follow.
		File file = new File(path == null ? "" : path);
		FileUploadService fileService = new FileUploadService(this);
		try {
			String sourceid = file.isFile() ? fileService.find(file) : null;
			Socket socket = new Socket(ServerUrl.HOST, port);
			OutputStream outStream = socket.getOutputStream();
			String head = "Content-Length=" + (file.isFile() ? file.length() : 0) + ";filename="
					+ Base64.encodeBytes(file.getName().getBytes()) + ";sourceid="
					+ (sourceid == null ? "" : sourceid) + ";" + url + "\r\n";
			outStream.write(head.getBytes("UTF-8"));
			PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
			// After splitting on ';', item 1 is the source id and item 2 the position. A shorter
			// answer throws, and the exception is caught below.
			String[] items = StreamTool.readLine(inStream).split(";");
			String id = items[1].substring(items[1].indexOf("=") + 1);
			long position = Long.valueOf(items[2].substring(items[2].indexOf("=") + 1));
			if (file.isFile()) {
				if (sourceid == null) {
					// Recorded only on the first attempt, so a retry sends the id back as
					// sourceid.
					fileService.save(file, id);
				}
				RandomAccessFile in = new RandomAccessFile(file, "r");
				// Skips the bytes the server already holds.
				in.seek(position);
				byte[] buffer = new byte[1024];
				for (int len; (len = in.read(buffer)) != -1;) {
					outStream.write(buffer, 0, len);
					position += len;
				}
				in.close();
				// The record is removed only when the whole file has gone out; otherwise it is
				// kept so the upload can resume.
				if (position == file.length()) {
					fileService.delete(file);
				}
			}
			outStream.close();
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
