/*
 * RecyclerView adapter for an earnings ranking of users. setData swaps in the users from the rank
 * list's last_days_money, and each bind shows a medal or number by position, plus avatar, level
 * icon, nickname and a yuan amount. It does not refresh itself, so callers must notify it after
 * setData.
 */
package com.pelvonor.chat.modules.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_make_money_list;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;

public class MakeMoneyRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Starts empty; setData may replace it with whatever the rank list returns, which getItemCount
     * guards against null.
     */
    private ArrayList<User> data = new ArrayList<>();

    public MakeMoneyRankAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null rankList leaves an empty list.
     */
    public void setData(User_make_money_list rankList) {
        data = new ArrayList<>();
        if (rankList != null) {
            data = rankList.getLast_days_money();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.make_money_rank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The top three positions get medal backgrounds with no text; the rest show their
        // one-based rank, e.g. position 3 shows 4. Clearing the background also removes a medal
        // left on a recycled view.
        switch (position) {
            case 0:
                ((ViewHolder) holder).tv_rank.setBackgroundResource(R.drawable.diamondranking_first);
                ((ViewHolder) holder).tv_rank.setText("");
                break;
            case 1:
                ((ViewHolder) holder).tv_rank.setBackgroundResource(R.drawable.diamondranking_second);
                ((ViewHolder) holder).tv_rank.setText("");
                break;
            case 2:
                ((ViewHolder) holder).tv_rank.setBackgroundResource(R.drawable.diamondranking_third);
                ((ViewHolder) holder).tv_rank.setText("");
                break;
            default:
                ((ViewHolder) holder).tv_rank.setBackgroundDrawable(null);
                ((ViewHolder) holder).tv_rank.setText(String.valueOf(position + 1));
                break;
        }
        OtherUtils.displayImage(activity, data.get(position).getAvatar(), ((ViewHolder) holder).avatar);
        // Level indexes the icon array, clamped to its last entry, e.g. with 10 icons a level of
        // 15 uses index 9.
        int live_level = data.get(position).getLive_level();
        ((ViewHolder) holder).iv_level.setImageResource(ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)]);
        ((ViewHolder) holder).nickname.setText(data.get(position).getNickname());
        // Amount formatted by format3Num and prefixed with the yuan sign.
        String text = "￥" + OtherUtils.format3Num(data.get(position).getRmb());
        ((ViewHolder) holder).money.setText(text);
    }

    @Override
    public long getItemId(int position) {
        // User id as item id; RecyclerView uses it only when stable ids are enabled.
        return data.get(position).getUid();
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list.
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    /**
     * Holds the views of make_money_rank_item, looked up once per inflated row.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_rank;
        ImageView avatar;
        TextView nickname;
        TextView money;
        ImageView iv_level;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_rank = (TextView) itemView.findViewById(R.id.tv_rank);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            money = (TextView) itemView.findViewById(R.id.money);
            iv_level = (ImageView) itemView.findViewById(R.id.iv_level);
        }
    }
}
