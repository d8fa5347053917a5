/*
 * Binds each intro entry (icon, title and content) into one item_noble cell, with the list
 * replaced in full through addAll.
 */
package com.pelvonor.chat.modules.noble.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.Noble;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class NobleAdapter extends RecyclerView.Adapter<NobleAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount is 0 and nothing is drawn until addAll is called.
     */
    private List<Noble.NobleLevelDataBean.IntroListBean> mDatas = new ArrayList<>();
    private Context context;

    public NobleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_noble, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void addAll(List<Noble.NobleLevelDataBean.IntroListBean> datas) {
        //防止多次添加
        this.mDatas.clear();
        // Clearing first means a second response replaces the list instead of appending
        // duplicates; datas must not be null, since ArrayList.addAll throws NullPointerException
        // on null.
        this.mDatas.addAll(datas);
        // A full refresh, not a ranged notify, because the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Noble.NobleLevelDataBean.IntroListBean bean = mDatas.get(position);
        // The icon value goes through OtherUtils.getFileUrl before Fresco loads it, so the bean's
        // icon is used as it stands only via that helper.
        holder.mIcon.setImageURI(OtherUtils.getFileUrl(bean.getIcon()));
        holder.mTitle.setText(bean.getTitle());
        holder.mContent.setText(bean.getContent());
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView mIcon;
        private TextView mTitle;
        private TextView mContent;

        public ViewHolder(View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.item_icon);
            mTitle = itemView.findViewById(R.id.item_title);
            mContent = itemView.findViewById(R.id.item_content);
        }
    }
}
