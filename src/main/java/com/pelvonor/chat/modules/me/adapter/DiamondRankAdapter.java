/*
 * Feeds diamond-ranking rows to a RecyclerView. Callers fill the backing list with addAll and
 * clear. onBindViewHolder then decides for each row whether to show a medal image or a text place,
 * loads the avatar through OtherUtils.displayImage, and formats the score.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.model.DiamondRankList;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the diamond ranking: place (a medal for 1 to 3), avatar, nickname and score.
 */
public class DiamondRankAdapter extends RecyclerView.Adapter<DiamondRankAdapter.ViewHolder> {

    private final Context context;
    private final List<DiamondRankList.ListBean> data = new ArrayList<>();

    public DiamondRankAdapter(Context context) {
        this.context = context;
    }

    /**
     * addAll and clear only change the list and do not notify the RecyclerView, so the caller has
     * to trigger a refresh afterwards.
     */
    public void addAll(List<DiamondRankList.ListBean> list) {
        data.addAll(list);
    }

    public void clear() {
        data.clear();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_diamond_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DiamondRankList.ListBean bean = data.get(position);
        // Without a rank_number from the server, the place is the row position plus one. For
        // example, the third row with a null rank shows "3" and so gets the third-place medal.
        String rank = bean.getRank_number() == null ? String.valueOf(position + 1) : bean.getRank_number();
        int medal = 0;
        // Only the exact strings "1", "2" and "3" get a medal. Any other value, such as "01", is
        // shown as text.
        switch (rank) {
            case "1":
                medal = R.drawable.diamondranking_first;
                break;
            case "2":
                medal = R.drawable.diamondranking_second;
                break;
            case "3":
                medal = R.drawable.diamondranking_third;
                break;
        }
        // Both views are set on every bind because holders are recycled. A row that showed a medal
        // and is reused for place 7 must hide the image and show the text again.
        if (medal != 0) {
            holder.iv_rank.setVisibility(View.VISIBLE);
            holder.tv_rank.setVisibility(View.GONE);
            holder.iv_rank.setImageResource(medal);
        } else {
            holder.iv_rank.setVisibility(View.GONE);
            holder.tv_rank.setVisibility(View.VISIBLE);
            holder.tv_rank.setText(rank);
        }
        OtherUtils.displayImage(context, bean.getAvatar(), holder.iv_avatar);
        holder.tv_nickname.setText(bean.getNickname());
        // A null or empty score clears the text, so a recycled row does not keep the previous
        // user's score. Any other value is parsed as a long for format3Num.
        if (bean.getScore() != null && !"".equals(bean.getScore())) {
            holder.tv_score.setText(OtherUtils.format3Num(Long.parseLong(bean.getScore())));
        } else {
            holder.tv_score.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the view
     * tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_rank;
        ImageView iv_rank;
        ImageView iv_avatar;
        TextView tv_nickname;
        TextView tv_score;

        ViewHolder(View itemView) {
            super(itemView);
            tv_rank = itemView.findViewById(R.id.item_diamond_rank_text);
            iv_rank = itemView.findViewById(R.id.item_diamond_rank_medal);
            iv_avatar = itemView.findViewById(R.id.item_diamond_rank_avatar);
            tv_nickname = itemView.findViewById(R.id.item_diamond_rank_nickname);
            tv_score = itemView.findViewById(R.id.item_diamond_rank_score);
        }
    }
}
