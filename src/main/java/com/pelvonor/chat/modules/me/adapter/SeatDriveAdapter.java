/*
 * Shows a list of RoomDriveCar entries, each row with an image, name, price, an active marker, a
 * buy or renew button and a preview button. Callers fill the list through addAll, which skips
 * entries already held by equals and announces only the appended range, and empty it through
 * clear, which redraws every row. Binding reads the item at the row's position from mData. The buy
 * button opens a SeatDriveDialog for that item, and the preview button hands it to the hosting
 * StoreActivity, so the constructor's context serves both for inflating rows and as the host
 * screen.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.modules.me.store.StoreActivity;
import com.pelvonor.chat.modules.me.widget.SeatDriveDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class SeatDriveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row store that starts empty and is only assigned here, so getmData returns the same live
     * list the adapter binds from.
     */
    private List<RoomDriveCar> mData = new ArrayList<>();
    private Context context;

    public SeatDriveAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        if (mData != null)
            mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Compares each candidate with the old rows and with rows added earlier in the same call, so
     * duplicates inside the input are also dropped.
     */
    public void addAll(List<RoomDriveCar> data) {
        int size = mData.size();
        for (RoomDriveCar RoomDriveCar : data) {
            if (!mData.contains(RoomDriveCar)) {
                mData.add(RoomDriveCar);
            }
        }
        // Example: with 4 rows held and an input of 3 where one is already present, size goes from
        // 4 to 6 and rows 4 and 5 are announced as inserted; if nothing new arrives, no
        // notification is sent.
        if (size != mData.size()) {
            notifyItemRangeInserted(size, Math.abs(mData.size() - size));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeatDriveViewHolder(LayoutInflater.from(context).inflate(R.layout.item_index_seat_drive, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SeatDriveViewHolder seatDriveViewHolder = (SeatDriveViewHolder) holder;
        // Declared final so both click listeners capture the item bound to this row at bind time.
        final RoomDriveCar dataBean = mData.get(position);

        seatDriveViewHolder.mDriveImage.setImageURI(OtherUtils.getFileUrl(dataBean.getImage()));
        seatDriveViewHolder.mDriveName.setText(dataBean.getName());
        seatDriveViewHolder.mDrivePrice.setText(dataBean.getPrice());
        // The marker shows only when getActive() is exactly the string "1"; any other value, null
        // included, hides it.
        seatDriveViewHolder.mDriveActive.setVisibility("1".equals(dataBean.getActive()) ? View.VISIBLE : View.GONE);

        // A positive getRest() gives the renew label; zero or less gives the buy label.
        seatDriveViewHolder.mDriveBuy.setText(dataBean.getRest() > 0 ? context.getResources().getString(R.string.seat_drive_renew) : context.getResources().getString(R.string.seat_drive_buy));
        seatDriveViewHolder.mDriveBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SeatDriveDialog(context, dataBean).show();
            }
        });

        seatDriveViewHolder.mDrivePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only takes effect when the adapter was built with a StoreActivity as its
                // context; under any other host it does nothing.
                if (context != null && context instanceof StoreActivity) {
                    ((StoreActivity) context).setAnimation(dataBean);
                }
            }
        });

        // The row layout may lack the divider views, so both are checked before toggling. Even
        // positions show only the right line and odd positions only the left, e.g. position 0
        // shows the right line and position 1 the left.
        if (seatDriveViewHolder.leftLine != null && seatDriveViewHolder.rightLine != null) {
            seatDriveViewHolder.leftLine.setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
            seatDriveViewHolder.rightLine.setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public List<RoomDriveCar> getmData() {
        return mData;
    }

    /**
     * Looks up the row's views once when the holder is created, so binding only sets their
     * content.
     */
    private class SeatDriveViewHolder extends RecyclerView.ViewHolder {
        private View leftLine, rightLine;
        private SimpleDraweeView mDriveImage;
        private TextView mDriveName, mDrivePrice, mDriveBuy, mDrivePreview;
        private ImageView mDriveActive;

        public SeatDriveViewHolder(View itemView) {
            super(itemView);
            leftLine = itemView.findViewById(R.id.leftLine);
            rightLine = itemView.findViewById(R.id.rightLine);
            mDriveImage = (SimpleDraweeView) itemView.findViewById(R.id.seat_drive_image);
            mDriveName = (TextView) itemView.findViewById(R.id.seat_drive_name);
            mDrivePrice = (TextView) itemView.findViewById(R.id.seat_drive_price);
            mDriveBuy = (TextView) itemView.findViewById(R.id.seat_drive_buy);
            mDrivePreview = (TextView) itemView.findViewById(R.id.seat_drive_preview);
            mDriveActive = (ImageView) itemView.findViewById(R.id.seat_drive_active);
        }
    }
}
