/*
 * Lists daily coin-log entries, one row per date, with a signed amount coloured by its sign. The
 * type flag, set in the constructor or through setType, decides whether rows act as links. With
 * type 1 a row gets a clickable background and an arrow, and a tap opens DayEarnDetaillActivity
 * with the row's date. Any other value gives a plain white row with no click handling.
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

import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.me.DayEarnDetaillActivity;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.ViewHolder> {
    private List<Coin_log_list.CoinLogBean> mDatas = new ArrayList<>();
    private Context context;
    /**
     * Read on every bind, so after setType only rows bound again show the new mode.
     */
    private int type = 1;

    public DayAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void addAll(List<Coin_log_list.CoinLogBean> data) {
        int startPosition = mDatas.size();
        if (mDatas.addAll(data)) {
            notifyItemRangeInserted(startPosition, data.size());
        }
    }

    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_integral, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.time.setText(mDatas.get(position).getDate());

        // Positive amounts get a "+" and the main text colour. Zero and negative amounts print as
        // they are, so -20 shows "-20", in the zhichu colour.
        if (mDatas.get(position).getMoney() > 0){
            holder.count.setText("+"+mDatas.get(position).getMoney());
            holder.count.setTextColor(context.getResources().getColor(R.color.mainTextColor));
        }else {
            holder.count.setText(""+mDatas.get(position).getMoney());
            holder.count.setTextColor(context.getResources().getColor(R.color.zhichu_color));
        }
        if (type == 1){
            holder.itemView.setBackgroundResource(R.drawable.conversation_item_click_bg);
            holder.ivEnter.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, DayEarnDetaillActivity.class);
                    intent.putExtra("date",mDatas.get(position).getDate());
                    context.startActivity(intent);
                }
            });
        }else {
            // Each branch sets background, arrow visibility and listener, so a recycled row from
            // the other mode keeps none of its old state. The null listener removes a leftover
            // click handler.
            holder.itemView.setBackgroundResource(R.color.white);
            holder.ivEnter.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * The position is used as the id; this only matters if stable ids are turned on for the
     * adapter.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView time;
        TextView count;
        ImageView ivEnter;
        public ViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time_count_tv);
            count = (TextView) itemView.findViewById(R.id.integral_tv);
            ivEnter =  (ImageView) itemView.findViewById(R.id.iv_enter);
        }
    }
}
