/*
 * Click handler for one voice message row in a chat list. A click asks the bound audio service
 * whether the message's file is playing, then either stops it or starts it, swapping the row's
 * icon to a frame animation while playback runs. Starting playback also records the message as
 * current in the static Chattingragment.playMsgId, flags the entity read and queues a database
 * status update. The service calls back through mAudioPlayCallback, which restores the idle icon.
 * When replies are enabled, each click that finds the service also sends a reply for a received
 * message.
 */
package com.ixbenex.cloudphone.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixbenex.cloudphone.CPApplication;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.audio.AudioManager;
import com.ixbenex.cloudphone.audio.IAudioPlayServiceCallback;
import com.ixbenex.cloudphone.audio.IAudioService;
import com.ixbenex.cloudphone.fragment.Chattingragment;
import com.ixbenex.cloudphone.im.ChatManage;
import com.ixbenex.cloudphone.model.ChatMsgEntity;
import com.ixbenex.cloudphone.sqlite.IMDataUtil;
import com.ixbenex.cloudphone.util.Utilities;

import java.util.HashMap;

public class VoicePlayClickListener implements View.OnClickListener {

    ImageView voiceIconView;
    private AnimationDrawable voiceAnimation = null;
    private BaseAdapter adapter;
    private boolean isReceive = false;
    private String filePath = "";
    private String msgId = "";
    private ChatMsgEntity msgEntity;
    private boolean isGroup;
    private String mSend = "";
    private String mLogin = "";
    private String mGroup = "";
    private String mCompany = "";
    private boolean mIsReply;
    private static final String TAG = "VoicePlayClickListener";
    private IAudioService mAudioService;

    public VoicePlayClickListener(ChatMsgEntity msgEntity, ImageView v,
                                  BaseAdapter adapter, boolean isReceive, String msgId,
                                  boolean isGroup, String mSend, String mLogin, String mGroup, String mCompany, boolean isReply) {
        this.adapter = adapter;
        this.voiceIconView = v;
        // The icon view's tag must hold the audio file path as a String; the cast fails for any
        // other tag type, and a null or empty path makes playVoice do nothing.
        this.filePath = (String) v.getTag();
        this.isReceive = isReceive;
        this.msgId = msgId;
        this.msgEntity = msgEntity;
        // May still be null if the service connection has not completed; onClick looks it up again
        // before use.
        mAudioService = AudioManager.getIntence().getAudioService();
        if (mAudioService == null) {
            Log.d(TAG, "mAudioService is null !!!!");
        }
        // Unless this message is the one recorded as playing, an animation left on the view is
        // stopped and the idle icon restored, so a row built for another message does not keep
        // animating.
        if (TextUtils.isEmpty(Chattingragment.playMsgId) || !Chattingragment.playMsgId.equals(msgId)) {
            if (voiceIconView.getDrawable() instanceof AnimationDrawable) {
                AnimationDrawable temp = (AnimationDrawable) voiceIconView.getDrawable();
                temp.stop();
                if (isReceive) {
                    voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
                } else {
                    voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
                }
            }

        }
        this.isGroup = isGroup;
        this.mSend = mSend;
        this.mLogin = mLogin;
        this.mGroup = mGroup;
        this.mCompany = mCompany;
        this.mIsReply = isReply;
    }

    /**
     * Stops the frame animation if one was started, puts back the idle incoming or outgoing icon,
     * and refreshes the whole list.
     */
    public void stopPlayVoice() {
        if (voiceAnimation != null) {
            voiceAnimation.stop();
        }
        if (isReceive) {
            voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing);
        } else {
            voiceIconView.setImageResource(R.drawable.chatto_voice_playing);
        }
        adapter.notifyDataSetChanged();
    }

    public void playVoice(String filePath) {
        // The animation starts only after startPlay returns without a RemoteException, and nothing
        // happens when no service is bound.
        if(!TextUtils.isEmpty(filePath)){
            try {
                if (mAudioService != null) {
                    mAudioService.startPlay(filePath, mAudioPlayCallback);
                    showAnimation();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void showAnimation() {
        if (isReceive) {
            // The animation resource is set as the image so getDrawable yields an
            // AnimationDrawable, which the cast below depends on; it is kept in voiceAnimation so
            // stopPlayVoice can halt it.
            voiceIconView.setImageResource(R.anim.voice_from_icon);
        } else {
            voiceIconView.setImageResource(R.anim.voice_to_icon);
        }
        voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
        voiceAnimation.start();
        voiceIconView.invalidate();
    }

    @Override
    public void onClick(View v) {
        // The service may have connected after construction, so it is fetched again; without one
        // the click is dropped, reply step included.
        if (mAudioService == null) {
            mAudioService = AudioManager.getIntence().getAudioService();
        }
        if (mAudioService == null) {
            Log.d(TAG, "mAudioService is null !!!!");
            return;
        }
        try {
            // The service decides play versus stop by file path, so two rows sharing a path toggle
            // the same playback.
            boolean isPlaying = mAudioService.checkPlaying(filePath);
            setCurrentRecordPath(filePath);
            if (!isPlaying) {
                // Set before the refresh so that a listener constructed for this message skips the
                // icon reset in the constructor.
                Chattingragment.playMsgId = msgId;

                // The read flag changes in memory at once for the redraw; the stored row is
                // updated later on Utilities.dbQueue, off the click path.
                msgEntity.setIsRead(0);

                adapter.notifyDataSetChanged();
                Utilities.dbQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        IMDataUtil.updateMsgStatus(msgId, CPApplication.applicationContext);
                    }
                });

                playVoice(filePath);

            } else {
                // A click on a file that is already playing stops it instead.
                mAudioService.stopPlay(filePath);

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Runs after either branch and even after a RemoteException, so each such click on a
        // received message with replies enabled sends a reply.
        if (mIsReply) {
            if (isReceive) {
                if (isGroup) {
                    // The map pairs this message id with its sender; group chats pass mGroup as
                    // the fourth argument with an empty second one, while one-to-one chats swap
                    // those two positions.
                    HashMap<String, String> linkedList = new HashMap<String, String>();
                    linkedList.put(msgId, mSend);
                    ChatManage.sendMessageReply(msgEntity, "", mLogin, mGroup, mCompany, linkedList);
                } else {
                    HashMap<String, String> linkedList = new HashMap<String, String>();
                    linkedList.put(msgId, mSend);
                    ChatManage.sendMessageReply(msgEntity, mGroup, mLogin, "", mCompany, linkedList);
                }

            }
        }
    }

    //监听音频播放状态：停止
    private IAudioPlayServiceCallback.Stub mAudioPlayCallback = new IAudioPlayServiceCallback.Stub() {
        // Any notification from the service, whatever the progress values, resets the icon and
        // refreshes the list.
        @Override
        public void notifyPlayProgress(int playProgress, int all) throws RemoteException {
            stopPlayVoice();
        }
    };

    public void setCurrentRecordPath(String recordPath) {
        String filePath = this.filePath;
    }
}
