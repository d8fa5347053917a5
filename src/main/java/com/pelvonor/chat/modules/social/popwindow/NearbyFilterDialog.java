/*
 * Renders the gender, online-time and age choices carried in a NearConfig as radio buttons, and
 * records each tap as a new selected index in that config. show builds the dialog once and hides
 * every option. It then reveals and labels only the options that the config's select entries
 * supply, and tags each button with the position of its entry in the select list. onClick reads
 * that tag back to find which entry to update, and the confirm button hands the config to the
 * NearbyFilterListener and closes. dismiss clears win and mContext, so the next show inflates a
 * fresh layout.
 */
package com.pelvonor.chat.modules.social.popwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.pelvonor.chat.model.NearConfig;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.List;

public class NearbyFilterDialog implements View.OnClickListener {
    /**
     * Null until the first show and again after dismiss; a non-null value is what makes show skip
     * the build step.
     */
    protected Dialog win;
    private NearbyFilterListener mListener;
    private Context mContext;
    private NearConfig nearConfig;
    /**
     * Assigned the same object as nearConfig, so taps change the caller's config directly and
     * updateData receives that same instance.
     */
    private NearConfig newNearConfig;
    private RadioButton rb_gender_1;
    private RadioButton rb_gender_2;
    private RadioButton rb_gender_3;
    private RadioButton rb_time1;
    private RadioButton rb_time2;
    private RadioButton rb_time3;
    private RadioButton rb_time4;
    private RadioButton rb_age1;
    private RadioButton rb_age2;
    private RadioButton rb_age3;
    private RadioButton rb_age4;

    @SuppressLint("InflateParams")
    public void show(Context context, NearbyFilterListener listener, NearConfig nearConfig) {
        mContext = context;
        mListener = listener;
        this.nearConfig = nearConfig;
        this.newNearConfig = nearConfig;

        // The build block runs only when no dialog is held, so inflation, hiding and listener
        // wiring happen once per dialog. A reused dialog keeps the visibility and checked states
        // left from its last show.
        if (win == null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            View view = mLayoutInflater.inflate(R.layout.dialog_nearby_filter, null);

            win = new Dialog(context, R.style.dialog);
            win.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(view);
            win.setCanceledOnTouchOutside(false);

            rb_gender_1 = (RadioButton) view.findViewById(R.id.tv_gender_1);
            rb_gender_2 = (RadioButton) view.findViewById(R.id.tv_gender_2);
            rb_gender_3 = (RadioButton) view.findViewById(R.id.tv_gender_3);
            rb_time1 = (RadioButton) view.findViewById(R.id.tv_time1);
            rb_time2 = (RadioButton) view.findViewById(R.id.tv_time2);
            rb_time3 = (RadioButton) view.findViewById(R.id.tv_time3);
            rb_time4 = (RadioButton) view.findViewById(R.id.tv_time4);
            rb_age1 = (RadioButton) view.findViewById(R.id.tv_age1);
            rb_age2 = (RadioButton) view.findViewById(R.id.tv_age2);
            rb_age3 = (RadioButton) view.findViewById(R.id.tv_age3);
            rb_age4 = (RadioButton) view.findViewById(R.id.tv_age4);

            // Everything starts hidden, and the loop below shows only the groups and buttons that
            // have data, so a group with no matching select entry stays invisible.
            rb_gender_1.setVisibility(View.GONE);
            rb_gender_2.setVisibility(View.GONE);
            rb_gender_3.setVisibility(View.GONE);
            rb_time1.setVisibility(View.GONE);
            rb_time2.setVisibility(View.GONE);
            rb_time3.setVisibility(View.GONE);
            rb_time4.setVisibility(View.GONE);
            rb_age1.setVisibility(View.GONE);
            rb_age2.setVisibility(View.GONE);
            rb_age3.setVisibility(View.GONE);
            rb_age4.setVisibility(View.GONE);

            rb_gender_1.setOnClickListener(this);
            rb_gender_2.setOnClickListener(this);
            rb_gender_3.setOnClickListener(this);
            rb_time1.setOnClickListener(this);
            rb_time2.setOnClickListener(this);
            rb_time3.setOnClickListener(this);
            rb_time4.setOnClickListener(this);
            rb_age1.setOnClickListener(this);
            rb_age2.setOnClickListener(this);
            rb_age3.setOnClickListener(this);
            rb_age4.setOnClickListener(this);

            win.findViewById(R.id.v_select_gender).setVisibility(View.GONE);
            win.findViewById(R.id.tv_label_time).setVisibility(View.GONE);
            win.findViewById(R.id.rg_time).setVisibility(View.GONE);
            win.findViewById(R.id.tv_lable_age).setVisibility(View.GONE);
            win.findViewById(R.id.rg_age).setVisibility(View.GONE);

            win.findViewById(R.id.tv_ok).setOnClickListener(this);
        }

        // Each select entry is matched by name, ignoring case, against gender, online_in and
        // age_range, and other names are skipped. The entry's index string is compared with each
        // option position to pick the checked button; for example, index "1" checks the second
        // button.
        if (nearConfig.getSelect() != null) {
            for (int i = 0; i < nearConfig.getSelect().size(); i++) {
                NearConfig.SelcetEntry selcetEntry = nearConfig.getSelect().get(i);
                List<NearConfig.SelcetEntry.EntryOBject> entrys = selcetEntry.getData();
                if (selcetEntry.getName().equalsIgnoreCase("gender")) {
                    // Unlike the other two groups, the gender header is shown only when the entry
                    // has at least one option.
                    if (entrys != null && entrys.size() > 0) {
                        win.findViewById(R.id.v_select_gender).setVisibility(View.VISIBLE);
                        for (int j = 0; j < entrys.size(); j++) {
                            boolean checked = false;
                            int imgResId;
                            if (selcetEntry.getIndex().equalsIgnoreCase(String.valueOf(j))) {
                                checked = true;
                            }
                            RadioButton radioButton;
                            // Positions 0 and 1 map to the first two buttons, and any position
                            // from 2 up maps to the third.
                            if (j == 0) {
                                radioButton = rb_gender_1;
                            } else if (j == 1) {
                                radioButton = rb_gender_2;
                            } else {
                                radioButton = rb_gender_3;
                            }
                            radioButton.setVisibility(View.VISIBLE);
                            radioButton.setText(entrys.get(j).getKey());

                            // Each gender button has a matching image whose selected state is set
                            // to mirror the checked option, because the images are separate views.
                            if (j == 0) {
                                imgResId = R.id.iv_gendor1;
                            } else if (j == 1) {
                                imgResId = R.id.iv_gendor2;
                            } else {
                                imgResId = R.id.iv_gendor3;
                            }
                            ImageView imageView = (ImageView) win.findViewById(imgResId);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.setSelected(checked);
                            radioButton.setChecked(checked);

                            // The tag is i, the entry's position in the select list, not the
                            // option position j; onClick uses it to find the entry to update.
                            radioButton.setTag(i);
                        }
                    }
                } else if (selcetEntry.getName().equalsIgnoreCase("online_in")) {
                    win.findViewById(R.id.tv_label_time).setVisibility(View.VISIBLE);
                    win.findViewById(R.id.rg_time).setVisibility(View.VISIBLE);

                    // The null check on entrys sits in the loop condition, so a missing option
                    // list still shows the time header and group but no buttons.
                    for (int j = 0; entrys != null && j < entrys.size(); j++) {
                        boolean checked = false;
                        if (selcetEntry.getIndex().equalsIgnoreCase(String.valueOf(j))) {
                            checked = true;
                        }
                        RadioButton radioButton;
                        // Positions 0 to 2 get their own buttons, and any position from 3 up maps
                        // to the fourth.
                        if (j == 0) {
                            radioButton = rb_time1;
                        } else if (j == 1) {
                            radioButton = rb_time2;
                        } else if (j == 2) {
                            radioButton = rb_time3;
                        } else {
                            radioButton = rb_time4;
                        }
                        radioButton.setVisibility(View.VISIBLE);
                        radioButton.setText(entrys.get(j).getKey());
                        radioButton.setChecked(checked);
                        radioButton.setTag(i);
                    }
                } else if (selcetEntry.getName().equalsIgnoreCase("age_range")) {
                    win.findViewById(R.id.tv_lable_age).setVisibility(View.VISIBLE);
                    win.findViewById(R.id.rg_age).setVisibility(View.VISIBLE);
                    // Same mapping as the time group: positions 0 to 2 get their own buttons, and
                    // 3 and up share the fourth.
                    for (int j = 0; entrys != null && j < entrys.size(); j++) {
                        boolean checked = false;
                        if (selcetEntry.getIndex().equalsIgnoreCase(String.valueOf(j))) {
                            checked = true;
                        }
                        RadioButton radioButton;
                        if (j == 0) {
                            radioButton = rb_age1;
                        } else if (j == 1) {
                            radioButton = rb_age2;
                        } else if (j == 2) {
                            radioButton = rb_age3;
                        } else {
                            radioButton = rb_age4;
                        }
                        radioButton.setVisibility(View.VISIBLE);
                        radioButton.setText(entrys.get(j).getKey());
                        radioButton.setChecked(checked);
                        radioButton.setTag(i);
                    }
                }
            }
        }
        // The dialog is shown only for an Activity context that is not finishing; any other
        // context configures the views but never shows them.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            win.show();
        }
    }

    @Override
    public void onClick(View view) {
        // tv_ok carries no tag, so tag stays -1 there and is not read; the option buttons were all
        // tagged by show.
        int tag = -1;
        if (view.getTag() != null) {
            tag = (int) view.getTag();
        }
        switch (view.getId()) {
            // Passes the edited config to the listener, if one is set, before closing.
            case R.id.tv_ok:  // 确定
                if (mListener != null) {
                    mListener.updateData(newNearConfig);
                }
                dismiss();
                break;
            case R.id.tv_gender_1:
                // Only the index string on the tagged entry changes, and the three gender images
                // are re-selected here so that just the tapped one shows as chosen.
                newNearConfig.getSelect().get(tag).setIndex("0");
                win.findViewById(R.id.iv_gendor1).setSelected(true);
                win.findViewById(R.id.iv_gendor2).setSelected(false);
                win.findViewById(R.id.iv_gendor3).setSelected(false);
                break;
            case R.id.tv_gender_2:
                newNearConfig.getSelect().get(tag).setIndex("1");
                win.findViewById(R.id.iv_gendor1).setSelected(false);
                win.findViewById(R.id.iv_gendor2).setSelected(true);
                win.findViewById(R.id.iv_gendor3).setSelected(false);
                break;
            case R.id.tv_gender_3:
                newNearConfig.getSelect().get(tag).setIndex("2");
                win.findViewById(R.id.iv_gendor1).setSelected(false);
                win.findViewById(R.id.iv_gendor2).setSelected(false);
                win.findViewById(R.id.iv_gendor3).setSelected(true);
                break;
            case R.id.tv_time1:
                // Time and age taps store only the option position as the entry's index; the
                // checked look of the buttons is left to the widgets themselves.
                newNearConfig.getSelect().get(tag).setIndex("0");
                break;
            case R.id.tv_time2:
                newNearConfig.getSelect().get(tag).setIndex("1");
                break;
            case R.id.tv_time3:
                newNearConfig.getSelect().get(tag).setIndex("2");
                break;
            case R.id.tv_time4:
                newNearConfig.getSelect().get(tag).setIndex("3");
                break;
            case R.id.tv_age1:
                newNearConfig.getSelect().get(tag).setIndex("0");
                break;
            case R.id.tv_age2:
                newNearConfig.getSelect().get(tag).setIndex("1");
                break;
            case R.id.tv_age3:
                newNearConfig.getSelect().get(tag).setIndex("2");
                break;
            case R.id.tv_age4:
                newNearConfig.getSelect().get(tag).setIndex("3");
                break;
        }
    }

    /**
     * Closes only when mContext is set and the Activity returned by OtherUtils.scanForActivity is
     * not finishing. Clearing win makes the next show rebuild the layout, and clearing mContext
     * makes a second call do nothing.
     */
    private void dismiss() {
        if (win != null && mContext != null && !OtherUtils.scanForActivity(mContext).isFinishing()) {
            win.dismiss();
            win = null;
            mContext = null;
        }
    }

    /**
     * Callback for the confirmed filter; it receives the NearConfig passed to show, already
     * changed by the taps.
     */
    public interface NearbyFilterListener {
        void updateData(NearConfig nearConfig);
    }
}
