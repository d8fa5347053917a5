/*
 * Shows a full-width, centered dialog that lists log messages live, newest first, under a line
 * showing the MQTT receiver's topic filters. While the dialog is started, the Log callback set in
 * onStart passes each message to addList, which stores it in mList and refreshes the inner
 * adapter; onStop clears that callback again. mList is shared by addList and DebugAdapter, which
 * renders one text row for each entry.
 */
package com.pelvonor.chat.modules.chatroom.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvonor.chat.thridparty.LMQ.MqttReceiver;
import com.pelvonor.common.log.Log;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class DebugDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private TextView mTopic;
    private RecyclerView mRecycleView;
    /**
     * The newest message is at index 0. Nothing in this class trims the list, so it grows with
     * every logged message for as long as the dialog object lives.
     */
    private List<String> mList = new ArrayList<>();
    private DebugAdapter mDebugAdapter;

    public DebugDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (KitKat), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.setContentView(R.layout.dialog_debug);

        if (window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Darkens what lies behind the dialog to 0.7 on the 0 to 1 dim scale.
            params.dimAmount = 0.7f;
            window.setAttributes(params);
        }

        mTopic = findViewById(R.id.topic);
        mRecycleView = findViewById(R.id.mqqt_type);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // The newest entries sit at position 0; these two settings, together with
        // scrollToPosition(0) in addList, keep that end of the list in view.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        mRecycleView.setLayoutManager(linearLayoutManager);
        mDebugAdapter = new DebugAdapter();
        mRecycleView.setAdapter(mDebugAdapter);

        // The topic filters are read once, when the dialog is created, and are not refreshed
        // afterwards.
        mTopic.setText(MqttReceiver.getInstance().getTopicFilters());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This replaces whatever log callback was set before, and until the dialog stops every log
        // message is appended through addList.
        Log.setLogCallBack(new Log.LogCallBack() {
            @Override
            public void onLogCallBack(String tag, String message) {
                addList(message);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The callback is set to null instead of restoring any earlier one, so after the dialog
        // stops no callback receives log output.
        Log.setLogCallBack(null);
    }

    @Override
    public void onClick(View v) {

    }

    public void addList(String str) {
        if (str != null) {
            mList.add(0, str);
            // addList can be called before onCreate has built the adapter; such messages are only
            // stored and appear once the adapter exists.
            if (mDebugAdapter != null) {
                mDebugAdapter.notifyDataSetChanged();
                mRecycleView.scrollToPosition(0);
            }
        }
    }

    private class DebugAdapter extends RecyclerView.Adapter<DebugAdapter.ViewHolder> {

        @Override
        public DebugAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_debug, null));
        }

        @Override
        public void onBindViewHolder(DebugAdapter.ViewHolder holder, int position) {
            // Rows map straight onto mList, so position 0 shows the newest message.
            holder.type.setText(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView type;

            public ViewHolder(View itemView) {
                super(itemView);
                type = itemView.findViewById(R.id.type);
            }
        }
    }
}
