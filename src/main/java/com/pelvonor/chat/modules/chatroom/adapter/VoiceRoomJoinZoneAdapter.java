/*
 * Lists voice-room zones as tappable tags: addAll replaces the rows, and onBindViewHolder tints
 * each row with the zone's server color and shows its name. A tap plays the click animation and
 * hands the zone id and name to the owning VoiceRoomZoneJoinDialog.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.model.VoiceZoneList;
import com.pelvonor.chat.modules.chatroom.widget.dialog.VoiceRoomZoneJoinDialog;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;

public class VoiceRoomJoinZoneAdapter extends RecyclerView.Adapter<VoiceRoomJoinZoneAdapter.ViewHolder> {
  private Context context;
  private List<VoiceZoneList.VoiceZoneListBean> mDatas;
  /**
   * Receives joinZone calls from row taps; with a null dialog a tap only plays the animation.
   */
  private VoiceRoomZoneJoinDialog mRoomZoneJoinDialog;

  public VoiceRoomJoinZoneAdapter(Context context, VoiceRoomZoneJoinDialog dialog) {
    mDatas = new ArrayList<>();
    this.context = context;
    this.mRoomZoneJoinDialog = dialog;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_join_zone, parent, false));
  }

  @Override
  public int getItemCount() {
    return mDatas.size();
  }

  /**
   * 添加当前的数据
   */
  public void addAll(List<VoiceZoneList.VoiceZoneListBean> list) {
    // Clears the adapter's own list and copies the entries in, so later changes to the caller's
    // list do not reach the adapter.
    mDatas.clear();
    mDatas.addAll(list);
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, int position) {
    final VoiceZoneList.VoiceZoneListBean zoneListBean = mDatas.get(position);
    holder.mBg.setBackgroundDrawable(getBg(zoneListBean.getColor()));
    holder.mContent.setText(zoneListBean.getName());

    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        OtherUtils.clickAnimation(holder.itemView);
        if (mRoomZoneJoinDialog != null) {
          mRoomZoneJoinDialog.joinZone(zoneListBean.getZone_id(), zoneListBean.getName());
        }
      }
    });
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    private View mBg;
    private TextView mContent;

    public ViewHolder(View view) {
      super(view);
      mBg = view.findViewById(R.id.item_bg);
      mContent = view.findViewById(R.id.item_content);
    }
  }

  /**
   * Builds a new rounded background on each bind, with 3 dp corners converted to pixels and the
   * color prefixed with '#', so "3A7BD5" becomes "#3A7BD5". A string Color.parseColor cannot read
   * throws IllegalArgumentException.
   */
  private GradientDrawable getBg(String color) {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setCornerRadius(OtherUtils.dpToPx(3));
    drawable.setColor(Color.parseColor("#" + color));
    return drawable;
  }
}
