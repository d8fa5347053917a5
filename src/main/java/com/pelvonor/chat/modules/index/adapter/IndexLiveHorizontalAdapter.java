/*
 * Shows users as cards in a horizontally scrolling RecyclerView, each with a zone label and a room
 * cover loaded through OtherUtils.glideLoadImage. It keeps the same list handling as the other
 * index adapters: addAll appends only users not already present and reports the inserted range,
 * and clear empties the list. A tap stores the user's cover values on the RoomController
 * singleton, then starts the voice room for that uid.
 */
package com.pelvonor.chat.modules.index.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class IndexLiveHorizontalAdapter extends RecyclerView.Adapter<IndexLiveHorizontalAdapter.ViewHolder> {

    private List<User> mDatas = new ArrayList<>();
    private Context context;

    public IndexLiveHorizontalAdapter(Context mContext) {
        this.context = mContext;
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * User.equals, through List.contains, decides duplicates. Example: 3 rows and a list of 2 new
     * users gives notifyItemRangeInserted(3, 2); if both users are already present, nothing is
     * reported.
     */
    public void addAll(List<User> list) {
        int preSize = mDatas.size();
        for (User user : list) {
            if (!mDatas.contains(user)) {
                mDatas.add(user);
            }
        }
        if (preSize != mDatas.size()) {
            notifyItemRangeInserted(preSize, Math.abs(mDatas.size() - preSize));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_live_horizontal_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final User user = mDatas.get(position);
        // A null entry leaves the recycled card as it was.
        if (user != null) {
            holder.mTvZone.setText("");
            if (user.getZone_info() != null) {
                // An empty or missing zone leaves the recycled row's zone text cleared.
                if (!TextUtils.isEmpty(user.getZone_info().getZone_name())) {
                    holder.mTvZone.setText(user.getZone_info().getZone_name());
                }
            }

            // The cover is loaded on every bind, replacing any image left by the holder's previous
            // user.
            OtherUtils.glideLoadImage(user.getRoom_cover(), holder.avatar, context);

            // A new listener on every bind keeps the tap tied to the user shown now; 2000 is the
            // value given to NoDoubleClickListener.
            holder.itemView.setOnClickListener(new NoDoubleClickListener(2000) {
                @Override
                public void onNoDoubleClick(View v) {
                    RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(OtherUtils.scanForActivity(context), String.valueOf(user.getUid()));
                    // Only positions 0 to 5 log, with ids "35" to "40", since 35 + position is
                    // summed as ints before becoming a string.
                    if (position < 6)
                        BuriedPointHelper.doBuriedPoint(35 + position + "");
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        private ImageView avatar;
        private TextView mTvZone;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvZone = (TextView) itemView.findViewById(R.id.zone_tv);
            avatar = (ImageView) itemView.findViewById(R.id.iv_item_live_avatar);
        }
    }
}
