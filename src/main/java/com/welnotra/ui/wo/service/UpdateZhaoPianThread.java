/*
 * Uploads a picture file over a raw socket and can resume. The source id that the server gave on
 * an earlier try is looked up by file and sent in the header, and the server answers with the
 * offset to continue from. Only the bytes from that offset on are sent. Output is then shut down
 * and the reply stream drained until the server closes. The stored source id is dropped
 * afterwards, and any status other than "1" becomes an IOException.
 */
package com.welnotra.ui.wo.service;

import android.content.Context;

import com.welnotra.service.ServerUrl;
import com.welnotra.upload.FileUploadService;
import com.welnotra.upload.StreamTool;

import net.iharder.Base64;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

import org.json.JSONObject;

/**
 * 上传头像（断点续传）, as FleaThread uploads a flea item: one header line
 * "Content-Length=..;filename=<Base64>;sourceid=..;<userId>;id=<userId>&imageHeadAdress=<file name>&oldImageHeadAdress=.."
 * to port 7882, the server's answer {"status":..};sourceid=..;position=.., then the file from that position.
 * The server keeps the picture under client-img/<file name> as the user's new head image.
 */
public class UpdateZhaoPianThread {

	public static final int PORT = 7882;

	/** Runs on the calling thread; throws when the upload did not go through. */
	public String startThread(Context context, String path, Long userId, String oldImageHeadAdress) throws Exception {
		File file = new File(path);
		FileUploadService fileService = new FileUploadService(context);
		// null on a first attempt, and the header then carries an empty sourceid so the server
		// assigns a new one.
		String sourceid = fileService.find(file);
		Socket socket = new Socket(ServerUrl.HOST, PORT);
		try {
			OutputStream outStream = socket.getOutputStream();
			String head = "Content-Length=" + file.length() + ";filename=" + Base64.encodeBytes(file.getName().getBytes())
					+ ";sourceid=" + (sourceid == null ? "" : sourceid) + ";" + userId + ";id=" + userId
					+ "&imageHeadAdress=" + file.getName() + "&oldImageHeadAdress=" + oldImageHeadAdress + "\r\n";
			outStream.write(head.getBytes("UTF-8"));
			PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
			// Split on ';': items[0] is the JSON status, items[1] is "sourceid=..", items[2] is
			// "position=..".
			String[] items = StreamTool.readLine(inStream).split(";");
			String status = new JSONObject(items[0]).getString("status");
			if (sourceid == null) {
				// Stored only when new, so an interrupted upload of the same path resumes under
				// this id.
				fileService.save(file, items[1].substring(items[1].indexOf("=") + 1));
			}
			RandomAccessFile in = new RandomAccessFile(file, "r");
			// Resumes at the server's offset: for a 5000-byte file and position=3072, only the
			// last 1928 bytes are sent.
			in.seek(Long.valueOf(items[2].substring(items[2].indexOf("=") + 1)));
			byte[] buffer = new byte[1024];
			for (int len; (len = in.read(buffer)) != -1;) {
				outStream.write(buffer, 0, len);
			}
			in.close();
			// Half-closing tells the server the file is complete while the reply side stays open.
			socket.shutdownOutput();
			// the server closes the connection once it holds the picture
			while (inStream.read() != -1) {
			}
			// Removed before the status check, so even a refused upload starts from the beginning
			// next time.
			fileService.delete(file);
			if (!"1".equals(status)) {
				throw new IOException("upload refused: " + status);
			}
			return status;
		} finally {
			socket.close();
		}
	}
}
