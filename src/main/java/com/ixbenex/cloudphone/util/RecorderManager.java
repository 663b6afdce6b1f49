/*
 * Records microphone audio to AMR files and plays recordings back through one shared instance
 * created on first use. startRecord replaces any earlier MediaRecorder and writes to a time-named
 * file in the given directory. It must succeed before stopRecord, which stops and frees the
 * recorder and returns the file's full path. startPlaty and stopPlay work as a similar pair around
 * a separate MediaPlayer.
 */
package com.ixbenex.cloudphone.util;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class RecorderManager {

	private static RecorderManager manager;
	private MediaRecorder mediaRecorder;
	private String recordPath = "";
	private MediaPlayer mediaPlayer;
	private String recordName;

	public static RecorderManager getInstance() {
		if (manager == null) {
			manager = new RecorderManager();
		}
		return manager;
	}

	/**
	 * 开始录制录音
	 * @param recordPath
	 */
    public void startRecord(String recordPath)  {
    	try {
    		initializeAudio(recordPath);
        	// prepare must come after all the configuration done in initializeAudio. If prepare or
        	// start throws, the recorder is released and set to null.
        	mediaRecorder.prepare();
        	mediaRecorder.start();
	} catch (IllegalStateException e) {
		releaseRecorder();
		e.printStackTrace();
	} catch (IOException e) {
		releaseRecorder();
		e.printStackTrace();
	}       
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    // 设置音频文件到哪里
    private void initializeAudio(String recordPath){
        // Any previous recorder is freed first. The setters below must run in this order: audio
        // source, output format, encoder, then output file, all before prepare.
        releaseRecorder();
        mediaRecorder = new MediaRecorder();
        // 设置麦克为录音源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 输出格式为AMR_NB
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);        
        // 声音编码为AMR_NB
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 单声道
        mediaRecorder.setAudioChannels(1);
        // The name is the current time in milliseconds, so each recording gets its own file in the
        // given directory.
        recordName =  System.currentTimeMillis() + ".amr";
        // 录音文件保存这里
        String _recordPath = recordPath + File.separator + recordName;
        mediaRecorder.setOutputFile(_recordPath);
        // The full path is kept so stopRecord can return it once recording ends.
        this.recordPath = _recordPath;
    }

    
    /**
     * 停止录音
     */
    public String stopRecord(){
    	 // 停止录音
        mediaRecorder.stop();
        mediaRecorder.reset();    		
        // 释放资源
        mediaRecorder.release();
        // Nulling the field after release means a later releaseRecorder call skips it.
        mediaRecorder = null;
    	return recordPath;
    }
    
    
    /**
     * 播放录音文件
     * @param recordPathName
     */
    public void startPlaty(String recordPathName) {
    	// A new MediaPlayer replaces the field on each call. prepare is synchronous, so playback
    	// starts only after the file has loaded.
    	mediaPlayer = new MediaPlayer();
		try {
			 mediaPlayer.setDataSource(recordPathName);
			 mediaPlayer.prepare();
			 mediaPlayer.start();
		} catch (IOException  e) {
			Log.e("","播放失败--" +e.getMessage());
		}     
	}
    
    public void stopPlay(){
    	mediaPlayer.release();
    	mediaPlayer=null;
    }
}
