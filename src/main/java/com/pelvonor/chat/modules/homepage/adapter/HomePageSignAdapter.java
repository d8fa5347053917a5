/*
 * Builds the rows of a sign-in task dialog. The row count and each row's icon come from
 * SIGN_TASK_IMAGE. Position 0 uses a header layout and all other rows use a plain task layout.
 * Each row's button calls startTask with that row's position. Only position 0 reacts: it shows
 * SignDialog's success dialog and switches the button background.
 */
package com.pelvonor.chat.modules.homepage.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.modules.homepage.widget.SignDialog;
import com.quezhao.huakui.R;

public class HomePageSignAdapter extends RecyclerView.Adapter<HomePageSignAdapter.ViewHolder> {

    /**
     * Codes compared against the adapter position in startTask. SIGN_TASK_HEAD is used instead as
     * a view type, returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int SIGN_TASK = 0;// 任务
    private static final int SIGN_TASK_HEAD = 1;// 头部条目的视图类型
    private static final int SIGN_TASK_CHAT = 1;// 聊天任务
    private static final int SIGN_TASK_SEND_GIFT_WIN = 2;// 送礼物获奖任务
    private static final int SIGN_TASK_SEND_GIFT = 3;// 送礼物任务
    private static final int SIGN_TASK_Recharge = 4;// 充值任务
    /**
     * Icon resource for each row. Its length gives getItemCount and also decides which row counts
     * as last.
     */
    public static final int[] SIGN_TASK_IMAGE = new int[0];

    private Context mContext;

    public HomePageSignAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SIGN_TASK_HEAD) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_sign_task_white_head_item, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_sign_task_white_item, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Indexes the icon array by adapter position, so the array needs an entry for every row.
        holder.dialogTaskImage.setImageResource(SIGN_TASK_IMAGE[position]);
        holder.dialogTaskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTask(position, v);
            }
        });

        // Only the last row hides its divider line.
        if (position == SIGN_TASK_IMAGE.length - 1) {
            holder.lineView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return SIGN_TASK_IMAGE.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets view type SIGN_TASK_HEAD (1). Every other position falls back to the
        // default type 0, which onCreateViewHolder maps to the plain item layout.
        if (position == 0) {
            return SIGN_TASK_HEAD;
        }

        return super.getItemViewType(position);
    }

    private void startTask(int position, View view) {
        // Only the first row's button does anything; any other position passes through with no
        // effect.
        if (position == SIGN_TASK) {
            //弹出签到成功dialog
            if (mContext != null) {
                // The dialog needs a context, so it is skipped when mContext is null. The button
                // background still changes in that case.
                SignDialog.getInstance().showSignSuccessDialog(mContext);
            }
            //设置完成任务后的按钮UI
            view.setBackgroundResource(R.drawable.icon_task_zi);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView dialogTaskName;
        private TextView dialogTaskCoin;
        private TextView dialogTaskSubName;
        private TextView dialogTaskBtn;
        private ImageView dialogTaskImage;
        private View lineView;

        public ViewHolder(View itemView) {
            super(itemView);
            dialogTaskImage = itemView.findViewById(R.id.dialog_task_design);
            dialogTaskName = itemView.findViewById(R.id.dialog_task_name);
            dialogTaskCoin = itemView.findViewById(R.id.dialog_task_coin);
            dialogTaskSubName = itemView.findViewById(R.id.dialog_task_sub_name);
            dialogTaskBtn = itemView.findViewById(R.id.dialog_task_btn);
            lineView = itemView.findViewById(R.id.dialog_task_line);
        }
    }
}
