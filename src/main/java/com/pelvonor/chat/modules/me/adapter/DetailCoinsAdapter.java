/*
 * Renders coin transaction records. Each row shows the record's custom text with emoji tags, a
 * time built from a Unix-seconds timestamp, the signed coin change and a balance. getDisplayText
 * fills "[##]" placeholders with the custom entries' titles. getDisplaySpannableString then makes
 * the first bracketed stretch a coloured link that opens a homepage. LinkMovementMethod is set on
 * the reason view so that link receives taps.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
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

public class DetailCoinsAdapter extends RecyclerView.Adapter<DetailCoinsAdapter.ScoreAndMoneyHolder> {


    private Context context;

    private List<Coin_log_list.CoinLogBean> mDatas = new ArrayList<>();
    /**
     * Only the latest inflated row view is kept here; each onCreateViewHolder call overwrites it.
     */
    private View mInflate;


    public DetailCoinsAdapter(Context context) {
        this.context = context;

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
    public ScoreAndMoneyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout params on the row XML's root element are
        // not applied.
        mInflate = View.inflate(context, R.layout.item_detail, null);
        return new ScoreAndMoneyHolder(mInflate);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    @Override
    public void onBindViewHolder(ScoreAndMoneyHolder holder, int position) {
        Coin_log_list.CoinLogBean dmlog = mDatas.get(position);

        // This plain type text is replaced further down by the spannable built from the custom
        // text.
        holder.reason.setText(dmlog.getType_text());
        // created_at is in seconds. Multiplying by the long 1000L gives the milliseconds Date
        // expects without int overflow, so 1600000000 becomes 1600000000000.
        holder.time.setText(OtherUtils.dateToDateHour(new Date(dmlog.getCreated_at() * 1000L)));
        setMoney(dmlog, holder);

        SpannableString displayString = getDisplaySpannableString(dmlog, position);

        holder.reason.setText(displayString);
        holder.reason.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Offset pair; getDisplayText reads back only start.
     */
    class RegexIndex {
        int start;
        int end;
    }

    /**
     * Fills placeholders from left to right. Each pass finds the first remaining "[##]", puts the
     * i-th custom title in its place and drops its four characters. Example: "Sent [##] to [##]"
     * with titles "x" and "(y)" gives "Sent x to (y)". Custom entries left over once no
     * placeholder remains change nothing. A null or empty custom list returns the text unchanged.
     * Any exception is printed, and the text built so far is returned.
     */
    protected String getDisplayText(Coin_log_list.CoinLogBean dmLog) {
        String originalText = dmLog.getCustom_text().getText();

        List<Coin_log_list.CustomBean> customBeans = dmLog.getCustom_text().getCustom();

        if (customBeans == null || customBeans.size() == 0) {
            return originalText;
        }

        try {
            for (int i = 0; i < customBeans.size(); i++) {
                int originTextIndex = originalText.indexOf("[##]");

                if (originTextIndex != -1) {

                    RegexIndex rege = new RegexIndex();
                    rege.start = originTextIndex;
                    rege.end = originTextIndex + customBeans.get(i).getTitle().length();

                    originalText = originalText.substring(0, originTextIndex) + customBeans.get(i).getTitle() + originalText.substring(rege.start + 4);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return originalText;
    }


    private SpannableString getDisplaySpannableString(Coin_log_list.CoinLogBean dmLog, int position) {
        String track = getDisplayText(dmLog);

        // Only the first "(" and the first ")" in the filled text mark the link range.
        int openIndex = track.indexOf("(");
        int closeIndex = track.indexOf(")");

        SpannableString sb = MoonUtil.makeSpannableStringTags(context, getDisplayText(dmLog), 0.6f, ImageSpan.ALIGN_BOTTOM);

        if (openIndex != -1) {
            int index = openIndex;
            // The end offset is exclusive, so +1 keeps the ")" inside the span. In "to (ab) now",
            // open is 3 and end is 7, which covers "(ab)".
            int end = closeIndex + 1;
            String targetNickname = track.substring(index, end);

            // the bracketed part links to the homepage of the first custom entry
            Coin_log_list.Params params = dmLog.getCustom_text().getCustom().get(0).getParams();
            JSONObject object = new JSONObject();
            object.put("id", params.getId());
            sb.setSpan(new Clickable(context, Clickable.ClickType.OPEN_HOMEPAGE, targetNickname, object, R.color.white), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            setColor(sb, dmLog, index, end);

        }


        return sb;
    }


    /**
     * A positive coin change colours the link text black; zero or negative uses mainColor.
     */
    private void setColor(SpannableString sb, Coin_log_list.CoinLogBean dmLog, int index, int end) {
        if (dmLog.getCoins() > 0) {
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.mainColor)), index, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Positive coin changes get a "+" prefix, for example 5 shows "+5"; zero and negatives print
     * unchanged. The balance view shows getHas_coins.
     */
    private void setMoney(Coin_log_list.CoinLogBean dmlog, ScoreAndMoneyHolder holder) {
        if (dmlog.getCoins() > 0) {
            holder.money.setText("+" + dmlog.getCoins());
        } else {
            holder.money.setText("" + dmlog.getCoins());
        }
        holder.total.setText(dmlog.getHas_coins());
    }


    /**
     * The time view id comes from the skin.support R class; the other ids come from the app's R.
     */
    class ScoreAndMoneyHolder extends RecyclerView.ViewHolder {
        private TextView reason;
        private TextView time;
        private TextView money;
        private TextView total;

        public ScoreAndMoneyHolder(View itemView) {
            super(itemView);
            reason = ((TextView) itemView.findViewById(R.id.reason));
            time = ((TextView) itemView.findViewById(skin.support.R.id.time));
            money = ((TextView) itemView.findViewById(R.id.money));
            total = ((TextView) itemView.findViewById(R.id.total));
        }

    }
}
