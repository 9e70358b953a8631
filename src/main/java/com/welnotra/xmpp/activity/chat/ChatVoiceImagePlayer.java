/*
 * Animates a voice-message icon on a TextView while its audio plays. start() schedules a Timer
 * task every 500 ms that posts CHANGE_BG to the Handler. handleMessage then shows the next of the
 * first three frames and counts ticks. Once the count reaches twice the duration in seconds, it
 * calls stop(), which cancels the timer and shows the fourth, resting frame. The tick counter
 * timeAlreadyPlay is shared by start, stop, isPlaying and the handler.
 */
package com.welnotra.xmpp.activity.chat;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.welnotra.ui.R;
import com.welnotra.xmpp.entity.ChatMessage;

import java.util.Timer;
import java.util.TimerTask;

public class ChatVoiceImagePlayer
{
	public static enum SOUCRE_TYPE {
		MESSAGE_SEND, MESSAGE_RECEIVE, EVENT_AUDIO
	}
	
	private ChatMessage targetMessage;//目标消息，根据消息的源是发送还是接收，更换不同的图片
	private TextView targetText;
	
	private Timer timer;
	
	/**
	 * The handler only cycles indices 0 to 2; the fourth entry is the resting frame that stop()
	 * sets.
	 */
	private int[] sendVoiceImages = new int[] 
	{
		R.drawable.chatto_voice_playing_f1,
		R.drawable.chatto_voice_playing_f2,
		R.drawable.chatto_voice_playing_f3,
		R.drawable.chatto_voice_playing
	};
	
	private int[] receiveVoiceImages = new int[] 
	{
		R.drawable.chatfrom_voice_playing_f1,
		R.drawable.chatfrom_voice_playing_f2,
		R.drawable.chatfrom_voice_playing_f3,
		R.drawable.chatfrom_voice_playing
	};
	
	private final int CHANGE_BG = 0x101;
	
	private int imageIndex = 0;
	/**
	 * Counts half-second ticks; playback ends when it reaches timeLong * 2.
	 */
	private int timeAlreadyPlay = 0;
	private int timeLong = 0;//语音时长
	/**
	 * The time-only constructor keeps this default, so both switches fall to default and the
	 * TextView's icon is never changed.
	 */
	private SOUCRE_TYPE type = SOUCRE_TYPE.EVENT_AUDIO;
	
	/**
	 * 构造语音动态图片图片播放器
	 * @param message 消息 
	 * @param time 消息时长，以秒为单位
	 * @param text 目标textview，将图片设置为其左侧或右侧图标
	 */
	public ChatVoiceImagePlayer(ChatMessage message,int time,TextView text)
	{
		this.targetMessage = message;
		this.type = message.getType() == ChatMessage.MESSAGE_TYPE.MESSAGE_SEND ? 
				SOUCRE_TYPE.MESSAGE_SEND : SOUCRE_TYPE.MESSAGE_RECEIVE;
		this.timeLong = time;

		this.targetText = text;
		timer = new Timer();
	}
	/**
	 * 构造语音动态图片图片播放器
	 * @param time 音频时长，以秒为单位
	 * @param text 目标textview，将图片设置为其左侧或右侧图标
	 */
	public ChatVoiceImagePlayer(int time,TextView text)
	{
		this.timeLong = time;
		this.targetText = text;
		
		timer = new Timer();
	}

	public ChatMessage getTargetMessage()
	{
		return targetMessage;
	}
	public void setTargetMessage(ChatMessage targetMessage)
	{
		this.targetMessage = targetMessage;
	}

	public void start()
	{
		timeAlreadyPlay = 0;
		// stop() cancels the timer, so a player started again needs a new one.
		if (timer == null)
		{
			timer = new Timer();
		}
		// A zero delay shows the first frame at once, and the 500 ms period gives two ticks per
		// second: with time 3, the animation runs six ticks.
		timer.schedule(new TimerTask() 
		{
			public void run() 
			{
				handler.sendEmptyMessage(CHANGE_BG);
			}
		},0,500);
	}
	
	public void stop()
	{
		if (timer != null) 
		{
			timer.cancel();
			timer.purge();
			timer = null;
		}
		//设置最后一帧图片
		timeAlreadyPlay = timeLong * 2;
		switch (type) 
		{
		case MESSAGE_SEND:
			// Send messages put the icon on the right of the text, and received ones put it on the
			// left.
			targetText.setCompoundDrawablesWithIntrinsicBounds
			(0,0,sendVoiceImages[3], 0);
			break;
		case MESSAGE_RECEIVE:
			targetText.setCompoundDrawablesWithIntrinsicBounds
			(receiveVoiceImages[3],0, 0, 0);
			break;
		default:
			break;
		}
	}
	
	public boolean isPlaying()
	{
		return timeAlreadyPlay < timeLong * 2;
	}
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs the player, so drawable
	 * changes requested from the timer thread run on that thread.
	 */
	private Handler handler = new Handler()
	{
	    public void handleMessage(Message msg) 
	    {
	        switch (msg.what) 
	        {
	            case CHANGE_BG:
                    switch (type) 
                    {
                    case MESSAGE_SEND:
                        targetText.setCompoundDrawablesWithIntrinsicBounds
                        (0, 0,sendVoiceImages[imageIndex], 0);
                        break;
                    case MESSAGE_RECEIVE:
                        targetText.setCompoundDrawablesWithIntrinsicBounds
                        (receiveVoiceImages[imageIndex],0, 0, 0);
                        break;
                    default:
                        break;
                    }
                    imageIndex ++;
                    // Wraps the index so frames go 0, 1, 2, 0, and so on.
                    if (imageIndex > 2)
                    {
                        imageIndex = 0;
                    }
	            	
	            	timeAlreadyPlay ++;
	            	//播放结束
	            	if (timeAlreadyPlay >= (timeLong * 2))
	            	{
	            		stop();
	            	}
	                break;
	        }
	    }
	};
}
