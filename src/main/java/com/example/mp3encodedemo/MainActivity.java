/*
 * Encodes a PCM file bundled in the app's assets into an MP3 on external storage, then plays it
 * back. Encoding runs in an AsyncTask using an Mp3EncoderHelper built from AudioRecord's minimum
 * buffer size for 44100 Hz mono 16-bit PCM. onPreExecute sets mIsEncoding and onPostExecute clears
 * it, so encode clicks are ignored while a task runs. The play button is enabled only after the
 * encoder returns a positive result. stop() releases the shared MediaPlayer and sets it to null,
 * so play() has to build a new one each time.
 */
package com.example.mp3encodedemo;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.raldeza.dubbler.encode.EncodeingInterruptException;
import com.raldeza.dubbler.encode.Mp3EncoderHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity implements View.OnClickListener{
	
	private static final int SAMPLE_RATE = 44100;
	/**
	 * One channel, matching the CHANNEL_IN_MONO used to size the buffer below.
	 */
	private static final int NUM_CHANNEL = 1;
	/**
	 * define in assets
	 */
    private static final String PCM_PATH = "test_encode.pcm";
    /**
     * define in SDcard
     */
    private final String DEST_PATH = Environment.getExternalStorageDirectory() + "/test.mp3";
    private Button mBtnEncode = null;
    private Button mBtnPlay = null;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Set in onPreExecute and cleared in onPostExecute; encode() does nothing while it is true.
     */
    private volatile boolean mIsEncoding = false;
    private Mp3EncoderHelper mMp3EncoderHelper = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        
        mBtnEncode = (Button)findViewById(R.id.encode);
        mBtnPlay = (Button)findViewById(R.id.play);
        
        // Kept disabled until an encode finishes with a positive result, so playback cannot start
        // before an MP3 exists.
        mBtnPlay.setEnabled(false);
        
        mBtnEncode.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        
        mMediaPlayer = new MediaPlayer();

        // The minimum record buffer for 44100 Hz mono 16-bit PCM is passed as the helper's only
        // constructor argument.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
        mMp3EncoderHelper = new Mp3EncoderHelper(bufferSize);

    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.encode) {
			encode();
		} else if (v.getId() == R.id.play) {
			play();
		}
	}
	
	private void encode() {
		if (!mIsEncoding) {
			// Playback is released before the old output file is deleted.
			stop();
			File mp3File = new File(DEST_PATH);
			if (mp3File.exists()) {
				mp3File.delete();				
			}
			new EncodeTask().execute();

		}
	}
		
	private void play() {
		// stop() always leaves mMediaPlayer null, so the check below always creates a fresh player
		// in its idle state, ready for setDataSource.
		stop();
		try {
			File mp3File = new File(DEST_PATH);
			if (mp3File.exists()) {
				if (mMediaPlayer == null) {
					mMediaPlayer  = new MediaPlayer();
				}
				mMediaPlayer.setDataSource(DEST_PATH);
		        mMediaPlayer.prepare();
		        mMediaPlayer.start();				
			}
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (SecurityException ex) {
			ex.printStackTrace();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

	}
	
	private void stop() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private class EncodeTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... v) {
			// Stays 0 if the file cannot be created or an exception is caught, which keeps the
			// play button disabled.
			Integer result = 0;
			InputStream inputStream = null;
			try {
				inputStream = getAssets().open(PCM_PATH);
				File mp3File = new File(DEST_PATH);
				if (mp3File.exists()) {
					mp3File.delete();
					
				}
				// Encoding runs only when a new empty file was actually created; otherwise the
				// result remains 0.
				if (mp3File.createNewFile()) {
					result = mMp3EncoderHelper.encode(inputStream, SAMPLE_RATE, NUM_CHANNEL, DEST_PATH, "title", "artist", "I don't know", null);		
				}

			} catch (IOException e) {
				e.printStackTrace();

			} catch (EncodeingInterruptException e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
						inputStream = null;
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only a positive encoder result enables playback, but mIsEncoding is cleared in every
			// case.
			if (result != null && result > 0) {
				mBtnPlay.setEnabled(true);
			}
			mIsEncoding = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground starts, so a second encode click is
			// already ignored.
			mIsEncoding = true;
			stop();
			mBtnPlay.setEnabled(false);
		}
	}
	
}
