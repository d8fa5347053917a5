/*
 * Renders recharge packages as rows showing a yuan price and a coin amount, with one selected row
 * highlighted. The starting selection is the PayConfig's checked id, replaced by a pre-selection
 * stored in PreferenceManager when that value is not -1 and is below the size of the config's
 * list. Callers move the highlight with setSelected and read it with getSelected; binding only
 * compares this index with each row's position.
 */
package com.pelvonor.chat.customview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.PayConfig;
import com.quezhao.huakui.R;

import java.util.List;

public class RechargeCoinsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PayConfig.PayItem> typeList;

    private Context context;

    private int type = 0;

    public RechargeCoinsAdapter(Context context, List<PayConfig.PayItem> typeList, PayConfig payConfig) {
        this.typeList = typeList;
        this.context = context;
        // selected is declared lower down with the initializer -1, but field initializers run
        // before the constructor body, so these assignments decide its starting value.
        selected = payConfig.getChecked_id();
        int coinId = PreferenceManager.getInstance().getRechargePreSelect();
        // -1 means no stored pre-selection, in which case the checked id from the config stays.
        if(coinId != -1 && coinId < payConfig.getList().size()) {
            selected = coinId;
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll_root;
        private TextView textView_rmb;
        private TextView textView_coin;
        public ViewHolder(View view) {
            super(view);
            ll_root= (LinearLayout) view.findViewById(R.id.ll_root);
            textView_rmb= (TextView) view.findViewById(R.id.textView_rmb);
            textView_coin= (TextView) view.findViewById(R.id.textView_coin);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_recharge_coins_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        try {
            viewHolder.textView_rmb.setText(typeList.get(position).getRmb()+"元");
            long num = typeList.get(position).getCoin();
            String str = null;
            // Amounts of 10000 or more are shown in units of 10000 with a "w" suffix: 50000 gives
            // 5.0, whose floor equals it, so "5w金币"; 15000 gives 1.5, not whole, so "1.5w金币".
            // Below that, 800 reads "800金币".
            if(num < 10000){
                str = num + "金币";
            }else {
                float n = (float) num/10000;
                double s = Math.floor(n);
                if(s == n) {
                    int result = (int) n;
                    str = result + "w金币";
                }else {
                    str = n + "w金币";
                }
            }
            viewHolder.textView_coin.setText(str);

            // Background and both text colours are set in each branch, so a recycled row never
            // keeps another row's highlight.
            if(position == selected) {
                viewHolder.ll_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_chongzhi_chose_selected));
                viewHolder.textView_rmb.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.textView_coin.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.ll_root.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_chongzhi_chose_normal));
                viewHolder.textView_rmb.setTextColor(context.getResources().getColor(R.color.mainTextColor90));
                viewHolder.textView_coin.setTextColor(context.getResources().getColor(R.color.mainTextColor));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return typeList.size();
    }

    private int selected = -1;

    /**
     * Only stores the index; the highlight moves when rows are rebound, so callers must notify the
     * adapter afterwards.
     */
    public void setSelected(int position) {
       selected = position;
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
