/*
 * Bound service that plays one voice clip at a time with MediaPlayer through the IAudioService
 * binder. startPlay stops any current clip, then prepares and starts the new one. checkPlaying and
 * stopPlay act only when the given path matches the current one. Every stop goes through stop(),
 * which clears the shared player, path and callback before it reports the last position and
 * duration, so each clip's callback is told at most once.
 */
package com.ixbenex.cloudphone.audio;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

/**
 * 语音消息播放服务：一次只播放一个语音文件，播放结束或被停止时通知该文件的回调。
 */
public class AudioServer extends Service {

    private static final String TAG = "AudioServer";

    private MediaPlayer mPlayer;
    private String mPlayPath;
    private IAudioPlayServiceCallback mCallback;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        stop();
        super.onDestroy();
    }

    /**
     * 停止并释放当前的播放器，把播放位置和总时长告诉当前文件的回调。
     */
    private void stop() {
        if (mPlayer == null) {
            return;
        }
        // The fields are cleared before the player is touched or the callback runs, so a second
        // stop returns early and a call made from the callback sees no current clip.
        MediaPlayer player = mPlayer;
        IAudioPlayServiceCallback callback = mCallback;
        mPlayer = null;
        mPlayPath = null;
        mCallback = null;
        int position = 0;
        int duration = 0;
        // Position and duration are read before stopping; any value that could not be read stays 0
        // in the report.
        try {
            position = player.getCurrentPosition();
            duration = player.getDuration();
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Release runs even when the reads failed, which frees the player either way.
        player.release();
        if (callback != null) {
            try {
                callback.notifyPlayProgress(position, duration);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private final IAudioService.Stub mBinder = new IAudioService.Stub() {

        @Override
        public void startPlay(String path, IAudioPlayServiceCallback callback) throws RemoteException {
            // 先停掉正在播放的语音，它的回调会收到停止通知
            stop();
            mPlayer = new MediaPlayer();
            mPlayPath = path;
            mCallback = callback;
            // Playing to the end also goes through stop, so a 5-second clip reports a position
            // near 5000 out of 5000 ms and its player is released.
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            try {
                mPlayer.setDataSource(path);
                // prepare blocks until the clip is ready. Any failure in setting the source,
                // preparing or starting releases the player and still reports whatever position
                // and duration could be read.
                mPlayer.prepare();
                mPlayer.start();
            } catch (Exception e) {
                Log.e(TAG, "startPlay error " + path + " " + e);
                stop();
            }
        }

        @Override
        public boolean checkPlaying(String path) throws RemoteException {
            // Returns false when nothing is loaded, when another path is current, or when the
            // current clip has stopped playing.
            return mPlayer != null && TextUtils.equals(path, mPlayPath) && mPlayer.isPlaying();
        }

        @Override
        public void stopPlay(String path) throws RemoteException {
            // A request for any path other than the current one is ignored, so it cannot stop a
            // newer clip.
            if (TextUtils.equals(path, mPlayPath)) {
                stop();
            }
        }
    };
}
