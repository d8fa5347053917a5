/*
 * Shows the given prize list in a RecyclerView using ReceiveRewardAdapter. The OK button or a tap
 * outside the dialog dismisses it.
 */
package com.pelvonor.chat.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvonor.chat.customview.adapter.ReceiveRewardAdapter;
import com.pelvonor.chat.model.PrizeBean;
import com.quezhao.huakui.R;

import java.util.List;

/**
 * Shows the prizes just received; the button closes it.
 */
public class ReceiveRewardDialog extends Dialog {

    public ReceiveRewardDialog(Context context, List<PrizeBean> prizes) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_receive_reward);
        RecyclerView list = (RecyclerView) findViewById(R.id.dialog_receive_reward_list);
        // LinearLayoutManager defaults to a vertical list.
        list.setLayoutManager(new LinearLayoutManager(context));
        // The prize list is passed to the adapter as given; nothing here filters or copies it.
        list.setAdapter(new ReceiveRewardAdapter(context, prizes));
        findViewById(R.id.dialog_receive_reward_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A tap outside the dialog also closes it, besides the OK button.
        setCanceledOnTouchOutside(true);
    }
}
