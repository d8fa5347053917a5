/*
 * Shows an incoming video call screen for the FakeAVChatInfo passed in the intent: it rings, shows
 * the per-minute price and plays the item's video on a SurfaceView through a MediaPlayer. Playback
 * is driven by callbacks: surfaceCreated attaches the surface and starts async preparation,
 * onPrepared sizes the view and starts the video, and onInfo hides the mask once frames render.
 * Answering opens the one-key recharge window instead of connecting, refusing closes the screen,
 * and a 20 second timer closes it unless that window is open. The flags hasTimeout and
 * hasRechargeWin, checked together in judgeFinish, coordinate those exits.
 */
package com.pelvonor.chat.modules.avchat.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.model.FakeAVChatInfo;
import com.pelvonor.chat.modules.avchat.AVChatSoundPlayer;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.io.IOException;

public class FakeChatActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Created and given its listeners in onCreate, prepared once the surface exists, and released
     * in onDestroy.
     */
    private MediaPlayer player;

    /**
     * Video size in pixels, read in onPrepared and scaled down there when larger than the display.
     */
    private int vWidth;
    private int vHeight;
    private SurfaceHolder holder;
    private SurfaceView videoView;
    private Display currDisplay;
    private FakeAVChatInfo fakeAVChatInfo;
    private View middleRoot;
    private TextView coinsPerMinuteTV;
    private View refuse_receive;
    private TextView refuseTV;
    private TextView receiveTV;
    private TextView tv_refuse;
    private LinearLayout ll_receive;
    /**
     * True while the recharge window opened by the answer button is showing; it holds off the
     * timeout finish.
     */
    private boolean hasRechargeWin = false;
    /**
     * Set by the 20 second timer; once true, the screen closes as soon as no recharge window is
     * open.
     */
    private boolean hasTimeout = false;
    private final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_avchat);

        videoView = (SurfaceView) findViewById(R.id.videoView);
        holder = videoView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Listeners are set before any data source so every state change of this player reaches
        // the callbacks below.
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnVideoSizeChangedListener(this);

        middleRoot = findViewById(R.id.avchat_video_middle_control);
        coinsPerMinuteTV = (TextView) middleRoot.findViewById(R.id.avchat_video_coins_per_minute);

        refuse_receive = middleRoot.findViewById(R.id.avchat_video_refuse_receive);
        refuse_receive.setVisibility(View.VISIBLE);
        refuseTV = (TextView) refuse_receive.findViewById(R.id.refuse);
        receiveTV = (TextView) refuse_receive.findViewById(R.id.receive);
        tv_refuse = (TextView) refuse_receive.findViewById(R.id.tv_refuse);
        ll_receive = (LinearLayout) middleRoot.findViewById(R.id.ll_receive);

        refuseTV.setOnClickListener(this);
        receiveTV.setOnClickListener(this);

        // Without this extra the player gets no data source, no ring plays and no timeout is
        // scheduled, so only the refuse button closes the screen.
        if (getIntent().getSerializableExtra("fake_avchat_data") != null) {
            fakeAVChatInfo = (FakeAVChatInfo) getIntent().getSerializableExtra("fake_avchat_data");
            // For a price of 30 the markup shows 30 in yellow followed by the unit label in white.
            Spanned strCoin = Html.fromHtml(setText(fakeAVChatInfo.getVideo_chat_price(), "金币/分钟"));

            coinsPerMinuteTV.setText(strCoin);
            coinsPerMinuteTV.setVisibility(View.VISIBLE);

            // A failure here is only logged; prepareAsync in surfaceCreated then throws, is caught
            // there too, and no video appears while the ring continues.
            try {
                player.setDataSource(OtherUtils.getFileUrl(fakeAVChatInfo.getContent()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            AVChatSoundPlayer.instance().setStreamType(AudioManager.STREAM_RING);
            AVChatSoundPlayer.instance().play(AVChatSoundPlayer.RingerTypeEnum.RING); // 开始播放来电铃声
            // If the recharge window is open when the 20 seconds pass, judgeFinish does nothing;
            // dismissing that window later runs judgeFinish again, which then finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hasTimeout = true;
                    judgeFinish();
                }
            }, 20000);
        }
        // Read in onPrepared; preparation only starts once the surface is created after onCreate,
        // so this is set before it is used.
        currDisplay = getWindowManager().getDefaultDisplay();
    }

    /**
     * Finishes only when the timer has fired and no recharge window is open; called from the timer
     * and from the window's dismiss listener, so whichever happens last closes the screen.
     */
    private void judgeFinish() {
        if (hasTimeout && !hasRechargeWin) {
            AVChatSoundPlayer.instance().stop();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.receive:
                hasRechargeWin = true;
                // The ring keeps playing while the window is up; its yes action stops the ring and
                // closes the screen, and dismissing clears the flag so a timeout that already
                // fired can close it.
                OnekeyRechargeView.getInstance().setYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AVChatSoundPlayer.instance().stop();
                        FakeChatActivity.this.finish();
                    }
                }).setDismissClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hasRechargeWin = false;
                        judgeFinish();
                    }
                }).show(this, CreateInType.AVCHAT.getValue());
                break;
            case R.id.refuse:
                AVChatSoundPlayer.instance().stop();
                finish();
                break;
        }
    }

    /**
     * Builds HTML for Html.fromHtml: the price in yellow, then the text in white.
     */
    private String setText(long price, String text) {
        return "<font color='#fbda30'>" + price + "</font><font color='#ffffff'>" + text + "</font>";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AVChatSoundPlayer.instance().stop(); // 停止铃声
        // Drops the pending timeout so judgeFinish cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            // stop throws IllegalStateException if the player never reached a prepared state, for
            // example when the data source failed; release runs either way.
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v("Play Over:::", "onComletion called");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.v("Play Error:::", "onError called");
        // Both known codes are only logged; returning false makes MediaPlayer call onCompletion,
        // which also only logs.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                break;
            // The mask view covers the surface until the first video frame is drawn, then it is
            // hidden so the video shows.
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                findViewById(com.quezhao.huakui.R.id.mask).setVisibility(View.GONE);
                break;
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        vWidth = player.getVideoWidth();
        vHeight = player.getVideoHeight();

        // Only videos larger than the display are scaled, keeping the aspect ratio by dividing
        // both sides by the larger ratio. Example: 2160x1920 on a 1080x1920 display gives ratios 2
        // and 1, so 2 is used and the view becomes 1080x960. Videos that fit keep the layout's own
        // size.
        if (vWidth > currDisplay.getWidth() || vHeight > currDisplay.getHeight()) {
            float wRatio = (float) vWidth / (float) currDisplay.getWidth();
            float hRatio = (float) vHeight / (float) currDisplay.getHeight();
            float ratio = Math.max(wRatio, hRatio);

            vWidth = (int) Math.ceil((float) vWidth / ratio);
            vHeight = (int) Math.ceil((float) vHeight / ratio);

            ViewGroup.LayoutParams para;
            para = videoView.getLayoutParams();
            para.height = vHeight;
            para.width = vWidth;
            videoView.setLayoutParams(para);
        }
        // Playback starts as soon as preparation finishes; there is no separate play action.
        player.start();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int w, int h) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder sh) {
        // Also runs when the surface is recreated, for example after returning from the
        // background; the player stopped in surfaceDestroyed is prepared again from the stopped
        // state, so the video restarts from the beginning.
        try {
            player.setDisplay(sh);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sh) {
        // Stops rendering to a surface that is going away; surfaceCreated prepares the player
        // again.
        try {
            player.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back does nothing, so the screen closes only through refuse, the recharge window's yes
     * action or the timeout.
     */
    @Override
    public void onBackPressed() {

    }
}
