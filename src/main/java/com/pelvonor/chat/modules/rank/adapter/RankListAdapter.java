/*
 * Binds ranking sections to rows that each hold a title, a view-all link and a nested RecyclerView
 * of entries. Each bind builds a new RankListItemAdapter from the section's click link, the owning
 * RankItemFragment and the section's list. The view-all link either opens RankRuleDialog with the
 * section intro or starts RankAllActivity with the section's click_link and link extras, which
 * RankAllActivity reads back in onCreate.
 */
package com.pelvonor.chat.modules.rank.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.model.RankListBean;
import com.pelvonor.chat.modules.live.widget.RankRuleDialog;
import com.pelvonor.chat.modules.rank.activity.RankAllActivity;
import com.pelvonor.chat.modules.rank.fragment.RankItemFragment;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter  extends RecyclerView.Adapter<RankListAdapter.ViewHolder>{
    private List<RankListBean.RankBean> mDatas=new ArrayList<>();
    private Context context;
    private RankItemFragment mFragment;
    /**
     * Ranking type; "pk" makes the view-all link prefer the intro dialog. It must not be null,
     * because the click handler calls equals on it.
     */
    private String mType;

    public RankListAdapter(Context context,RankItemFragment mFragment,String mType) {
        this.context=context;
        this.mFragment=mFragment;
        this.mType=mType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list,parent,false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Uses the given list itself and redraws every section.
     */
    public void addAll(List<RankListBean.RankBean> mBeans){
        mDatas=mBeans;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final RankListBean.RankBean mBean=mDatas.get(position);
        holder.mTitle.setText(mBean.getName());
        holder.mAllView.setText(mBean.getDetail_name());
        // A new layout manager and a new item adapter are made on every bind, so a recycled row
        // never shows the entries of the section it held before.
        holder.mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        RankListItemAdapter mListItemAdapter=new RankListItemAdapter(context,mBean.getClick_link(),mFragment);
        mListItemAdapter.addAll(mBean.getList());
        holder.mRecyclerView.setAdapter(mListItemAdapter);
        // The cast requires the nested list to keep a SimpleItemAnimator, which the RecyclerView
        // default animator is; change animations are then turned off with zero duration.
        SimpleItemAnimator animator=(SimpleItemAnimator) holder.mRecyclerView.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        animator.setChangeDuration(0);
        holder.mRecyclerView.setHasFixedSize(true);

        holder.mAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context!=null){
                    // For "pk", a non-empty intro opens the rule dialog titled with the detail
                    // name. An empty intro, or any other type, opens the full ranking with the
                    // same two extras.
                    if (mType.equals("pk")){
                        if (!TextUtils.isEmpty(mBean.getIntro())){
                            new RankRuleDialog(context,mBean.getIntro(),mBean.getDetail_name()).show();
                        }else {
                            Intent mIntent=new Intent(context, RankAllActivity.class);
                            mIntent.putExtra("click_link",mBean.getClick_link());
                            mIntent.putExtra("link",mBean.getLink());
                            context.startActivity(mIntent);
                        }
                    }else {
                        Intent mIntent=new Intent(context, RankAllActivity.class);
                        mIntent.putExtra("click_link",mBean.getClick_link());
                        mIntent.putExtra("link",mBean.getLink());
                        context.startActivity(mIntent);
                    }

                }
            }
        });

    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView mTitle;
        private TextView mAllView;
        private RecyclerView mRecyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitle=(TextView)itemView.findViewById(R.id.item_rank_title);
            mAllView=(TextView)itemView.findViewById(R.id.item_rank_all_view);
            mRecyclerView=(RecyclerView) itemView.findViewById(R.id.item_rank_recyclerview);
        }
    }
}
