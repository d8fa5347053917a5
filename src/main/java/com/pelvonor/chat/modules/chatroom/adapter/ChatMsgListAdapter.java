/*
 * Binds chat room messages to RecyclerView rows and picks one of five row layouts for each
 * message. getItemViewType sorts each ChatEntity by its type key, noble level and class, and
 * onCreateViewHolder inflates the layout for that type. onBindViewHolder then fills the row by
 * holder class, using setImageMsg, setNobleMsg, or inline code for entry, gift and plain text
 * rows. Tapping a row opens the user info popup through the presenter from setLiveRoomPresenter,
 * so that presenter must be set before any row can be tapped. Rows with a tag area clear their
 * FlowLayout on each bind, because a recycled holder still holds the children added for its
 * previous message.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomHornEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomOperaEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomSystemEntity;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.pelvonor.common.view.DiamodImageView;
import com.quezhao.huakui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Works on its own copy of the message list, which it replaces only in setData.
 */
public class ChatMsgListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These ids are returned by getItemViewType and matched in onCreateViewHolder. A message that
     * matches none of them gets the default type 0 from super.getItemViewType and is drawn with
     * the plain text layout.
     */
    private final int ITEM_TYPE_IMAGE_CONTENT = 1001;
    private final int ITEM_TYPE_OTHERS = 1002;
    private final int ITEM_TYPE_GIFT_LOG = 1003;
    private final int ITEM_TYPE_NOBLE = 1004;
    /**
     * Starts as an empty list, so getItemCount returns 0 and nothing is bound before setData is
     * first called.
     */
    private List<ChatEntity> listMessage = new ArrayList<>();
    private Context context;
    /**
     * Read only inside click listeners when a tap happens, so it may be set after construction as
     * long as it is set before rows become tappable.
     */
    private ARoomPresenter roomPresenter;

    public void setLiveRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    public ChatMsgListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the caller's list, so later changes to that list do not reach the adapter until
     * setData is called again. No notify call happens here, so the RecyclerView redraws only after
     * the caller invokes one of the adapter's notify methods. A null list throws from the
     * ArrayList copy constructor.
     */
    public void setData(List<ChatEntity> list) {
        this.listMessage = new ArrayList<>(list);
    }

    @Override
    public int getItemViewType(int position) {
        // Text, favourite, bullet and speaker messages use the avatar-and-name layout, and any of
        // them with a positive noble level uses the noble layout instead. For example, noble level
        // "3" gives ITEM_TYPE_NOBLE, while "0" or an empty level gives ITEM_TYPE_IMAGE_CONTENT.
        // Each branch checks position against the list size first, so an out-of-range position
        // falls through to the default type.
        if (listMessage.size() > position && (listMessage.get(position).getType().equals(MsgTypeEnum.TEXT_TYPE.getKey())
                || listMessage.get(position).getType().equals(MsgTypeEnum.ROOM_FAV.getKey())
                || listMessage.get(position).getType().equals(MsgTypeEnum.ROOM_BULLET.getKey())
                || listMessage.get(position).getType().equals(MsgTypeEnum.ROOM_SPEAKER.getKey()))) {
            if (!TextUtils.isEmpty(listMessage.get(position).getNoble_level())
                    && Integer.valueOf(listMessage.get(position).getNoble_level()) > 0) {
                return ITEM_TYPE_NOBLE;
            }
            return ITEM_TYPE_IMAGE_CONTENT;
        } else if (listMessage.size() > position && ((listMessage.get(position).getType().equals(MsgTypeEnum.ROOM_IN.getKey()))
                || (listMessage.get(position) instanceof RoomOperaEntity))) {
            return ITEM_TYPE_OTHERS;
        } else if (listMessage.size() > position && listMessage.get(position) instanceof GiftChatEntity) {
            return ITEM_TYPE_GIFT_LOG;
        }
        // Any other message returns the default type 0 and is drawn with the plain ViewHolder
        // layout, whose bind branch also builds system messages.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == ITEM_TYPE_IMAGE_CONTENT) {
            // The image and noble layouts are inflated against the parent without attaching, so
            // their root layout params are resolved against the RecyclerView. The other three
            // layouts are inflated with a null parent, so layout params on their root elements are
            // not applied.
            return new ImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_chatmsg_image, viewGroup, false));
        } else if(viewType == ITEM_TYPE_NOBLE){
            return new NobleHolder(LayoutInflater.from(context).inflate(R.layout.item_chatmsg_noble, viewGroup, false));
        } else if (viewType == ITEM_TYPE_OTHERS) {
            return new RoomOtherViewHolder(View.inflate(context, R.layout.item_chatmsg_roomin, null));
        } else if (viewType == ITEM_TYPE_GIFT_LOG) {
            return new GiftLogViewHolder(View.inflate(context, R.layout.item_chatmsg_gift_log, null));
        } else {
            return new ViewHolder(View.inflate(context, R.layout.item_chatmsg, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holders, int position) {
        // Binding is chosen by holder class rather than by view type, so each holder class must
        // stay paired with the view type that creates it in onCreateViewHolder.
        final ChatEntity item = listMessage.get(position);
        if (holders instanceof ImageViewHolder) {
            setImageMsg((ImageViewHolder) holders, item);
        } else if (holders instanceof NobleHolder) {
            setNobleMsg((NobleHolder) holders, item);
        } else if (holders instanceof RoomOtherViewHolder) {
            // Level-up messages that reach the entry layout return here, before any view of the
            // row is bound.
            if(item.getType().equals(MsgTypeEnum.ROOM_LEVEL_UP.getKey())){
                return;
            }
            RoomOtherViewHolder holder = (RoomOtherViewHolder) holders;
            holder.mRoomOtherName.setText(item.getSenderName());
            int wealthLevel = item.getWealth_level();
            // The wealth level is clamped to the last index of the badge array. If the array held
            // ten badges, level 15 would show badge 9 and level 4 would show badge 4. Only the
            // upper end is clamped.
            holder.mRoomOtherLevel.setImageResource(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]);
            holder.mRoomOtherContent.setText(item.getSpannableString(context) == null ? "" : item.getSpannableString(context));
            // A new listener is set on each bind so that it captures the entity this recycled row
            // now shows, not the entity from its previous bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //打开房间个人信息pop
                    roomPresenter.getWidgetsHelper().showUserInfoPopWindow(item.getUid());
                }
            });
            // Removes tip tags added by an earlier bind of this recycled holder before any new
            // ones are added.
            if(holder.mSendImageLayout.getChildCount()!=0){
                holder.mSendImageLayout.removeAllViews();
            }
            // Only RoomInEntity rows show a club badge and tips here. Any other entity in this
            // layout, such as an operation message, hides the club badge and keeps the tag area
            // empty after the clear above.
            if(item instanceof RoomInEntity ) {
                String clubLevel = item.getIn_club_level();
                // "∞" shows the leader background with no number, any other non-zero level shows
                // its level-specific background and number, and null, empty or "0" hides the club badge.
                if (clubLevel != null && "∞".equals(clubLevel)) {
                    holder.mClubLayout.setVisibility(View.VISIBLE);
                    holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
                    holder.mClubLevel.setText("");
                    holder.mClubName.setText(item.getIn_club_name());
                } else if (!TextUtils.isEmpty(clubLevel) && Integer.valueOf(clubLevel) != 0) {
                    holder.mClubLayout.setVisibility(View.VISIBLE);
                    holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(clubLevel));
                    holder.mClubLevel.setText(clubLevel);
                    holder.mClubName.setText(item.getIn_club_name());
                } else {
                    holder.mClubLayout.setVisibility(View.GONE);
                }
                if(item.getIn_room_tips()!=null && item.getIn_room_tips().size()!=0){
                    for (String tip : item.getIn_room_tips()) {
                        TextView iv_tips = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_tips_layout, holder.mSendImageLayout, false);
                        // Each tip gets a background chosen at random from the tip backgrounds, so
                        // the same tip can change colour each time its row is rebound.
                        iv_tips.setBackgroundResource(ImageRes.imageRoomTips[new Random().nextInt(ImageRes.imageRoomTips.length)]);
                        iv_tips.setText(tip);
                        holder.mSendImageLayout.addView(iv_tips);
                    }

                }

            }else{
                holder.mClubLayout.setVisibility(View.GONE);
            }
        }  else if (holders instanceof GiftLogViewHolder && item instanceof GiftChatEntity) {
            GiftChatEntity giftItem = (GiftChatEntity) item;
            // Box-opening entries show only the box text and drop the click listener. A recycled
            // holder may still hold a listener from a regular gift row, which would otherwise open
            // a user popup.
            if (giftItem.isOpenBox()) {
                GiftLogViewHolder box = (GiftLogViewHolder) holders;
                box.itemView.setOnClickListener(null);
                box.mGiftBox.setText(giftItem.getGiftContent());
                box.mGiftBox.setVisibility(View.VISIBLE);
                box.mGiftSendNickName.setVisibility(View.GONE);
                box.mGiftSendContent.setVisibility(View.GONE);
                box.mGiftInLevel.setVisibility(View.GONE);
                box.mGiftSendToNickName.setVisibility(View.GONE);
                box.mGiftName.setVisibility(View.GONE);
            } else {
                // A regular gift row first shows again every view that the box branch may have
                // hidden on this recycled holder. It then fills the sender, wealth badge, content,
                // recipient and gift name.
                GiftLogViewHolder holder = (GiftLogViewHolder) holders;
                holder.mGiftBox.setVisibility(View.GONE);
                holder.mGiftSendNickName.setVisibility(View.VISIBLE);
                holder.mGiftSendContent.setVisibility(View.VISIBLE);
                holder.mGiftInLevel.setVisibility(View.VISIBLE);
                holder.mGiftSendToNickName.setVisibility(View.VISIBLE);
                holder.mGiftName.setVisibility(View.VISIBLE);
                holder.mGiftSendNickName.setText(item.getSenderName());
                int wealthLevel = item.getWealth_level();
                holder.mGiftInLevel.setImageResource(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]);
                holder.mGiftSendContent.setText(item.getContent());
                holder.mGiftSendToNickName.setText(giftItem.getSenderToName());
                holder.mGiftName.setText(giftItem.getGiftContent());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //打开房间个人信息pop
                        roomPresenter.getWidgetsHelper().showUserInfoPopWindow(item.getUid());
                    }
                });
            }
        } else {
            ((ViewHolder) holders).sendContext.setTag(R.id.sendcontext, item);
            // The TextView is tagged with its entity before any text is set, so the image callback
            // below can tell whether the row has since been rebound. Exceptions while the text is
            // built are printed and binding continues, so colour, movement method and click
            // listener are still applied.
            try {
                if (item.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
                    // The type key is compared ignoring case and the item is then cast, so every
                    // message with the system key must be a RoomSystemEntity. A failed cast ends
                    // in the catch block below.
                    final RoomSystemEntity roomSystemEntity = (RoomSystemEntity) item;
                    if (((RoomSystemEntity) item).existImg()) {
                        // The image loads asynchronously, so the text without the image is set
                        // during this bind and replaced from the completion callback if the row
                        // still shows this entry; the failure and cancel callbacks set nothing.
                        ((ViewHolder) holders).sendContext.setText(roomSystemEntity.getSpannableString(context, null) != null ? roomSystemEntity.getSpannableString(context, null) : "");
                        // The image is loaded through OtherUtils with no target view, and the
                        // completion callback can run after the row has scrolled away or been
                        // reused.
                        OtherUtils.loadImage(context, roomSystemEntity.getImgUrl(), null, new LoadImgListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                ViewHolder holder = (ViewHolder) holders;
                                // Compares references against the current tag, so a late image
                                // cannot overwrite a row that now shows a different message.
                                if (holder.sendContext.getTag(R.id.sendcontext) != roomSystemEntity) {
                                    return;
                                }
                                holder.sendContext.setText(roomSystemEntity.getSpannableString(context, loadedImage) == null ? "" : roomSystemEntity.getSpannableString(context, loadedImage));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }

                        });

                    } else {
                        ViewHolder holder = (ViewHolder) holders;
                        // With no image, the system text is built once with a null bitmap and an
                        // empty string is shown if that returns null.
                        holder.sendContext.setText(roomSystemEntity.getSpannableString(context, null) != null ? roomSystemEntity.getSpannableString(context, null) : "");
                    }
                } else {
                    ViewHolder holder = (ViewHolder) holders;
                    holder.sendContext.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ViewHolder holder = (ViewHolder) holders;
            // getTextColor must return a colour resource id, because the value is resolved through
            // getResources().getColor.
            holder.sendContext.setTextColor(context.getResources().getColor(item.getTextColor()));
            // LinkMovementMethod lets clickable spans in the built text receive taps. The
            // view-level click listener below handles taps elsewhere on the text.
            holder.sendContext.setMovementMethod(LinkMovementMethod.getInstance());
            holder.sendContext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing when the sender uid is 0 or below, or when the message is a
                    // start-live notice. System messages also never open the popup, even when
                    // their uid is positive.
                    if (item.getUid() <= 0 || item.getType().equalsIgnoreCase(
                            MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                        return;
                    }
                    if (item.getUid() > 0 && !item.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
                        //打开房间个人信息pop
                        roomPresenter.getWidgetsHelper().showUserInfoPopWindow(item.getUid());
                    }

                }
            });
        }
    }

    /**
     * Fills a noble row with the avatar, a name in a random noble colour, the wealth badge, the
     * gender icon, the club badge, role and tip tags, the noble-level frames, the message text,
     * the PK team marker and the stealth marker. A null holder or item leaves the row unbound.
     */
    private void setNobleMsg(NobleHolder holder, ChatEntity item) {
        if (holder != null && item != null) {
            OtherUtils.displayImage(context, item.getAvatar(), holder.mSendAVatar);
            holder.mSendName.setText(item.getSenderName());
            // A colour index is drawn on every bind, so a noble name can change colour when its
            // row scrolls back into view. Indexes above 2 get a white50 shadow, and indexes 0 to 2
            // get noble_shadow1_color.
            Random random = new Random();
            int index = random.nextInt(ImageRes.imageNobleText.length);
            holder.mSendName.setTextColor(context.getResources().getColor(ImageRes.imageNobleText[index]));
            holder.mSendName.setShadowLayer(1, 1, 1, context.getResources().getColor(index>2?R.color.white50:R.color.noble_shadow1_color));

            int wealthLevel = item.getWealth_level();
            holder.mSendLevel.setImageResource(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]);
            // The gender icon is shown only when getGender returns 2 and is hidden for any other
            // value.
            holder.mSendSex.setVisibility(item.getGender() == 2 ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    roomPresenter.getWidgetsHelper().showUserInfoPopWindow(item.getUid());
                }
            });
            // Clears role and tip tags left by this holder's previous message before new tags are
            // added below.
            if (holder.mSendImageLayout.getChildCount() != 0) {
                holder.mSendImageLayout.removeAllViews();
            }
            String clubLevel = item.getIn_club_level();
            if (clubLevel != null && "∞".equals(clubLevel)) {
                holder.mClubLayout.setVisibility(View.VISIBLE);
                holder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
                holder.mClubLevel.setText("");
                holder.mClubName.setText(item.getIn_club_name());
            } else if (!TextUtils.isEmpty(clubLevel) && Integer.valueOf(clubLevel) != 0) {
                holder.mClubLayout.setVisibility(View.VISIBLE);
                holder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(clubLevel));
                holder.mClubLevel.setText(clubLevel);
                holder.mClubName.setText(item.getIn_club_name());
            } else {
                holder.mClubLayout.setVisibility(View.GONE);
            }
            // Only the role strings room_admin and super_admin add a badge, and other roles are
            // skipped. A role listed twice adds its badge twice. Role badges come before tip tags
            // in the flow layout.
            if(item.getRole()!=null && item.getRole().size()!=0){
                for(String role: item.getRole()){
                    if(role.equals("room_admin")){
                        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.chat_msg_flow_image, holder.mSendImageLayout, false);
                        imageView.setImageResource(R.drawable.fangguan);
                        holder.mSendImageLayout.addView(imageView);
                    }else if(role.equals("super_admin")){
                        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.chat_msg_flow_image, holder.mSendImageLayout, false);
                        imageView.setImageResource(R.drawable.chaoguan);
                        holder.mSendImageLayout.addView(imageView);
                    }
                }
            }
            if(item.getIn_room_tips()!=null && item.getIn_room_tips().size()!=0){
                for (String tip : item.getIn_room_tips()) {
                    TextView iv_tips = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_tips_layout, holder.mSendImageLayout, false);
                    iv_tips.setBackgroundResource(ImageRes.imageRoomTips[new Random().nextInt(ImageRes.imageRoomTips.length)]);
                    iv_tips.setText(tip);
                    holder.mSendImageLayout.addView(iv_tips);
                }

            }
            // Noble level N selects index N-1 in each noble array, so level 1 uses the first
            // avatar frame, background and badge. getItemViewType sends only levels above 0 here,
            // so the index is never negative, but each array must have an entry for the highest
            // level in use.
            holder.mAvatarLayoutBg.setImageResource(ImageRes.imageNobleAvatarBg[Integer.valueOf(item.getNoble_level())-1]);

            holder.mNobleLayoutBg.setBackgroundResource(ImageRes.imageNobleBg[Integer.valueOf(item.getNoble_level())-1]);
            holder.mNoble.setImageResource(ImageRes.imageNoble[Integer.valueOf(item.getNoble_level())-1]);
            holder.mSendNobleContent.setText(item.getSpannableString(context) != null ? item.getSpannableString(context) : "");
            /*PK相关 start*/
            boolean isBullet = item instanceof RoomBulletEntity;
            // Bullets and horns never show a team marker. In PK mode, a message from this room
            // shows icon_pk_wofang and a message from another room shows icon_pk_difang. Outside
            // PK mode, or when the PK helper is missing, only messages from another room show
            // icon_pk_difang. A message with an empty room id hides the marker.
            boolean isHorn =  item instanceof RoomHornEntity;
            //第一个分支判断用户是否是PK房间的用户,不是本房间的用户并且不是子弹、喇叭，都要显示本组或者对面组信息，第二个分支区分是否是本方和对方组
            if (!isBullet && !isHorn && !item.getRoom_id().isEmpty() && RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                if (item.getRoom_id().equals(RoomController.getInstance().getRoomManager().getRoomId())) {
                    holder.mTeam.setImageResource(R.drawable.icon_pk_wofang);
                } else {
                    holder.mTeam.setImageResource(R.drawable.icon_pk_difang);
                }
                holder.mTeam.setVisibility(View.VISIBLE);
            } else if (!item.getRoom_id().isEmpty() &&
                    !item.getRoom_id().equals(RoomController.getInstance().getRoomManager().getRoomId()) && !isBullet && !isHorn) {
                //当前房间没有进入PK模式,非本房间用户// PK房间的user，非子弹、喇叭,展示对方组
                holder.mTeam.setVisibility(View.VISIBLE);
                holder.mTeam.setImageResource(R.drawable.icon_pk_difang);
            } else {
                holder.mTeam.setVisibility(View.GONE);
            }
            /*PK相关 end*/

            holder.mHide.setVisibility("1".equals(item.getIs_stealth()) ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Fills an avatar row with the avatar URI, name, wealth badge, gender icon, text and colour,
     * PK team marker, club badge, and role and tip tags. Its PK, club and tag rules match
     * setNobleMsg. A null holder or item leaves the row unbound.
     */
    private void setImageMsg(ImageViewHolder viewholder, ChatEntity item) {
        if (viewholder != null && item != null) {
            String avatar = item.getAvatar();
            // An empty avatar clears the avatar view.
            if (!TextUtils.isEmpty(avatar)) {
                viewholder.mSendAVatar.setImageURI(OtherUtils.getFileUrl(avatar));
            } else {
                viewholder.mSendAVatar.setImageURI((Uri) null);
            }
            viewholder.mSendName.setText(item.getSenderName());
            int wealthLevel = item.getWealth_level();
            viewholder.mSendLevel.setImageResource(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]);

            // The wealth badge is set above but hidden when uid is 0, so a message without a
            // sender shows no level.
            viewholder.mSendLevel.setVisibility(item.getUid() != 0l ? View.VISIBLE : View.GONE);
            viewholder.mSendSex.setVisibility(item.getGender() == 2 ? View.VISIBLE : View.GONE);
            viewholder.mSendContent.setText(item.getSpannableString(context) == null ? "" : item.getSpannableString(context));
            /*PK相关 start*/
            boolean isBullet = item instanceof RoomBulletEntity;//子弹
            boolean isHorn =  item instanceof RoomHornEntity;//喇叭
            //第一个分支判断用户是否是PK房间的用户,不是本房间的用户并且不是子弹、喇叭，都要显示本组或者对面组信息，第二个分支区分是否是本方和对方组
            if (!isBullet && !isHorn && !item.getRoom_id().isEmpty() && RoomController.getInstance().getBaseRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper() != null && RoomController.getInstance().getBaseRoomHelper().getPkRoomHelper().isPKMode()) {
                if (item.getRoom_id().equals(RoomController.getInstance().getRoomManager().getRoomId())) {
                    viewholder.mTeam.setImageResource(R.drawable.icon_pk_wofang);
                } else {
                    viewholder.mTeam.setImageResource(R.drawable.icon_pk_difang);
                }
                viewholder.mTeam.setVisibility(View.VISIBLE);
            } else if (!item.getRoom_id().isEmpty() &&
                    !item.getRoom_id().equals(RoomController.getInstance().getRoomManager().getRoomId()) && !isBullet && !isHorn) {
                //当前房间没有进入PK模式，非本房间用户// PK房间的user
                viewholder.mTeam.setVisibility(View.VISIBLE);
                viewholder.mTeam.setImageResource(R.drawable.icon_pk_difang);
            } else {
                viewholder.mTeam.setVisibility(View.GONE);
            }
            /*PK相关 end*/
            viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a uid of exactly 0 skips the popup here. The plain text row also skips
                    // negative uids, but this row does not check for them.
                    if(item.getUid() != 0L) {
                        roomPresenter.getWidgetsHelper().showUserInfoPopWindow(item.getUid());
                    }
                }
            });
            // Text messages get white and favourite messages get mainColor. Bullet and speaker
            // messages set no colour, so their content view keeps the colour it already has.
            if (item.getType().equals(MsgTypeEnum.TEXT_TYPE.getKey())) {
                viewholder.mSendContent.setTextColor(context.getResources().getColor(R.color.white));
            } else if (item.getType().equals(MsgTypeEnum.ROOM_FAV.getKey())) {
                viewholder.mSendContent.setTextColor(context.getResources().getColor(R.color.mainColor));
            }
            //用标签的方式显示房管、超管，并展示房间内用户tag等信息
            if(viewholder.mSendImageLayout.getChildCount()!=0){
                // Clearing before role and tip tags are added keeps a recycled row from showing
                // the tags of an earlier message.
                viewholder.mSendImageLayout.removeAllViews();
            }
            String clubLevel = item.getIn_club_level();
            if (clubLevel != null && "∞".equals(clubLevel)) {
                viewholder.mClubLayout.setVisibility(View.VISIBLE);
                viewholder.mClubLayoutBg.setBackgroundResource(R.drawable.fensituan_tuanzhang);
                viewholder.mClubLevel.setText("");
                viewholder.mClubName.setText(item.getIn_club_name());
            } else if (!TextUtils.isEmpty(clubLevel) && Integer.valueOf(clubLevel) != 0) {
                viewholder.mClubLayout.setVisibility(View.VISIBLE);
                viewholder.mClubLayoutBg.setBackgroundResource(ImageRes.getClubLevelRes(clubLevel));
                viewholder.mClubLevel.setText(clubLevel);
                viewholder.mClubName.setText(item.getIn_club_name());
            } else {
                viewholder.mClubLayout.setVisibility(View.GONE);
            }
            // The same role rules as the noble row apply: room_admin and super_admin each add an
            // image badge, and any other role adds nothing.
            if(item.getRole()!=null && item.getRole().size()!=0){
                for(String role: item.getRole()){
                    if(role.equals("room_admin")){
                        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.chat_msg_flow_image, viewholder.mSendImageLayout, false);
                        imageView.setImageResource(R.drawable.fangguan);
                        viewholder.mSendImageLayout.addView(imageView);
                    }else if(role.equals("super_admin")){
                        ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.chat_msg_flow_image, viewholder.mSendImageLayout, false);
                        imageView.setImageResource(R.drawable.chaoguan);
                        viewholder.mSendImageLayout.addView(imageView);
                    }
                }
            }
            if(item.getIn_room_tips()!=null && item.getIn_room_tips().size()!=0){
                for (String tip : item.getIn_room_tips()) {
                    TextView iv_tips = (TextView) LayoutInflater.from(context).inflate(R.layout.flow_tips_layout, viewholder.mSendImageLayout, false);
                    iv_tips.setBackgroundResource(ImageRes.imageRoomTips[new Random().nextInt(ImageRes.imageRoomTips.length)]);
                    iv_tips.setText(tip);
                    viewholder.mSendImageLayout.addView(iv_tips);
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns the size of the copy made in setData, or 0 before setData is first called.
        return listMessage == null ? 0 : listMessage.size();
    }

    @Override
    public long getItemId(int i) {
        // Returns the position itself, so an id names a slot in the list rather than a particular
        // message, and the id shifts when messages are inserted earlier in the list.
        return i;
    }

    /**
     * Plain text row. Besides its text, sendContext holds the bound entity as a tag under
     * R.id.sendcontext, which the image callback checks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView sendContext;

        public ViewHolder(View v) {
            super(v);
            sendContext = (TextView) v.findViewById(R.id.sendcontext);
        }
    }

    /**
     * Compact entry-row holder. Its views are looked up once when the layout is inflated and are
     * reused for every later bind.
     */
    public class RoomOtherViewHolder extends RecyclerView.ViewHolder {

        private TextView mRoomOtherName;
        private ImageView mRoomOtherLevel;
        private TextView mRoomOtherContent;
        private RelativeLayout mClubLayout;
        private RelativeLayout mClubLayoutBg;
        private TextView mClubName;
        private TextView mClubLevel;
        private FlowLayout mSendImageLayout;

        public RoomOtherViewHolder(View viewItem) {
            super(viewItem);
            mRoomOtherName = (TextView) viewItem.findViewById(R.id.msg_nickname);
            mRoomOtherLevel = (ImageView) viewItem.findViewById(R.id.msg_level);
            mRoomOtherContent = (TextView) viewItem.findViewById(R.id.msg_content);
            mClubLayout= (RelativeLayout) viewItem.findViewById(R.id.msg_club_level_layout);
            mClubLayoutBg = (RelativeLayout) viewItem.findViewById(R.id.msg_club_level_bg);
            mClubName = (TextView) viewItem.findViewById(R.id.msg_club_level_name);
            mClubLevel = (TextView) viewItem.findViewById(R.id.msg_club_level);
            mSendImageLayout = (FlowLayout) viewItem.findViewById(R.id.msg_flowlayout);

        }
    }

    /**
     * Avatar row holder. mSendAVatar is a Fresco SimpleDraweeView, so setImageMsg sets the avatar
     * by URI and clears it with a null URI.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public com.facebook.drawee.view.SimpleDraweeView mSendAVatar;
        private TextView mSendName;
        private ImageView mSendLevel;
        private ImageView mSendSex;
        private TextView mSendContent;
        private FlowLayout mSendImageLayout;
        private RelativeLayout mClubLayout;
        private RelativeLayout mClubLayoutBg;
        private TextView mClubName;
        private TextView mClubLevel;
        private ImageView mTeam;

        public ImageViewHolder(View viewItem) {
            super(viewItem);
            mSendAVatar = (com.facebook.drawee.view.SimpleDraweeView) viewItem.findViewById(R.id.msg_avatar);
            mSendName = (TextView) viewItem.findViewById(R.id.msg_nickname);
            mSendLevel = (ImageView) viewItem.findViewById(R.id.msg_level);
            mSendSex = (ImageView) viewItem.findViewById(R.id.msg_sex);
            mSendContent = (TextView) viewItem.findViewById(R.id.msg_content);
            mSendImageLayout = (FlowLayout) viewItem.findViewById(R.id.msg_flowlayout);
            mClubLayout= (RelativeLayout) viewItem.findViewById(R.id.msg_club_level_layout);
            mClubLayoutBg = (RelativeLayout) viewItem.findViewById(R.id.msg_club_level_bg);
            mClubName = (TextView) viewItem.findViewById(R.id.msg_club_level_name);
            mClubLevel = (TextView) viewItem.findViewById(R.id.msg_club_level);
            mTeam = (ImageView) viewItem.findViewById(R.id.msg_team);

        }
    }
    /**
     * Noble row holder. mAvatarLayoutBg, mNobleLayoutBg and mNoble are filled from the noble-level
     * arrays, and mHide is shown only when the entity's stealth flag is "1".
     */
    public class NobleHolder extends RecyclerView.ViewHolder {
        private DiamodImageView mSendAVatar;
        private ImageView mAvatarLayoutBg;
        private ImageView  mNoble;
        private TextView mSendName;
        private ImageView mSendLevel;
        private ImageView mSendSex;
        private FlowLayout mSendImageLayout;
        private RelativeLayout mClubLayout;
        private RelativeLayout mClubLayoutBg;
        private LinearLayout mNobleLayoutBg;
        private TextView mClubName;
        private TextView mClubLevel;
        private TextView mSendNobleContent;
        private ImageView mTeam;
        private ImageView mHide;

        public NobleHolder(View viewItem) {
            super(viewItem);
            mSendAVatar = (DiamodImageView)viewItem.findViewById(R.id.msg_avatar);
            mAvatarLayoutBg = (ImageView)viewItem.findViewById(R.id.item_avatar_layout);
            mNoble = (ImageView)viewItem.findViewById(R.id.msg_noble);
            mSendName = (TextView) viewItem.findViewById(R.id.msg_nickname);
            mSendLevel = (ImageView) viewItem.findViewById(R.id.msg_level);
            mSendSex =  (ImageView) viewItem.findViewById(R.id.msg_sex);
            mSendImageLayout = (FlowLayout) viewItem.findViewById(R.id.msg_flowlayout);
            mClubLayout = (RelativeLayout) viewItem.findViewById(R.id.msg_club_level_layout);
            mClubLayoutBg = (RelativeLayout) viewItem.findViewById(R.id.msg_club_level_bg);
            mNobleLayoutBg = (LinearLayout) viewItem.findViewById(R.id.msg_text_bg);
            mClubName = (TextView) viewItem.findViewById(R.id.msg_club_level_name);
            mClubLevel = (TextView) viewItem.findViewById(R.id.msg_club_level);
            mSendNobleContent = (TextView) viewItem.findViewById(R.id.msg_noble_content);
            mTeam = (ImageView) viewItem.findViewById(R.id.msg_team);
            mHide = (ImageView) viewItem.findViewById(R.id.msg_hide);

        }
    }

    /**
     * Gift row holder. mGiftBox is shown alone for box-opening entries, and the other five views
     * are shown for regular gifts. onBindViewHolder switches the visibility of all six views both
     * ways.
     */
    public class GiftLogViewHolder extends RecyclerView.ViewHolder {

        private TextView mGiftSendNickName;
        private ImageView mGiftInLevel;
        private TextView mGiftSendContent;
        private TextView mGiftSendToNickName;
        private TextView mGiftName;
        private TextView mGiftBox;

        public GiftLogViewHolder(View viewItem) {
            super(viewItem);
            mGiftSendNickName = (TextView) viewItem.findViewById(R.id.msg_nickname);
            mGiftInLevel = (ImageView) viewItem.findViewById(R.id.msg_level);
            mGiftSendContent = (TextView) viewItem.findViewById(R.id.msg_content);
            mGiftSendToNickName = (TextView) viewItem.findViewById(R.id.msg_to_nickname);
            mGiftName = (TextView) viewItem.findViewById(R.id.msg_gift_name);
            mGiftBox = (TextView) viewItem.findViewById(R.id.msg_box);
        }
    }

    /**
     * Returns true only when a room manager exists and its room type equals voice, ignoring case.
     * A null manager gives false.
     */
    private boolean isVoice() {
        // 判断当前房间是否是语聊房
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        return roomManager != null ? "voice".equalsIgnoreCase(roomManager
                .getRoomType()) : false;
    }
}
