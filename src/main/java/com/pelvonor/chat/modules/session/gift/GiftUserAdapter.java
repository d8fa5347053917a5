/*
 * Lists the users a gift can be sent to: an entry built from the room state first, then the
 * supplied users minus the current user, then recent gift recipients from the static
 * GiftPickerView.mSendHistoryList that are not already listed. mUserOnMicList snapshots the list
 * before history is added; select-all marks only snapshot rows, and getUserOnMicIds joins only
 * their ids. Otherwise one row, mSelected, is marked, and tapping a row reports it to the listener
 * and moves the mark. setData fills the list before binding, addTalkUser records a recipient for
 * the next setData, and setRestPKUserList drops everything back to the room entry.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GiftUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<TalkUserList.TalkUser> mUserList = new ArrayList<TalkUserList.TalkUser>();
    /**
     * Copy of mUserList taken before send history is appended. It decides which rows select-all
     * marks and which ids getUserOnMicIds joins.
     */
    private List<TalkUserList.TalkUser> mUserOnMicList = new ArrayList<TalkUserList.TalkUser>();
    /**
     * Index into mUserList of the single marked row, or -1 when addSendHistory finds no row with
     * the default id.
     */
    private int mSelected;
    private GiftPickerView mGiftPickerView;

    /**
     * While true, binding ignores mSelected and marks every snapshot row; a row tap clears it.
     */
    private boolean isSelectedAll;

    public interface IOnClickItemListener {
        void onUserSelected(long id, String nickname, String avator);
    }

    private IOnClickItemListener listener;

    public void setOnClickItemListener(IOnClickItemListener listener) {
        this.listener = listener;
    }

    public GiftUserAdapter(Context context, GiftPickerView mGiftPickerView) {
        this.mContext = context;
        this.mGiftPickerView = mGiftPickerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.room_gift_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.avator.setImageURI(OtherUtils.getFileUrl(mUserList.get(position).getAvatar()));
        viewHolder.nickName.setText(mUserList.get(position).getNickname());
        if (isSelectedAll) {
            // Rows in the snapshot get the selected image; history rows appended after the
            // snapshot keep the empty circle.
            if (mUserOnMicList.contains(mUserList.get(position))) {
                viewHolder.selected.setImageResource(R.drawable.liwuliebiao_xuanzhong);
            } else {
                viewHolder.selected.setImageResource(R.drawable.liwuliebiao_baiquan);
            }
        } else {
            viewHolder.selected.setImageResource(position == mSelected ? R.drawable.liwuliebiao_xuanzhong : R.drawable.liwuliebiao_baiquan);
        }

        // The listener captures the bind-time position, and a tap changes the selection only when
        // an item listener has been set.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUserSelected(mUserList.get(position).getId(), mUserList.get(position).getNickname(), mUserList.get(position).getAvatar());
                    mSelected = position;
                    notifyDataSetChanged();
                    isSelectedAll = false;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private SimpleDraweeView avator;
        private TextView nickName;
        private ImageView selected;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            avator = itemView.findViewById(R.id.gift_user_avator);
            nickName = itemView.findViewById(R.id.gift_user_nickname);
            selected = itemView.findViewById(R.id.gift_user_avator_selected);
        }
    }

    public void setData(List<TalkUserList.TalkUser> data, long defaultId) {
        // A null list leaves the current rows untouched.
        if (data == null || mUserList == null) {
            return;
        }
        mUserList.clear();
        mUserOnMicList.clear();
        // The first row is built from the room state, so it always heads the list and sits at
        // index 0.
        RoomStateInfo currentRoom = RoomController.getInstance().getRoomManager().getRoomStateInfo();

        mUserList.add(addUser(currentRoom.getAvatar(), currentRoom.getNickname(), currentRoom.getId()));
        for (TalkUserList.TalkUser u : data) {
            // Entries whose id equals the stored current user id are skipped.
            if (u.getId() != PreferenceManager.getInstance().getUserId())
                mUserList.add(u);

        }

        // The snapshot is taken before history is appended, which is what keeps history users out
        // of select-all and getUserOnMicIds.
        mUserOnMicList.addAll(mUserList);
        //将最近赠送过礼物的用户追加到列表中
        addSendHistory(defaultId);
    }

    /**
     * Builds the list without room users: only the room entry, which is also the whole snapshot,
     * followed by history.
     */
    public void setData(long defaultId) {
        if (mUserList == null) {
            return;
        }
        mUserList.clear();
        mUserOnMicList.clear();
        RoomStateInfo currentRoom = RoomController.getInstance().getRoomManager().getRoomStateInfo();
        mUserList.add(addUser(currentRoom.getAvatar(), currentRoom.getNickname(), currentRoom.getId()));
        mUserOnMicList.addAll(mUserList);
        //将最近赠送过礼物的用户追加到列表中
        addSendHistory(defaultId);

    }

    /**
     * A history user is appended only when the inner loop reaches the last row without an id
     * match; a match breaks out. For rows with ids 10 and 11 and history id 12, j=0 and j=1 both
     * miss, so 12 is appended, and the next pass (j=2) meets 12 itself and stops.
     */
    private void addSendHistory(long defaultId) {
        for (TalkUserList.TalkUser mTalkUser : GiftPickerView.mSendHistoryList) {
            for (int j = 0; j < mUserList.size(); j++) {
                if (mTalkUser.getId() != mUserList.get(j).getId()) {
                    if (j == mUserList.size() - 1)
                        mUserList.add(mTalkUser);
                } else
                    break;
            }
        }

        // mSelected ends as the first index whose id equals defaultId, or -1 if none does; with
        // ids 10, 11, 12 and defaultId 11, it becomes 1.
        for (int i = 0; i < mUserList.size(); i++) {
            if (mUserList.get(i).getId() == defaultId) {
                mSelected = i;
                break;
            } else
                mSelected = -1;
        }
    }

    /**
     * TalkUser is an inner class, so a fresh outer TalkUserList is created just to own the new
     * instance.
     */
    public TalkUserList.TalkUser addUser(String avator, String nickname, long id) {
        TalkUserList talkUserList = new TalkUserList();
        TalkUserList.TalkUser talkUserModel = talkUserList.new TalkUser();
        talkUserModel.setAvatar(avator);
        talkUserModel.setNickname(nickname);
        talkUserModel.setId(id);
        return talkUserModel;
    }

    /**
     * When the history already holds three or more entries, the oldest is removed first, even if
     * the given user is already in it; otherwise the user is added unless an entry with the same
     * id exists.
     */
    public void addTalkUser(TalkUserList.TalkUser talkUser) {
        // 添加最近给哪些人赠送过礼物
        if (GiftPickerView.mSendHistoryList.size() >= 3)
            GiftPickerView.mSendHistoryList.remove(0);
        // After adding to an empty list, the loop below finds the same id at index 0 and breaks,
        // so the user is not added twice.
        if (GiftPickerView.mSendHistoryList.size() == 0)
            GiftPickerView.mSendHistoryList.add(talkUser);
        // The user is appended only when the last index is reached with no id match; for history
        // ids 5 and 7 and a new id 9, i=1 is last and unmatched, so 9 is appended.
        for (int i = 0; i < GiftPickerView.mSendHistoryList.size(); i++) {
            if (talkUser.getId() == GiftPickerView.mSendHistoryList.get(i).getId()) {
                break;
            } else if (i == GiftPickerView.mSendHistoryList.size() - 1) {
                GiftPickerView.mSendHistoryList.add(talkUser);
            }
        }
    }

    /**
     * Only the flag changes; mSelected is kept and is used again once select-all is turned off.
     */
    public void selectAll(boolean isSelected) {
        isSelectedAll = isSelected;
        notifyDataSetChanged();
    }

    /**
     * Ids are joined with commas and no trailing comma, so ids 5 and 7 give "5,7" and an empty
     * snapshot gives an empty string.
     */
    public String getUserOnMicIds() {
        if (mUserOnMicList == null) {
            return null;
        }
        String ids = "";
        for (int i = 0; i < mUserOnMicList.size(); i++) {
            ids += mUserOnMicList.get(i).getId();
            if (i == mUserOnMicList.size() - 1) {
                break;
            }
            ids += ",";
        }
        return ids;
    }

    /**
     * Returns the adapter's own snapshot list, so changes made by the caller show up here.
     */
    public List<TalkUserList.TalkUser> getAllUserOnMicList() {
        return mUserOnMicList;
    }

    /**
     * Hides the gift dialog, clears rows, snapshot and the shared send history, then leaves only
     * the room entry, reports it to the listener and marks it as selected.
     */
    public void setRestPKUserList() {
        mGiftPickerView.getGiftPickerDialogFragment().hideGiftDialog();
        mUserList.clear();
        mUserOnMicList.clear();
        GiftPickerView.mSendHistoryList.clear();
        RoomStateInfo currentRoom = RoomController.getInstance().getRoomManager().getRoomStateInfo();
        mUserList.add(addUser(currentRoom.getAvatar(), currentRoom.getNickname(), currentRoom.getId()));

        mUserOnMicList.addAll(mUserList);
        if (listener != null && mUserList.size() != 0)
            listener.onUserSelected(mUserList.get(0).getId(), mUserList.get(0).getNickname(), mUserList.get(0).getAvatar());
        mSelected = 0;
        notifyDataSetChanged();
    }
}
