/*
 * Shows the online members of a voice room. addAll appends only members not already listed, and
 * onBindViewHolder fills in the avatar, gender and age, nickname, signature, club badge, live and
 * wealth level icons, noble icon and a follow button. The follow button calls addFav, which sends
 * a follow request through the shared Volley queue. On success it marks the member as followed and
 * redraws the list, so the button switches to its followed state. A tap on the avatar opens the
 * member's homepage.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.modules.chatroom.module.ChatRoomMemberList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播房间用户列表
 */
public class VoiceUserListAdapter extends RecyclerView.Adapter<VoiceUserListAdapter.ViewHolder> {
  /**
   * Created with the adapter and only emptied in place or appended to, never replaced.
   */
  private ArrayList<ChatRoomMemberList.ChatRoomMember> mMemberList = new ArrayList<>();
  private Context mContext;
  private long mRoomid;

  public VoiceUserListAdapter(Context mContext, long roomid) {
    this.mContext = mContext;
    this.mRoomid = roomid;
  }

  public void clear() {
    mMemberList.clear();
    notifyDataSetChanged();
  }

  public void addAll(ArrayList<ChatRoomMemberList.ChatRoomMember> list) {
    // A null or empty list changes nothing and sends no notification.
    if (list == null || list.size() == 0) {
      return;
    }
    if(mMemberList == null){
      return;
    }
    // Duplicates are filtered with contains, that is, the member type's equals, and only the new
    // tail is announced: with 5 rows and an input of 3 where one is already listed, 2 are appended
    // and notifyItemRangeInserted(5, 2) is sent.
    int size = mMemberList.size();
    for (ChatRoomMemberList.ChatRoomMember chatRoomMember : list) {
      if (!mMemberList.contains(chatRoomMember)) {
        mMemberList.add(chatRoomMember);
      }
    }

    if(size != mMemberList.size()) {
      notifyItemRangeInserted(size, Math.abs(mMemberList.size() - size));
    }
  }

  public ChatRoomMemberList.ChatRoomMember getItem(int position) {
    // ArrayList.get throws IndexOutOfBoundsException for a position outside the list; a null entry
    // comes back as null.
    if (mMemberList.get(position) != null) {
      return mMemberList.get(position);
    }
    return null;
  }

  @Override
  public VoiceUserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_room_voice_online_adapter, parent, false);
    return new VoiceUserListAdapter.ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(VoiceUserListAdapter.ViewHolder holder, final int position) {
    final ChatRoomMemberList.ChatRoomMember user = mMemberList.get(position);
    holder.mAvatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
    holder.mAge.setText(String.valueOf(user.getAge()));
    holder.mName.setText(user.getNickname());
    holder.mSign.setText(user.getSign());
    if (user.getGender() == 2) {
      holder.mSexLayout.setBackgroundResource(R.drawable.nv_bg);
      holder.mSex.setBackgroundResource(R.drawable.nv);
    } else {
      holder.mSexLayout.setBackgroundResource(R.drawable.nan_bg);
      holder.mSex.setBackgroundResource(R.drawable.nan);
    }

    String clubLevel = user.getIn_club_level();
    // The level "∞" gets the fensituan_tuanzhang background and an empty level text. Any other
    // non-empty level must parse as an integer, and 0 hides the badge just like an empty level.
    if (clubLevel != null && "∞".equals(clubLevel)) {
      holder.mClubLayout.setVisibility(View.VISIBLE);
      holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
      holder.mClubLevel.setText("");
      holder.mClubName.setText(user.getIn_club_name());
    } else if (!TextUtils.isEmpty(clubLevel) && Integer.valueOf(clubLevel) != 0) {
      holder.mClubLayout.setVisibility(View.VISIBLE);
      holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(clubLevel));
      holder.mClubLevel.setText(clubLevel);
      holder.mClubName.setText(user.getIn_club_name());
    } else {
      holder.mClubLayout.setVisibility(View.GONE);
    }

    // Both levels are capped at the last entry of their image table, so with 8 entries level 12
    // reads index 7. A level of 0 hides its icon although an image is still set.
    int live_level = user.getLive_level();
    int wealth_level = user.getWealth_level();
    int live_img_res = ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)];
    int wealth_img_res = ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)];
    holder.mLiveLevel.setImageResource(live_img_res);
    holder.mUserLevel.setImageResource(wealth_img_res);
    holder.mLiveLevel.setVisibility(live_level == 0 ? View.GONE : View.VISIBLE);
    holder.mUserLevel.setVisibility(wealth_level == 0 ? View.GONE : View.VISIBLE);

    // The current user's own row hides the follow button; displayTextFav makes it visible again,
    // which matters when a holder hidden for that row is reused.
    if (user.getId() == PreferenceManager.getInstance().getUserId()) {
      holder.mFavBtn.setVisibility(View.GONE);
    } else {
      // Only a member not yet followed gets a click listener; the followed state disables the
      // button, so a listener left on a reused holder receives no taps.
      if (user.getIs_fav() == 0) {
        displayTextFav(true, holder.mFavBtn);
        holder.mFavBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            addFav(mMemberList, position);
          }
        });
      } else {
        displayTextFav(false, holder.mFavBtn);
      }
    }

    // Noble level n reads imageNoble[n - 1]; empty or non-positive levels hide the icon.
    if (!TextUtils.isEmpty(user.getNoble_level()) && Integer.valueOf(user.getNoble_level()) > 0) {
      holder.mNoble.setVisibility(View.VISIBLE);
      holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(user.getNoble_level()) - 1]);
    } else {
      holder.mNoble.setVisibility(View.GONE);
    }

    holder.mAvatar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mContext != null) {
          Intent intent = new Intent(mContext, HomepageActivity.class);
          // The member id is cast to int for the uid extra, the same int type the rank list puts
          // under this key.
          intent.putExtra("uid", (int) user.getId());
          mContext.startActivity(intent);
        }
      }
    });
  }

  @Override
  public int getItemCount() {
    return mMemberList.size();
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private SimpleDraweeView mAvatar;
    private TextView mName, mAge, mSign;
    private TextView mFavBtn, mClubName, mClubLevel;
    private RelativeLayout mClubLayout, mClubLayoutBg;
    private LinearLayout mSexLayout;
    private ImageView mUserLevel, mLiveLevel;
    private ImageView mSex;
    private ImageView mNoble;

    public ViewHolder(View itemView) {
      super(itemView);
      mAvatar = itemView.findViewById(R.id.item_avatar);
      mNoble = itemView.findViewById(R.id.item_noble);
      mName = itemView.findViewById(R.id.item_name);
      mSexLayout = itemView.findViewById(R.id.item_sex_layout);
      mSex = itemView.findViewById(R.id.item_sex);
      mAge = itemView.findViewById(R.id.item_age);
      mUserLevel = itemView.findViewById(R.id.item_user_level);
      mLiveLevel = itemView.findViewById(R.id.item_user_live_level);
      mClubLayout = itemView.findViewById(R.id.item_club_level_layout);
      mClubLayoutBg = itemView.findViewById(R.id.item_club_level_bg);
      mClubName = itemView.findViewById(R.id.item_club_level_name);
      mClubLevel = itemView.findViewById(R.id.item_club_level);
      mSign = itemView.findViewById(R.id.item_list_sign);
      mFavBtn = itemView.findViewById(R.id.item_list_fav);
    }
  }

  /**
   * A true flag means the member is not followed yet: the button is enabled with the rank_item_fav
   * text and the full-strength stroke and color. False disables it with the rank_item_faved text
   * and the 40-suffixed drawable and color.
   */
  private void displayTextFav(boolean is_fav, TextView mFavBtn) {
    mFavBtn.setVisibility(View.VISIBLE);
    mFavBtn.setEnabled(is_fav);
    if (is_fav) {
      mFavBtn.setText(mContext.getResources().getString(R.string.rank_item_fav));
      mFavBtn.setBackgroundResource(R.drawable.shape_radius_4_stroke_ff623c);
      mFavBtn.setTextColor(mContext.getResources().getColor(R.color.rank_list_all_visible_color));
    } else {
      mFavBtn.setText(mContext.getResources().getString(R.string.rank_item_faved));
      mFavBtn.setBackgroundResource(R.drawable.shape_radius_4_stroke_ff623c40);
      mFavBtn.setTextColor(mContext.getResources().getColor(R.color.rank_list_all_visible_color40));
    }
  }

  private void addFav(final List<ChatRoomMemberList.ChatRoomMember> onlineList, final int position) {
    //调用关注接口
    String url = ApiUtils.getApiUserFavCreate("&fuid=" + onlineList.get(position).getId());
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject jsonObject) {
        try {
          // A false result from showErrorCode is taken as success; only then is is_fav set to 1 in
          // the adapter's list and every row rebound, which turns the button to its followed
          // state.
          if (!MySingleton.showErrorCode(mContext, jsonObject)) {
            onlineList.get(position).setIs_fav(1);
            notifyDataSetChanged();
            ToastUtils.getInstance().showToast(mContext, "关注成功");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        // A network failure only hides the PopLoading indicator, and the row keeps its follow
        // button.
        PopLoading.getInstance().hide(mContext);
      }
    });
    // A 5-second timeout with zero retries means a failed follow is sent once and not repeated.
    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0,
        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
  }
}
