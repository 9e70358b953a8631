/*
 * Uploads a flea-market listing together with one image file over a raw socket to port 7881 of
 * ServerUrl.HOST, resuming from the byte position the server reports. startThread stores the
 * listing, the file and a FileUploadService, then calls run directly on the caller's thread, so it
 * blocks until the upload ends and returns the status taken from the server's reply. run asks the
 * service for a stored sourceid for the file and sends a one-line header with the size, Base64
 * file name, sourceid and form-encoded listing fields. It then reads a semicolon-separated reply,
 * records a new id when none was stored, and streams the file from the given position; the stored
 * record is deleted once the whole file has gone out.
 */
package com.welnotra.ui.shenghuo;

import android.content.Context;
import android.os.Message;

import com.welnotra.service.ServerUrl;
import com.welnotra.ui.shenghuo.model.FleaMarket;
import net.iharder.Base64;
import com.welnotra.upload.FileUploadService;
import com.welnotra.upload.StreamTool;

import java.io.File;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 上传跳蚤市场信息及图片文件（断点续传）
 */
public class FleaThread implements Runnable {

	FleaMarket fleaMarket;

	private File file = null;// 上传的文件  
	private boolean isPause = false;// 暂停标志  
	private FileUploadService fileService;
	private String status="";

	@Override
	public void run() {
		try {
			String sourceid = fileService.find(file);
			Socket socket = new Socket(ServerUrl.HOST, 7881);
			OutputStream outStream = socket.getOutputStream();
			String head = "Content-Length=" + file.length() + ";filename="
					+ Base64.encodeBytes(file.getName().getBytes()) + ";sourceid="
					+ (sourceid == null ? "" : sourceid) + ";" +fleaMarket.getUserId()+";"
					+"userAccountId="+fleaMarket.getUserId()
					+"&schoolId="+fleaMarket.getSchoolId()
					+"&status="+fleaMarket.getStatus()
					+"&salesId="+fleaMarket.getSalesId()
					+"&title="+URLEncoder.encode(fleaMarket.getTitle())
					+"&price="+fleaMarket.getPrice()
					+"&conditions="+fleaMarket.getConditions()
					+"&contactor="+URLEncoder.encode(fleaMarket.getContactor())
					+"&phone="+fleaMarket.getPhone()
					+"&qq="+fleaMarket.getQq()
					+"&descriptions="+URLEncoder.encode(fleaMarket.getDescriptions())
					+"&image="+file.getName()
					+ "\r\n";
			
			outStream.write(head.getBytes());
			PushbackInputStream inStream = new PushbackInputStream(
					socket.getInputStream());
			String response = StreamTool.readLine(inStream);
			// The reply must hold at least three semicolon-separated parts: a JSON object carrying
			// "status", then two parts whose text after the first '=' is the id and the start
			// offset.
			String[] items = response.split(";");
			status = new JSONObject(items[0]).getString("status"); //状态
			String ID = items[1].substring(items[1].indexOf("=") + 1);
			String position = items[2].substring(items[2].indexOf("=") + 1);
			if (sourceid == null) {
				fileService.save(file, ID);
			}
			RandomAccessFile fileOutStream = new RandomAccessFile(file, "r");
			// Resuming skips bytes the server already has, so a position of 2048 sends the file
			// from byte 2048 onward.
			fileOutStream.seek(Long.valueOf(position)); // 设置开始长度
			byte[] buffer = new byte[1024];
			Long length = Long.valueOf(position);
			int len = -1;
			while ((len = fileOutStream.read(buffer)) != -1 && !isPause) {
				outStream.write(buffer, 0, len);
				length += len;
			}
			fileOutStream.close();
			inStream.close();
			outStream.close();
			socket.close();
			// length starts at the resume position, so it reaches file.length() only when the loop
			// read to end of file rather than stopping on isPause.
			if (length.longValue() == file.length()) {
				fileService.delete(file);
			}
		} catch (SocketException e) {
			Message msg = new Message();
			msg.getData().putInt("type", 1);
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String startThread(Context context, String fileStr, FleaMarket fleaMarket) {
		this.fleaMarket = fleaMarket;
		this.file = new File(fileStr);
		this.fileService = new FileUploadService(context);
		this.run();
		return status;
	}

}
