/*
 * Lists the user's cars (MyCar.LimoBean) as RecyclerView rows. Each row shows image, name, the
 * end_at text and a use button styled by whether the car is the default. The use button asks
 * MyCarFragment to toggle the default through setDefaultSeat. The preview button hands the car to
 * MyCarActivity.setAnimation when the adapter's context is that activity. Rows come in through
 * clear and addAll, and addAll skips duplicates.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.MyCar;
import com.pelvonor.chat.modules.me.fragment.MyCarFragment;
import com.pelvonor.chat.modules.me.store.MyCarActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class MyCarAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * May be null. The use button then does nothing when clicked.
     */
    private MyCarFragment mMyCarFragment;
    private List<MyCar.LimoBean> mData = new ArrayList<>();

    public MyCarAdapter(Context context,MyCarFragment myCarFragment) {
        this.context = context;
        this.mMyCarFragment = myCarFragment;
    }

    public void clear() {
        if (mData != null) {
            mData.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Appends only beans not already in the list (by equals) and notifies only the new range.
     * Example: 4 rows plus 3 incoming with 1 already present gives notifyItemRangeInserted(4, 2).
     * No notification is sent when nothing was added.
     */
    public void addAll(List<MyCar.LimoBean> datas) {
        int prePos = mData.size();
        for (MyCar.LimoBean bean : datas) {
            if (!mData.contains(bean)) {
                mData.add(bean);
            }
        }
        if (prePos != mData.size()) {
            notifyItemRangeInserted(prePos, Math.abs(mData.size() - prePos));
        }
    }

    /**
     * Returns the default type, so every row shares one view type and one layout.
     */
    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context rather than the parent's.
        return new MyCarViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_car,parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        MyCarViewHolder holder = (MyCarViewHolder) viewHolder;
        final MyCar.LimoBean dataBean = mData.get(i);
        holder.mDriveImage.setImageURI(OtherUtils.getFileUrl(dataBean.getImage()));
        holder.mDriveName.setText(dataBean.getName());
        holder.mDrivePrice.setText(dataBean.getEnd_at());
        // is_default "1" marks the car in use and gets the dimmed used style. A null is_default
        // throws here.
        if (dataBean.getIs_default().equals("1")){
            holder.mDriveUse.setText(context.getResources().getString(R.string.seat_drive_used));
            holder.mDriveUse.setTextColor(context.getResources().getColor(R.color.white50));
            holder.mDriveUse.setBackgroundResource(R.drawable.btn_purple50_gradient_bg);

        }else{
            holder.mDriveUse.setText(context.getResources().getString(R.string.seat_drive_use));
            holder.mDriveUse.setTextColor(context.getResources().getColor(R.color.white));
            holder.mDriveUse.setBackgroundResource(R.drawable.btn_purple_gradient_bg);
        }
        holder.mDriveUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the default. A car that is not the default sends "1", and the current
                // default sends "0" to clear it.
                if (mMyCarFragment!=null && !dataBean.getIs_default().equals("1")){
                    mMyCarFragment.setDefaultSeat(dataBean.getId(),"1");
                }else if (mMyCarFragment!=null){
                    mMyCarFragment.setDefaultSeat(dataBean.getId(),"0");
                }
            }
        });
        holder.mDrivePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Previews only when the adapter was created with a MyCarActivity. With any other
                // context the click is ignored.
                if (MyCarAdapter.this.context != null && MyCarAdapter.this.context instanceof MyCarActivity){
                    ((MyCarActivity) MyCarAdapter.this.context).setAnimation(dataBean);
                }
            }
        });

        // Even positions show the right divider and odd ones the left. Position 0 shows rightLine
        // and position 1 shows leftLine. This step is skipped when the layout lacks either view.
        if (holder.leftLine != null && holder.rightLine != null){
            holder.leftLine.setVisibility(i % 2 == 0?View.GONE:View.VISIBLE);
            holder.rightLine.setVisibility(i % 2 == 0?View.VISIBLE:View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }


    class MyCarViewHolder extends RecyclerView.ViewHolder{

        private View  leftLine,rightLine;
        private SimpleDraweeView mDriveImage;
        private TextView mDriveName;
        private TextView mDrivePrice;
        private TextView mDriveUse;
        private TextView mDrivePreview;

        public MyCarViewHolder(View itemView) {
            super(itemView);

            leftLine = itemView.findViewById(R.id.leftLine);
            rightLine = itemView.findViewById(R.id.rightLine);
            mDriveImage = itemView.findViewById(R.id.seat_drive_image);
            mDriveName = itemView.findViewById(R.id.seat_drive_name);
            mDrivePrice = itemView.findViewById(R.id.seat_drive_price);
            mDriveUse = itemView.findViewById(R.id.seat_drive_use);
            mDrivePreview = itemView.findViewById(R.id.seat_drive_preview);
        }
    }

    /**
     * Returns the live list, not a copy. Changes made through it bypass the adapter's
     * notifications.
     */
    public List<MyCar.LimoBean> getmData() {
        return mData;
    }
}
