/*
 * Lists the quantity choices for the selected gift as radio buttons. The chosen position is kept
 * in the static GiftPickerView.selectednumber, which persists across gifts and adapter instances.
 * Tapping a button stores its position and rebinds every item so only that one is checked.
 * getGiftNumber turns the stored position into the quantity that GiftFragment sends.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.quezhao.huakui.R;

import java.util.List;

/**
 * 默认显示的赠送礼物个数的adapter
 */

public class GiftNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Same list object as GiftFragment's mGiftNumberList. setData changes it in place rather than
     * replacing it.
     */
    private List<Integer> mNumberList;

    public GiftNumberAdapter(Context mContext, List<Integer> numberList) {
        this.mNumberList = numberList;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.room_gift_number_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Values of exactly 100000 or 1000000 show a string resource instead of the plain digits.
        if (mNumberList.get(position) == 100000) {
            ((ViewHolder) holder).git_number_text.setText(mContext.getResources().getString(R.string.room_gift_number_10w));
        } else if (mNumberList.get(position) == 1000000) {
            ((ViewHolder) holder).git_number_text.setText(mContext.getResources().getString(R.string.room_gift_number_100w));
        } else {
            ((ViewHolder) holder).git_number_text.setText(String.valueOf(mNumberList.get(position)));
        }

        // Checked state is set on every bind because holders are recycled and may still be checked
        // from another position.
        if (position == GiftPickerView.selectednumber) {
            ((ViewHolder) holder).git_number_text.setChecked(true);
        } else {
            ((ViewHolder) holder).git_number_text.setChecked(false);
        }

//      当之前选择的数目比现在显示数目多的时候,设置第一个选中
        if (position == 0 && GiftPickerView.selectednumber >= mNumberList.size()) {
            ((ViewHolder) holder).git_number_text.setChecked(true);
        }

        ((ViewHolder) holder).git_number_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored statically, so the choice survives rebinding and changes of the selected
                // gift.
                GiftPickerView.selectednumber = position;
                GiftNumberAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNumberList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton git_number_text;

        public ViewHolder(View itemView) {
            super(itemView);
            git_number_text = itemView.findViewById(R.id.git_number_text);
        }
    }

    /**
     * Replaces the contents in place and ignores a null argument. The caller still has to notify
     * the adapter afterwards.
     */
    public void setData(List<Integer> curDatas) {
        if (curDatas != null && mNumberList != null) {
            mNumberList.clear();
            mNumberList.addAll(curDatas);
        }
    }

    /**
     * Returns 0 when the list is empty; otherwise it returns the value at the stored index. For
     * example, the list [1, 10, 66] with selection 2 gives 66.
     */
    public int getGiftNumber() {
        if (mNumberList.size() == 0) {
            return 0;
        } else {
            //数量从赠送礼物数量列表获取,选中项越界时返回1
            if (GiftPickerView.selectednumber >= mNumberList.size()) {
                return 1;
            } else {
                return mNumberList.get(GiftPickerView.selectednumber);
            }
        }
    }
}
