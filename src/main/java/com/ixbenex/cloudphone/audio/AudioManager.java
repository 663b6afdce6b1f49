/*
 * Process-wide holder, reached through getIntence, for the audio playback service binding and for
 * message alert sounds. bindAudioServer stores the activity and binds AudioServer. The
 * IAudioService proxy arrives asynchronously in the connection callback and is cleared when the
 * connection drops, so getAudioService returns null until then. The stored activity is also the
 * context for preference reads and sound loading, so bindAudioServer has to run before the alert
 * methods. Alerts combine the "cloudphone" preferences with the system ringer mode to choose
 * nothing, vibration, a sound, or both.
 */
package com.ixbenex.cloudphone.audio;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;

public class AudioManager {

    private Activity context;
    private final static String TAG = "ZHF-AudioManager";
    /**
     * Created on the first call to getIntence and shared by every caller afterwards.
     */
    private static AudioManager sIntents;

    public static AudioManager getIntence() {
        if (sIntents == null) {
            sIntents = new AudioManager();
        }
        return sIntents;
    }

    /**
     * Set only by the connection callbacks; null before the first connection and after a
     * disconnect.
     */
    private IAudioService mAudioService;

    public IAudioService getAudioService() {
        return mAudioService;
    }

    public boolean bindAudioServer(Activity activity) {
        // Each bind replaces the stored activity, so later alerts use the most recently bound one.
        context = activity;
        Intent intent = new Intent(activity, AudioServer.class);
        // Restricting the intent to this app's own package keeps it from resolving to a service in
        // another app.
        intent.setPackage(activity.getPackageName());
        // Returns whether the bind request was accepted; BIND_AUTO_CREATE starts the service if
        // needed, but the proxy is only available once onServiceConnected runs.
        return activity.bindService(intent, mAudioConnection, Context.BIND_AUTO_CREATE);

    }

    /**
     * Unbinds the connection; an activity that is not bound is ignored.
     */
    public void unbindAudioServer(Activity activity) {
        try {
            activity.unbindService(mAudioConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    //Audio Server Connect
    private ServiceConnection mAudioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.  We are communicating with our
            // service through an IDL interface, so get a client-side
            // representation of that from the raw service object.
            mAudioService = IAudioService.Stub.asInterface(service);
            Log.d("ChatRoomActivity", "IAudioService binded success.");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mAudioService = null;
            Log.d("ChatRoomActivity", "IAudioService unbinded success.");
        }
    };


    public void playBySetting() {
        boolean shake;
        // A missing isShake key counts as enabled, the same result as the getBoolean default.
        if (!PreferencesManager.getInstance(context).getSharePreference("cloudphone").contains("isShake")) {
            shake = true;
        } else {
            shake = PreferencesManager.getInstance(context).getBoolean("cloudphone", "isShake", true);
        }
        notificationPlay(shake);
    }

    /**
     * m_is_clickSound controls vibration only, while the sound depends on the isVoice preference;
     * nothing happens at all when isreceive_msg is false.
     */
    public void notificationPlay(boolean m_is_clickSound) {

        boolean isreceive_msg;
        if (!PreferencesManager.getInstance(context).getSharePreference("cloudphone").contains("isreceive_msg")) {
            isreceive_msg = true;
        } else {
            isreceive_msg = PreferencesManager.getInstance(context).getBoolean("cloudphone", "isreceive_msg", true);
        }

        if (isreceive_msg) {
            boolean m_is_voice;
            if (!PreferencesManager.getInstance(context).getSharePreference("cloudphone").contains("isVoice")) {
                m_is_voice = true;
            } else {
                m_is_voice = PreferencesManager.getInstance(context).getBoolean("cloudphone", "isVoice", true);
            }
            android.media.AudioManager audioManager = (android.media.AudioManager) CPApplication.applicationContext.getSystemService(Context.AUDIO_SERVICE);
            // Silent mode does nothing; vibrate mode only vibrates, and only when m_is_clickSound
            // is set; normal mode may play a sound and then also vibrate.
            switch (audioManager.getRingerMode()) {
                case android.media.AudioManager.RINGER_MODE_SILENT:
                    break;
                case android.media.AudioManager.RINGER_MODE_VIBRATE:
                    if (m_is_clickSound) {
                        Vibrator vib = (Vibrator) CPApplication.applicationContext.getSystemService(Service.VIBRATOR_SERVICE);
                        // Android reads the array as alternating off and on durations in
                        // milliseconds: wait 100, vibrate 400, wait 100, vibrate 400; repeat index
                        // -1 plays it once.
                        long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
                        vib.vibrate(pattern, -1);
                    }
                    break;
                case android.media.AudioManager.RINGER_MODE_NORMAL:
                    if (m_is_voice) {
                        // voice_type 0, or a missing key, selects the system default notification
                        // sound; values 1 to 3 select bundled sounds through initMediaPlayer.
                        int selectId = 0;
                        if (PreferencesManager.getInstance(context).getSharePreference("cloudphone").contains("voice_type")) {
                            selectId = PreferencesManager.getInstance(context).getInt("cloudphone", "voice_type", 0);
                        }
                        if (selectId == 0) {
                            // The player is prepared synchronously before start and released on
                            // completion; any failure while loading releases it at once.
                            MediaPlayer mp = new MediaPlayer();
                            try {
                                mp.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                                mp.prepare();
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                                mp.start();
                            } catch (Exception e) {
                                e.printStackTrace();
                                mp.release();
                            }
                        } else {
                            try {
                                // The selection here is non-zero, and initMediaPlayer reads the
                                // same key again to pick the raw resource.
                                MediaPlayer mp = initMediaPlayer();
                                mp.start();
                                // The listener is attached right after start; the player releases
                                // itself when playback completes.
                                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        mp.release();
                                    }
                                });
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                    if (m_is_clickSound) {
                        Vibrator vib = (Vibrator) CPApplication.applicationContext.getSystemService(Service.VIBRATOR_SERVICE);
                        long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
                        vib.vibrate(pattern, -1);
                    }
                    Log.d(TAG, "AudioManager.RINGER_MODE_NORMAL==shakeOn is " + m_is_clickSound);
                    break;
            }
        }
    }

    private MediaPlayer initMediaPlayer() {
        MediaPlayer mp = null;
        // Maps voice_type 1, 2 and 3 to raw sounds; 0 and any other value leave the result null.
        int selectId = PreferencesManager.getInstance(context).getInt("cloudphone", "voice_type", 0);
        switch (selectId) {
            case 0:
                break;
            case 1:
                mp = MediaPlayer.create(context, R.raw.msg1);
                break;
            case 2:
                mp = MediaPlayer.create(context, R.raw.msg2);
                break;
            case 3:
                mp = MediaPlayer.create(context, R.raw.msg3);
                break;
        }
        return mp;
    }

    /**
     * Reports how the calling tone ended: true after playback completes, false when starting it
     * threw IllegalStateException.
     */
    public interface OnPlaySuccessListener {
        void onPlaySuccess(boolean isSuccess);
    }

    public void startPlayCalling(final OnPlaySuccessListener listener){
        try {
                // Plays the bundled calling sound once; the listener fires only after playback
                // ends and the player is released.
                MediaPlayer mp = MediaPlayer.create(context, R.raw.calling);
                mp.start();
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                        if(listener!=null) {
                            listener.onPlaySuccess(true);
                        }
                    }
                });

    } catch (IllegalStateException e) {
        e.printStackTrace();
            if (listener != null) {
                listener.onPlaySuccess(false);
            }
    }
    }

}
