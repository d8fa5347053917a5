/*
 * Dialog that shows one seat-drive item, with its image, name and price taken from a RoomDriveCar,
 * and lets the user buy it. The constructor sets the content view and stores the item, and
 * onCreate looks up the views, wires the clicks and fills the views from the item. Tapping close
 * or the background dismisses the dialog. Tapping confirm sends a purchase request with the item's
 * id, and when showErrorCode returns false for the response, a confirmation toast appears and the
 * dialog closes.
 */
package com.pelvonor.chat.modules.me.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RoomDriveCar;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import org.json.JSONObject;

public class SeatDriveDialog extends Dialog implements View.OnClickListener {
    private View mRoot;
    private Context mContext;
    private ImageView mClose;
    private SimpleDraweeView mSeatDriveImage;
    private RoomDriveCar mSeatBean;
    private TextView mSeatDriveName, mSeatDrivePrice;
    private TextView mSeatDriveConfirm;


    /**
     * The content view is set in the constructor, so the findViewById calls in onCreate find the
     * inflated views. A null bean is allowed: the views stay empty and confirming does nothing.
     */
    public SeatDriveDialog(Context context, RoomDriveCar bean) {
        super(context, R.style.dialog);
        super.setContentView(getLayoutInflater().inflate(R.layout.dialog_seat_drive, null));
        mContext = context;
        mSeatBean = bean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoot = findViewById(R.id.dialog_seat_drive_root);
        mClose = findViewById(R.id.dialog_seat_drive_close);
        mSeatDriveImage = findViewById(R.id.dialog_seat_drive_image);
        mSeatDriveName = findViewById(R.id.dialog_seat_drive_name);
        mSeatDrivePrice = findViewById(R.id.dialog_seat_drive_price);
        mSeatDriveConfirm = findViewById(R.id.dialog_seat_drive_confirm);
        mClose.setOnClickListener(this);
        mSeatDriveConfirm.setOnClickListener(this);
        mRoot.setOnClickListener(this);
        init();
    }

    private void init() {
        if (mSeatBean == null) {
            return;
        }

        // The stored image path is turned into a full URL by OtherUtils.getFileUrl before the
        // drawee loads it.
        mSeatDriveImage.setImageURI(OtherUtils.getFileUrl(mSeatBean.getImage()));
        mSeatDriveName.setText(mSeatBean.getName());
        mSeatDrivePrice.setText(mSeatBean.getPrice());

    }

    @Override
    public void onClick(View v) {
        // Close and the background root share one branch that only dismisses the dialog.
        switch (v.getId()) {
            case R.id.dialog_seat_drive_close:
            case R.id.dialog_seat_drive_root:
                dismiss();
                break;
            case R.id.dialog_seat_drive_confirm:
                buySeatDrive();
                break;
        }
    }

    /**
     * Public, so callers can start a purchase without the confirm button. The toast and dismiss
     * happen only when MySingleton.showErrorCode returns false for the response; when it returns
     * true the dialog stays open. Network errors are ignored and also leave it open.
     */
    public void buySeatDrive() {
        if (mSeatBean == null) {
            return;
        }
        // For id 12 this builds "&id=12", which is passed to getApiLimoCreate to form the request
        // URL.
        String param = "&id=" + mSeatBean.getId();
        String url = ApiUtils.getApiLimoCreate(param);
        JsonObjectRequest request = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(mContext, response)) {
                                ToastUtils.getInstance().showToast(mContext, mContext.getResources().getString(R.string.seat_drive_confirm_toast));
                                dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        // The timeout is 5000 ms with up to 3 retries, and the 1.0 multiplier doubles it each
        // retry: 5, 10, 20, 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }
}
