package com.nostra13.universalimageloader.core.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import org.apache.http.client.HttpClient;

public class DateImageDownloader extends HttpClientImageDownloader {
	
	public static final int bgColor = Color.parseColor("#1E88E5");
	public static final int WIDTH = 200;
	public static final int HEIGHT = 200;
	
	private int paddingTop = 20;
	private int paddingBottom = 20;
	private int paddingLeft = 20;
	private int paddingRight = 20;
	
	/**
	 * 绘制文字的Paint
	 */
	private Paint textPaint = new TextPaint();
	
	public DateImageDownloader(Context context, HttpClient httpClient) {
		super(context, httpClient);
		
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.WHITE);
		// Center alignment makes the x given to drawText the middle of the text, so both lines are
		// centered on WIDTH / 2.
		textPaint.setTextAlign(Paint.Align.CENTER);
	}
	
	@Override
	public InputStream getStream(String imageUri, Object extra) 
			throws IOException {
		if (imageUri.startsWith("date://")) {
			return getStreamFromDate(imageUri,extra);
		}
		return super.getStream(imageUri, extra);
	}
	
	protected InputStream getStreamFromDate(String imageUri, Object extra) 
			throws IOException {
		java.io.ByteArrayInputStream returnStream = null;
		//从URI中截取日期（毫秒数）
		String date = imageUri.substring("date://".length());
		
		if(!TextUtils.isEmpty(date) && TextUtils.isDigitsOnly(date)){
			//根据提供的日期来创建日历
			Calendar calendar = Calendar.getInstance();
			long time = Long.parseLong(date);
			// The calendar uses the device's default time zone, so the same millisecond value can
			// show a different day on another device.
			calendar.setTimeInMillis(time);
			String yearAndMonth,dateStr;
			
			Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			//绘制背景颜色
			canvas.drawColor(bgColor);
			// Calendar.MONTH counts from zero, so March gives 2 + 1 = 3, which is written as 03
			// after the year and a dot.
			int month = calendar.get(Calendar.MONTH) + 1;
			yearAndMonth = calendar.get(Calendar.YEAR) + "." + (month > 9 ? month : "0" + month);
			
			int day = calendar.get(Calendar.DATE);
			dateStr = "" + calendar.get(Calendar.DATE);
			// Days below 10 get a leading zero, so day 7 becomes 07.
			dateStr = day > 9 ? dateStr : "0" + dateStr;
			
			int yMargin = 5;
			// With 20 px side padding this is (200 - 20 - 20) / 7 * 2 ≈ 45.7 px, the text size for
			// the year-month line.
			float monthYearHeight = ((WIDTH- paddingRight) - paddingLeft) / 7f * 2f;//为了计算dateHeight
			// 30/14 of 45.7 gives about 98 px for the day number.
			float dateHeight = 30f * monthYearHeight / 14f; //日期字号为年月字号的 30/14 倍
			float dateCenterX = WIDTH / 2f; //绘制时是按照矩形的中心点计算
			
			//绘制日期叠字
			textPaint.setColor(Color.WHITE);
			// drawText treats y as the baseline, so the day's baseline sits at 20 + 97 = 117.
			int dateY = paddingTop + (int) dateHeight;
			textPaint.setTextSize(dateHeight);
			canvas.drawText(dateStr, dateCenterX, dateY, textPaint);
			
			//绘制年月叠字
			int monthYearY = dateY + yMargin + (int) monthYearHeight;
			// The year-month baseline falls at 117 + 5 + 45 = 167, inside the 200 px height.
			textPaint.setTextSize(monthYearHeight);
			canvas.drawText(yearAndMonth, dateCenterX, monthYearY, textPaint);
			
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument 0 has no effect; the encoded bytes are then
			// wrapped in a new input stream for the loader to read.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0 , stream);
			returnStream = new ByteArrayInputStream(stream.toByteArray());
		}
		
		return returnStream;
	}

}
