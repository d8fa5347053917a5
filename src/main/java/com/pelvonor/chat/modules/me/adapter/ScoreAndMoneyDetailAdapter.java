/*
 * Lists coin or money log entries: type 1 shows coins and type 2 shows money. Each bind fills in
 * the time, the signed amount with its running balance, and a reason text built from a template.
 * getDisplayText replaces "[##]" tokens with titles, and getDisplaySpannableString turns the first
 * bracketed part into a colored link that opens a homepage for the first custom entry's id. addAll
 * reports inserted ranges for appended pages, and clear refreshes everything.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.avchat.Clickable;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScoreAndMoneyDetailAdapter extends RecyclerView.Adapter<ScoreAndMoneyDetailAdapter.ScoreAndMoneyHolder> {

    private Context context;
    private List<Coin_log_list.CoinLogBean> mDatas = new ArrayList<>();
    /**
     * Chooses between the coin fields and the money fields; any value other than 1 or 2 leaves the
     * amount, balance and link color unset.
     */
    private int type = 1;

    public ScoreAndMoneyDetailAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * 添加所有
     * @param list
     */
    public void addAll(List<Coin_log_list.CoinLogBean> list){
        int positionStart = mDatas.size();
        if(mDatas.addAll(list)){
            // Appended rows are reported as inserted; for example, 20 rows plus 10 more inserts
            // positions 20 to 29.
            notifyItemRangeInserted(positionStart, list.size());
        }
    }

    /**
     * 清除所有
     */
    public void clear(){
        if (mDatas != null){
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ScoreAndMoneyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_score_and_money_detail, parent, false);
        return new ScoreAndMoneyHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ScoreAndMoneyHolder holder, int position) {
        Coin_log_list.CoinLogBean bean = mDatas.get(position);
        holder.reason.setText(bean.getType_text());
        // created_at is in seconds. Multiplying by 1000L keeps the math in long, since
        // 1,700,000,000 seconds times 1000 is far beyond the int range.
        holder.time.setText(OtherUtils.dateToDateHour(new Date(bean.getCreated_at() * 1000L)));
        setMoney(bean, holder);
        SpannableString spannableString = getDisplaySpannableString(bean, position);
        holder.reason.setText(spannableString);
        // Without LinkMovementMethod, the clickable span in the reason would not react to taps.
        holder.reason.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ScoreAndMoneyHolder extends RecyclerView.ViewHolder {

        private TextView reason,time,money,no;

        public ScoreAndMoneyHolder(View itemView) {
            super(itemView);
            reason = itemView.findViewById(R.id.reason);
            time = itemView.findViewById(R.id.time);
            money = itemView.findViewById(R.id.money);
            no = itemView.findViewById(R.id.no);
        }
    }

    /**
     * 获取展示文本
     * @param bean
     * @return
     */
    protected String getDisplayText(Coin_log_list.CoinLogBean bean){
        String text = bean.getCustom_text().getText();
        List<Coin_log_list.CustomBean> custom = bean.getCustom_text().getCustom();
        if (custom == null || custom.size() == 0) {
            return text;
        }
        try {
            // Entries fill tokens in order: the i-th title replaces the first "[##]" still left.
            // Example: "Got [##] from [##]" with titles "A" and "Bob" becomes "Got A from [##]",
            // then "Got A from Bob". An entry with no token left changes nothing.
            for (int i = 0; i < custom.size(); i++) {
                int startIndex;
                RegexIndex regexIndex = new RegexIndex();
                //"[##]"
                int FIELD_LENGTH = 4;
                if ((startIndex = text.indexOf("[##]")) != -1) {
                    regexIndex.start = startIndex;
                    regexIndex.end = regexIndex.start + custom.get(i).getTitle().length();
                    // Cutting at start plus 4 skips the whole four-character token.
                    text = text.substring(0, startIndex) + custom.get(i).getTitle() + text.substring(regexIndex.start + FIELD_LENGTH);
                }
            }
        } catch (Exception e) {
            // An exception, such as from a null title, ends the loop, and the text is returned
            // with the substitutions made so far.
            e.printStackTrace();
        }

        return text;
    }

    private SpannableString getDisplaySpannableString(Coin_log_list.CoinLogBean bean,int position){
        String displayText = getDisplayText(bean);
        // The keyword runs from the first "(" to the first ")" after it, inclusive. Example: "Sent (Bob) a
        // gift" gives start 5 and end 10, which covers "(Bob)". A "(" with no ")" after it gives
        // no keyword.
        int keyWordStart = displayText.indexOf("(");
        int keyWordEnd = displayText.indexOf(")", keyWordStart) + 1;
        SpannableString spannableString =  MoonUtil.makeSpannableStringTags(context, getDisplayText(bean), 0.6f,ImageSpan.ALIGN_BOTTOM);
        // With no "(", keyWordStart is -1 and indexOf searches from 0, so a ")" anywhere could
        // still give a positive end; the start check excludes that case.
        if (keyWordStart != -1 && keyWordEnd > keyWordStart){
            String text_all = displayText.substring(keyWordStart,keyWordEnd);
            // The link target always comes from the first custom entry's params, whichever title
            // sits inside the brackets.
            Coin_log_list.Params params = bean.getCustom_text().getCustom().get(0).getParams();
            JSONObject json = new JSONObject();
            json.put("id",params.getId());
            // Clickable is given white; setColor then lays a foreground color span over the same
            // range.
            spannableString.setSpan(new Clickable(context, Clickable.ClickType.OPEN_HOMEPAGE, text_all ,json, R.color.white),keyWordStart,keyWordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setColor(spannableString,bean,keyWordStart,keyWordEnd);
        }
        return spannableString;
    }

    private void setColor(SpannableString spannableString,Coin_log_list.CoinLogBean bean,int keyWordStart, int keyWordEnd){
        // For type 1 the coins sign decides and for type 2 the money sign. Positive amounts get
        // zhichu_color, while zero and negative amounts get mainColor.
        if (type == 1){
            if (bean.getCoins() > 0){
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.zhichu_color)), keyWordStart, keyWordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mainColor)), keyWordStart, keyWordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else if (type == 2){
            if (bean.getMoney() > 0){
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.zhichu_color)), keyWordStart, keyWordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else {
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mainColor)), keyWordStart, keyWordEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Positive amounts get a "+" prefix, and negative ones already carry their minus sign. Type 1
     * colors both with zhichu_color and type 2 with mainColor, while zero leaves the text color as
     * it was. The balance column shows has_coins or has_money.
     */
    private void setMoney(Coin_log_list.CoinLogBean bean,ScoreAndMoneyHolder holder){
        if (type == 1){
            if (bean.getCoins() > 0){
                holder.money.setTextColor(context.getResources().getColor(R.color.zhichu_color));
                holder.money.setText("+" + bean.getCoins());
            }else if (bean.getCoins() < 0){
                holder.money.setTextColor(context.getResources().getColor(R.color.zhichu_color));
                holder.money.setText("" + bean.getCoins());
            }else {
                holder.money.setText("" + bean.getCoins());
            }
            holder.no.setText(bean.getHas_coins());
        }else if (type == 2){
            if (bean.getMoney() > 0){
                holder.money.setTextColor(context.getResources().getColor(R.color.mainColor));
                holder.money.setText("+" + bean.getMoney());
            }else if (bean.getMoney() < 0){
                holder.money.setTextColor(context.getResources().getColor(R.color.mainColor));
                holder.money.setText("" + bean.getMoney());
            }else {
                holder.money.setText("" + bean.getMoney());

            }
            holder.no.setText(bean.getHas_money());
        }
    }

    /**
     * Records where the current substitution's title starts and ends in the text; toString prints
     * both values.
     */
    class RegexIndex {
        int start;
        int end;

        @Override
        public String toString() {
            return "RegexIndex{" +
                    "start=" + start +
                    ", end=" + end +
                    '}';
        }
    }
}
