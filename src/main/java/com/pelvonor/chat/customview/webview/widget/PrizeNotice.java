/*
 * Parses a JSON array of award entries into AwardInfo objects and shows them in a full-screen
 * dialog with up to three rows, each holding an image, a name and an "X<count>" label.
 * setAwardInfo is the entry point. It builds the list and calls showPopupWindow only when at least
 * one entry was parsed. showPopupWindow inflates the layout, hides all three rows, then reveals
 * one row per entry in list order. The Context given at construction is used for inflation, for
 * the dialog and for resources, so it must be able to host a Dialog.
 */
package com.pelvonor.chat.customview.webview.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrizeNotice {
    private Context mContext;
    private Dialog popupWindow;

    public PrizeNotice(Context context) {
        mContext = context;
    }

    /**
     * One parsed award entry: number becomes the count after "X", and pic goes through
     * OtherUtils.getFileUrl before it is loaded. It is an inner (non-static) class, so every
     * instance keeps a reference to its PrizeNotice.
     */
    class AwardInfo implements Serializable {
        int number;
        String name;
        String pic;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }

    /**
     * info must be the text of a JSON array; for example [{"number":2,"name":"A","pic":"p"}]
     * yields one entry and one visible row labelled "X2". Any exception thrown while parsing or
     * building the dialog is caught and printed, and nothing is shown.
     */
    public void setAwardInfo(final String info) {
        try {
            JSONArray awards = JSON.parseArray(info);
            List<AwardInfo> awardInfoList = new ArrayList<>();
            AwardInfo awardInfo;
            // A null or empty array leaves the list empty, so the check below skips the dialog.
            if (awards != null && awards.size() > 0) {
                for (int i = 0; i < awards.size(); i++) {

                    JSONObject award = awards.getJSONObject(i);

                    awardInfo = new AwardInfo();
                    // fastjson's getIntValue gives 0 when "number" is absent, so such an entry
                    // shows "X0".
                    awardInfo.setNumber(award.getIntValue("number"));
                    awardInfo.setName(award.getString("name"));
                    awardInfo.setPic(award.getString("pic"));
                    awardInfoList.add(awardInfo);

                }
            }
            if (awardInfoList.size() > 0) {
                showPopupWindow(awardInfoList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopupWindow(List<AwardInfo> infos) {
        // The view is inflated without a parent because it becomes the dialog's content view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_get_award, null);
        final LinearLayout linearLayout_gift1 = (LinearLayout) view.findViewById(R.id.linear1);
        final LinearLayout linearLayout_gift2 = (LinearLayout) view.findViewById(R.id.linear2);
        final LinearLayout linearLayout_gift3 = (LinearLayout) view.findViewById(R.id.linear3);
        final SimpleDraweeView imageView_gift_one = (SimpleDraweeView) view.findViewById(R.id.imageView_gift1);
        final SimpleDraweeView imageView_gift_two = (SimpleDraweeView) view.findViewById(R.id.imageView_gift2);
        final SimpleDraweeView imageView_gift_three = (SimpleDraweeView) view.findViewById(R.id.imageView_gift3);
        final TextView textView_gift_one = (TextView) view.findViewById(R.id.textView_gift1);
        final TextView textView_gift_two = (TextView) view.findViewById(R.id.textView_gift2);
        final TextView textView_gift_three = (TextView) view.findViewById(R.id.textView_gift3);
        final TextView textView_gift_one_count = (TextView) view.findViewById(R.id.textView_num1);
        final TextView textView_gift_two_count = (TextView) view.findViewById(R.id.textView_num2);
        final TextView textView_gift_three_count = (TextView) view.findViewById(R.id.textView_num3);

        // The dialog is created before the click listener so the listener can capture it as a
        // final local.
        final Dialog dialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
        View button = view.findViewById(R.id.button_get);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button closes the dialog it was built with.
                dialog.dismiss();
            }
        });

        // The field is overwritten on every call and an earlier dialog is not dismissed here. The
        // button of each dialog closes only that dialog.
        popupWindow = dialog;
        // Android requires requestWindowFeature before setContentView, so these two calls must
        // stay in this order.
        popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupWindow.setContentView(view);
        popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);
        popupWindow.getWindow().setBackgroundDrawable(mContext.getResources().getDrawable(R.color.black30));
        // All rows start hidden, and each is revealed only when the list is long enough. For
        // example, two entries make rows 1 and 2 visible and leave row 3 gone. A fourth entry or
        // any later one is never displayed.
        linearLayout_gift1.setVisibility(View.GONE);
        linearLayout_gift2.setVisibility(View.GONE);
        linearLayout_gift3.setVisibility(View.GONE);

        if (infos.size() >= 1) {
            linearLayout_gift1.setVisibility(View.VISIBLE);
            imageView_gift_one.setImageURI(OtherUtils.getFileUrl(infos.get(0).getPic()));
            textView_gift_one.setText(infos.get(0).name);
            textView_gift_one_count.setText("X" + infos.get(0).getNumber());
        }

        if (infos.size() >= 2) {
            linearLayout_gift2.setVisibility(View.VISIBLE);
            imageView_gift_two.setImageURI(OtherUtils.getFileUrl(infos.get(1).getPic()));
            textView_gift_two.setText(infos.get(1).name);
            textView_gift_two_count.setText("X" + infos.get(1).getNumber());
        }

        if (infos.size() >= 3) {
            linearLayout_gift3.setVisibility(View.VISIBLE);
            imageView_gift_three.setImageURI(OtherUtils.getFileUrl(infos.get(2).getPic()));
            textView_gift_three.setText(infos.get(2).name);
            textView_gift_three_count.setText("X" + infos.get(2).getNumber());
        }

        // Shown last, so every row is filled before the dialog appears.
        popupWindow.show();
    }
}
