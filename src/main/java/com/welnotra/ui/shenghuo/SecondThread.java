/*
 * Uploads a local file and a book listing to a server over a raw socket, resuming from where an
 * earlier attempt stopped. `run` first asks `FileUploadService` for an id recorded for this file.
 * It then sends one header line carrying the file length, the Base64 file name, that id and the
 * URL-encoded `usedBooks` fields. The server's reply gives a JSON status, an upload id and the
 * byte offset to start from, and the file is then streamed from that offset. `startThread` fills
 * the shared fields and calls `run` on the caller's thread, so it returns only after the transfer
 * ends.
 */
package com.welnotra.ui.shenghuo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.welnotra.service.ServerUrl;
import com.welnotra.ui.shenghuo.model.UsedBooks;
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

public class SecondThread implements Runnable{
	private File file = null;
	private FileUploadService fileService;
	private boolean isPause = false;
	UsedBooks usedBooks;
	private String status = "";

	public void run() {
		try {
			String sourceid = fileService.find(file);
			Socket socket = new Socket(ServerUrl.HOST,7880);//连接转发程序的连接端口
			OutputStream outStream = socket.getOutputStream();
			// The header is semicolon-separated key parts followed by a query string, and the
			// trailing "\r\n" ends the line the server reads. A null source id is sent as an empty
			// value, which marks a fresh upload.
			String head = "Content-Length="+ file.length()+ ";filename="+ Base64.encodeBytes(file.getName().getBytes()) + ";sourceid="+ (sourceid==null?"":sourceid) +";"+ usedBooks.getUserId()+ ";"
					+ "userAccountId=" + usedBooks.getUserId() + "&schoolId="+ usedBooks.getSchoolId() + "&state="+ usedBooks.getState() + "&booksId="+ usedBooks.getBooksId()
					+ "&bookTitle="+ URLEncoder.encode(usedBooks.getBookTitle()) + "&price=" + usedBooks.getPrice() + "&author="
					+ URLEncoder.encode(usedBooks.getAuthor()) + "&press="+URLEncoder.encode(usedBooks.getPress()) + "&binding="
					+ usedBooks.getBinding() + "&conditions=" + usedBooks.getConditions() + "&contactor="
					+ URLEncoder.encode(usedBooks.getContactor()) + "&telephone="+ URLEncoder.encode(usedBooks.getTelephone()) + "&qq="
					+ URLEncoder.encode(usedBooks.getQq()) + "&details="+ URLEncoder.encode(usedBooks.getDetails()) + "&image="+ file.getName() + "\r\n";
			outStream.write(head.getBytes());
			PushbackInputStream inStream = new PushbackInputStream(socket.getInputStream());
			String response = StreamTool.readLine(inStream);
			String[] items = response.split(";");
			status = new JSONObject(items[0]).getString("status");//第一个为状态信息
			// Keeps the text after the first '=' of the second reply item, so an item "x=42"
			// yields "42". Without '=', indexOf returns -1 and the whole item is kept.
			String id = items[1].substring(items[1].indexOf("=")+1);//第二个分隔符存放的是id
			String position = items[2].substring(items[2].indexOf("=")+1);
			// Only a first upload records the server's id, so a later attempt finds it through
			// find() and resumes instead of starting again.
			if(sourceid==null){
				fileService.save(file, id);
			}
			RandomAccessFile fileOutStream = new RandomAccessFile(file, "r");
			// The server's offset says how much it already holds; for example, position 2048 skips
			// the first 2048 bytes of the file.
			fileOutStream.seek(Long.valueOf(position));
			byte[] buffer = new byte[1024];
			Long length = new Long(position);
			int len = -1;
			while( (len = fileOutStream.read(buffer)) != -1){
				// A pause stops the copy early, so the counted length stays below the file size
				// and the resume record survives.
				if(isPause) break;
				outStream.write(buffer, 0, len);
				length += len;
			}
			fileOutStream.close();
			inStream.close();
			outStream.close();
			socket.close();
			// The Long total is unboxed and compared with the file size, so the record is deleted
			// only when every byte from the offset to the end was written.
			if(length==file.length()){//此时证明文件已经上传成功了
				fileService.delete(file);
			}
		}catch (SocketException e1) {
			Message msg=new Message();
			Bundle data=msg.getData();
			data.putInt("type", 1);
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();;
		}
	}
	/**
	 * Because run() executes synchronously here, status is the server's value, or "" if anything
	 * failed before the reply was parsed.
	 */
	public String startThread(Context context,String path,UsedBooks usedBooks){
		this.usedBooks = usedBooks;
		this.file = new File(path);
		this.fileService = new FileUploadService(context);
		run();
		return status;
	}
}
