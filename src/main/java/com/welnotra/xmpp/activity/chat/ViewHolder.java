/*
 * Holds references to the views of one chat message row, so the row's views are looked up once and
 * reused when the row is recycled. The paired my and other fields cover the sent and received
 * sides, covering text, voice, location, time and failure marks.
 */
package com.welnotra.xmpp.activity.chat;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Has no methods; its public fields are assigned and read directly by the code that builds the
 * row.
 */
public final class ViewHolder {

	public ImageView userImage;
	public ImageView myImage;
	public ImageView otherImage;
	public TextView otherChattext;
	public TextView myChattext;
	public TextView chataddtextView;
	public ProgressBar chatProgressBar;
	public TextView chatTextTitle;
	public RelativeLayout chatTextTitleLayout; //履历タイトル
	public TextView chatTime; //履历時間
	public TextView chat_mark;
	public ProgressBar chatDownLoadProgressBar;//声音进度条
	public RelativeLayout receiveLayout;
	public RelativeLayout sendLayout;
	public RelativeLayout otherLocation_rl;
	public TextView otherLocationTextView;
	public RelativeLayout myLocation_rl;
	public TextView myLocationTextView;
	public TextView mytimetv;
	public RelativeLayout mychatRelativeLayout;//我发的文字框布局
	public RelativeLayout otherchatRelativeLayout;//我收到的文字框布局
	public RelativeLayout myRelativeLayout;//我发的语音和视频布局
	public RelativeLayout otherRelativeLayout;//我接收的语音和视频布局
	public ImageView myVoiceImage;
	public ImageView otherVoiceImage;
	public TextView othertimetv;
	public RelativeLayout myLinearLayout;
	public RelativeLayout otherLinearLayout;
	public ImageView otherPointImage;
	public ImageView otherUserImage;
	public RelativeLayout chat_top_rl;
	public TextView chatMyTextTitle;
	public ImageView myFailImage;
	public ImageView otherFailImage;
	public RelativeLayout chatMyTextTitleLayout;
	public ImageView otherChatImgMail;
}
