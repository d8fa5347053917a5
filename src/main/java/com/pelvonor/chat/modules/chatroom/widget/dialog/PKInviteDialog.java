/*
 * Runs the PK panel as a two-state machine, matching or idle, that changes state through request
 * only after the server's reply passes showErrorCode. While matching, a Handler re-posts mTick
 * every second to advance mTime and redraw the clock; updateView and dismiss remove it so that
 * only one tick chain runs. Each accepted change is reported through StatusListener.onStatus, and
 * cancelMatching lets the owner force the idle state from outside.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.widget.RoomMessageList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

/**
 * The anchor's PK panel: random matching (pk/join-season) with its running time and a cancel
 * (pk/cancel), or inviting a followed anchor from the room's fav list. Status 1 means matching, 2
 * means idle; the listener hears every change and the close.
 */
public class PKInviteDialog extends Dialog implements View.OnClickListener {

    public interface StatusListener {
        /**
         * Gets the new status and the elapsed seconds, which are 0 after a cancel.
         */
        void onStatus(int status, long time);

        void dismiss(int status, long time);
    }

    private static final int STATUS_MATCHING = 1;
    private static final int STATUS_IDLE = 2;

    private Context mContext;
    private StatusListener mListener;
    /**
     * Seconds spent matching, shown as minutes and seconds.
     */
    private long mTime;
    private int mStatus;
    private TextView mMatch;
    private TextView mMatchTime;
    /**
     * Created with no Looper argument, so it posts to the thread that built the dialog.
     */
    private final Handler mHandler = new Handler();

    /**
     * Counts one second, redraws and re-posts itself; the chain ends only when removeCallbacks is
     * called.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mTime++;
            showTime();
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * A time above 0 means matching was already running when the dialog was closed before; it
     * goes on counting from there.
     */
    public PKInviteDialog(Context context, long time, StatusListener listener) {
        super(context, R.style.BottomDialog);
        mContext = context;
        mTime = time;
        mListener = listener;
        mStatus = time > 0 ? STATUS_MATCHING : STATUS_IDLE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pk_invite);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        mMatch = (TextView) findViewById(R.id.dialog_pk_match);
        mMatchTime = (TextView) findViewById(R.id.dialog_pk_match_time);
        mMatch.setOnClickListener(this);
        findViewById(R.id.dialog_pk_invite_friend).setOnClickListener(this);
        findViewById(R.id.dialog_pk_close).setOnClickListener(this);
        updateView();
    }

    private void updateView() {
        // Cleared first so that calling updateView twice while matching does not start a second
        // tick chain and double the counting speed.
        mHandler.removeCallbacks(mTick);
        if (mStatus == STATUS_MATCHING) {
            mMatch.setText(R.string.pk_cancel_match);
            mMatchTime.setVisibility(View.VISIBLE);
            showTime();
            // The first tick comes a full second after the time already shown.
            mHandler.postDelayed(mTick, 1000);
        } else {
            mMatch.setText(R.string.pk_random_match);
            mMatchTime.setVisibility(View.GONE);
        }
    }

    private void showTime() {
        // mTime / 60 and mTime % 60 give minutes and seconds: 125 seconds passes 2 and 5 to the
        // format.
        mMatchTime.setText(String.format(mContext.getString(R.string.pk_matching_time), mTime / 60, mTime % 60));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_pk_match:
                // The button picks its request from the current state, but mStatus itself changes
                // only when the request succeeds.
                if (mStatus == STATUS_MATCHING) {
                    request(ApiUtils.pkCancel(), STATUS_IDLE);
                } else {
                    request(ApiUtils.pkJoinSeason(), STATUS_MATCHING);
                }
                break;
            case R.id.dialog_pk_invite_friend:
                dismiss();
                try {
                    // A null anywhere along this getter chain throws and is caught, and the panel
                    // is left closed.
                    RoomMessageList roomMessageList = RoomController.getInstance().getBaseRoomHelper()
                            .getLiveRoomPresenter().getWidgetsHelper().getRoomMessageList();
                    if (roomMessageList != null) {
                        roomMessageList.showRoomMessageView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.dialog_pk_close:
                dismiss();
                break;
        }
    }

    private void request(String url, final int status) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A true result from showErrorCode, and network failures below, leave state, time
                // and view unchanged.
                if (!MySingleton.showErrorCode(mContext, response)) {
                    mStatus = status;
                    if (status == STATUS_IDLE) {
                        // Only idle resets the clock; a join keeps any time already counted.
                        mTime = 0;
                    }
                    // When the panel is hidden, only the state and the listener are updated.
                    if (isShowing()) {
                        updateView();
                    }
                    if (mListener != null) {
                        mListener.onStatus(mStatus, mTime);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // No retries, so each tap sends one join or cancel.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Matching stopped from outside (a PK began, or the room closed): the timer stops and the
     * panel shows idle again.
     */
    public void cancelMatching() {
        // Unlike request, this does not call the listener.
        mStatus = STATUS_IDLE;
        mTime = 0;
        mHandler.removeCallbacks(mTick);
        if (isShowing()) {
            updateView();
        }
    }

    @Override
    public void dismiss() {
        // The tick stops with the panel, so mTime no longer grows here after a close.
        mHandler.removeCallbacks(mTick);
        super.dismiss();
        // While matching goes on, closing only hides the panel; the helper keeps counting.
        if (mListener != null && mStatus == STATUS_IDLE) {
            mListener.dismiss(mStatus, mTime);
        }
    }
}
