/*
 * Lists users as rows of avatar and nickname, taken from a list the caller supplies at
 * construction.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RoomKeeperAdapter extends RecyclerView.Adapter {

    private List<User> mData = new ArrayList<>();
    private final Context mContext;

    /**
     * Keeps the caller's list reference itself, so later changes to that list appear only after
     * the caller notifies this adapter. A null list is tolerated and shows no rows.
     */
    public RoomKeeperAdapter(Context context,List<User> datas){
        this.mContext = context;
        this.mData = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_room_keeper_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder= (ViewHolder) holder;
        User user=mData.get(position);
        // The stored avatar value goes through OtherUtils.getFileUrl before the image view loads
        // it.
        viewHolder.civ_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        viewHolder.tv_name.setText(user.getNickname());
    }

    @Override
    public int getItemCount() {
        return mData!=null ? mData.size() :0;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        public SimpleDraweeView civ_avatar;
        public TextView tv_name;
        public ViewHolder(View itemView) {
            super(itemView);
            civ_avatar=itemView.findViewById(R.id.civ_avatar);
            tv_name=itemView.findViewById(R.id.tv_name);
        }
    }
}
