/*
 * Shows a two-column province and city picker at the bottom of the screen and reports both names
 * on Save. The constructor loads the province tree from the JSON asset named city into
 * mProvinceList, then derives the starting lists, indexes and texts from it, so init() must run
 * before the other helpers. In onCreate() each wheel's listener stores its text, and a province
 * change refills the city wheel with that province's cities and moves it to index 0. Save hands
 * the two stored texts to IOnDialogClickListener without dismissing; Cancel or a tap on the root
 * view closes the dialog.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.model.CityModel;
import com.pelvonor.chat.modules.me.task.WheelView;
import com.quezhao.huakui.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市选择窗口
 */
public class CityBottomDialog extends Dialog implements View.OnClickListener {

    private List<String> mDataListProvince;//省的集合
    private List<String> mDataListCity;//城市集合
    private TextView mCancel;
    private TextView mSave;
    private WheelView mWheelViewProvince;
    private WheelView mWheelViewCity;

    private Context mContext;
    private IOnDialogClickListener mIOnDialogClickListener;
    /**
     * Starting wheel indexes; the city index is reset to 0 whenever the province wheel reports a
     * change.
     */
    private int mSelectedPositionProvince;
    private int mSelectedPositionCity;
    /**
     * The tree parsed from the asset; it stays null when reading or parsing fails, and
     * getProvinceList and getCityList then return null.
     */
    private List<CityModel.ProvinceBean> mProvinceList;

    public void setOnDialogClickListener(IOnDialogClickListener listener) {
        this.mIOnDialogClickListener = listener;
    }


    private String mSelectedContemtProvince;
    private String mSelectedContemtCity;

    /**
     * province and city may be null or empty; they only set the starting selection.
     */
    public CityBottomDialog(Context context, String province, String city) {
        super(context, R.style.dialog);
        mContext = context;

        // init() has to come first because every helper below reads mProvinceList.
        init();

        mDataListProvince = getProvinceList();
        // getCityList falls back to the first province's cities when province is null or empty,
        // and yields an empty list for a name not in the tree.
        mDataListCity = getCityList(province);

        mSelectedPositionProvince = getIndexFromProvince(province);
        mSelectedContemtProvince = mSelectedPositionProvince == -1 ? mDataListProvince.get(0) : province;

        mSelectedPositionCity = getIndexFromCity(province,city);
        mSelectedContemtCity = mSelectedPositionCity == -1 ? mDataListCity.get(0) : city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.custmview_wheel_view_city);

        if(window != null) {
            window.setWindowAnimations(R.style.beautyDialogAnim);
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        setCanceledOnTouchOutside(true);

        mCancel = (TextView) findViewById(R.id.bottom_dialog_cancel);
        mSave = (TextView) findViewById(R.id.bottom_dialog_save);
        mWheelViewProvince = (WheelView) findViewById(R.id.wheel_view_wv1);//省
        mWheelViewProvince.setOffset(1);
        mWheelViewProvince.setSeletion(mSelectedPositionProvince);

        mWheelViewProvince.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String selectedItem) {
                // Refills the city wheel for the new province and resets its index to 0.
                // mWheelViewCity stays null until it is looked up below, and the null check skips
                // the refill for a callback that arrives before then.
                mSelectedContemtProvince = selectedItem;
                List<String> dataListCity = getCityList(selectedItem);
                if (mWheelViewCity != null) {
                    mWheelViewCity.setItems(dataListCity);
                    mSelectedPositionCity = 0;
                    mWheelViewCity.setSeletion(mSelectedPositionCity);
                }
            }
        });

        mWheelViewProvince.setNeedCallBackAuto(true);
        mWheelViewProvince.setItems(mDataListProvince);

        mWheelViewCity = (WheelView) findViewById(R.id.wheel_view_wv2);//城市
        mWheelViewCity.setOffset(1);
        mWheelViewCity.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int position, String selectedItem) {
                mSelectedContemtCity = selectedItem;
            }
        });
        mWheelViewCity.setNeedCallBackAuto(true);
        mWheelViewCity.setItems(mDataListCity);
        mWheelViewCity.setSeletion(mSelectedPositionCity);

        mCancel.setOnClickListener(this);
        mSave.setOnClickListener(this);
        findViewById(R.id.wheel_root).setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clicks from any other view are ignored.
            default:
                break;
            case R.id.bottom_dialog_cancel:
            case R.id.wheel_root:
                this.dismiss();
                break;
            case R.id.bottom_dialog_save:
                // Both texts must be non-null. Save leaves the dialog open, so the listener has to
                // dismiss it if needed.
                if (this.mIOnDialogClickListener != null && this.mSelectedContemtProvince != null && this.mSelectedContemtCity != null) {
                    this.mIOnDialogClickListener.onSaveListener(this.mSelectedContemtProvince, this.mSelectedContemtCity);
                }
                break;
        }

    }

    /**
     * 初始化所有城市列表
     */
    private void init() {
        try {
            // Reads the whole asset line by line and joins the lines with no separator; in JSON a
            // line break between tokens is only whitespace, so the joined text parses the same.
            BufferedReader reader = new BufferedReader(new InputStreamReader(getContext().getAssets().open("city")));
            StringBuilder builder = new StringBuilder();
            String jsonString;
            while ((jsonString = reader.readLine()) != null) {
                builder.append(jsonString);
            }
            reader.close();
            // fastjson maps the text onto CityModel, and only the list returned by getUser() is
            // kept.
            CityModel model = JSON.parseObject(builder.toString(), CityModel.class);

            if (model != null && model.getUser() != null) {
                mProvinceList = model.getUser();
            }
        } catch (Exception e) {
            // Any failure, including a missing asset, is printed and leaves mProvinceList as it
            // was.
            e.printStackTrace();
        }
    }

    /**
     * 返回省份名字List
     *
     * @return
     */
    public List<String> getProvinceList() {
        if (mProvinceList == null) {
            return null;
        }
        // Names come out in the tree's order, so an index into this list is an index into the
        // province wheel.
        List<String> list = new ArrayList<>();
        for (CityModel.ProvinceBean p : mProvinceList
                ) {
            list.add(p.getName());
        }
        return list;
    }

    /**
     * 返回当前省份下面的所有城市List
     *
     * @param province
     * @return
     */
    public List<String> getCityList(String province) {
        if (mProvinceList == null) {
            return null;
        }
        if (province == null || province.equals("")) {
            // A null or empty name falls back to the first province; for example, getCityList("")
            // gives the cities of element 0.
            province = getProvinceList().get(0);
        }
        List<String> list = new ArrayList<>();
        List<CityModel.ProvinceBean.CityBean> cityList = new ArrayList<>();
        // The loop does not stop at a match, so if two provinces share a name the later one's
        // cities win. With no match, cityList stays empty and an empty list is returned.
        for (CityModel.ProvinceBean p : mProvinceList) {
            if (p.getName().equals(province)) {
                cityList = p.getCity();
            }
        }
        for (CityModel.ProvinceBean.CityBean city : cityList) {
            list.add(city.getName());
        }
        return list;
    }

    /**
     * 返回要查询的省份的索引
     *
     * @param str
     * @return
     */
    public int getIndexFromProvince(String str) {
        // Returns the first matching index. A null or empty name, an unknown name or an unloaded
        // tree all give 0, so a miss cannot be told apart from the first province.
        int index = 0;
        if (mProvinceList == null || str == null || str.equals("")) {
            return index;
        }
        List<String> list = getProvinceList();
        for (int i = 0; i < list.size(); i++) {
            if (str.equals(list.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 返回查询的城市的索引
     *
     * @param provinceStr
     * @param city
     * @return
     */
    public int getIndexFromCity(String provinceStr, String city) {
        // Applies the same rule to cities within the given province: the first match, otherwise 0,
        // with null or empty input also giving 0.
        int index = 0;
        if (provinceStr == null || provinceStr.equals("") ||
                city == null || city.equals("")) {
            return index;
        }
        List<String> list = getCityList(provinceStr);
        for (int i = 0; i < list.size(); i++) {
            if (city.equals(list.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    public interface IOnDialogClickListener {
        void onSaveListener(String province, String city);
    }

}
