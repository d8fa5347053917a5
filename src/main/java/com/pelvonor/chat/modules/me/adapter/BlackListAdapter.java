/*
 * Lists users as rows with avatar, nickname, signature, last-online text and a wealth-level icon.
 * Tapping a row opens HomepageActivity with that user's uid. Data arrives through clear and
 * addAll; addAll appends without checking for duplicates and reports only the inserted range.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class BlackListAdapter extends RecyclerView.Adapter<BlackListAdapter.ViewHolder> {

    private Context context;
    private List<User> mDatas = new ArrayList<>();

    public BlackListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.blacklist_item, parent, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * List.addAll returns false for an empty list, so no notification is sent then. Otherwise the
     * range starts at the old size: 10 held plus 5 new reports positions 10 to 14.
     */
    public void addAll(List<User> data) {
        int startPosition = mDatas.size();
        if (mDatas.addAll(data)) {
            notifyItemRangeInserted(startPosition, data.size());
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        User user = mDatas.get(position);

        // The stored avatar value goes through OtherUtils.getFileUrl to form the URI the drawee
        // view loads.
        holder.mAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.mNickName.setText(user.getNickname());
        holder.mSign.setText(user.getSign());
        holder.mLastTime.setText(user.getLast_online_at_text());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // The uid is read from mDatas again using the position captured at bind time.
                intent.putExtra("uid", mDatas.get(position).getUid());
                context.startActivity(intent);
            }
        });


        int wealthLevel = user.getWealth_level();

        // The level is capped at the last icon index, so higher levels reuse the top icon. With 10
        // icons, level 12 picks index 9.
        int wealthIconRes = ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)];

        holder.mIvWealthLevel.setImageResource(wealthIconRes);
    }

    /**
     * Holds the row's views, found once at creation and reused on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView mAvatar;
        private TextView mNickName;
        private TextView mSign;
        private TextView mLastTime;

        private ImageView mIvWealthLevel;

        public ViewHolder(View itemView) {
            super(itemView);
            mAvatar = (SimpleDraweeView) itemView.findViewById(R.id.item_avatar);
            mNickName = (TextView) itemView.findViewById(R.id.item_nickname);
            mSign = (TextView) itemView.findViewById(R.id.item_sign);
            mLastTime = (TextView) itemView.findViewById(R.id.item_last_time);
            mIvWealthLevel = (ImageView)itemView.findViewById(R.id.imageview_wealth_level);
        }
    }
}
