/*
 * Queues room entry records and plays each one in one of two display slots, each slot pairing an
 * ordinary entry view with a noble entry view. addUserInfo appends a record and calls
 * startNextRoomIn. startNextRoomIn takes the head of the queue only when hasVoidSpace reports a
 * slot whose two views are both not visible. Records with a noble level above 0 go to that slot's
 * noble view, and all others go to its ordinary view.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomInEntity;
import com.quezhao.huakui.R;

import java.util.LinkedList;

public class RoomUserInContainerView extends CustomBaseViewRelative {

    private RoomUserInView mRoomUserInFirst;
    private RoomUserInView mRoomUserInSecond;
    private RoomNobleInView mRoomNobleInFirst;
    private RoomNobleInView mRoomNobleInSecond;
    /**
     * FIFO queue of records waiting for a free slot; each stays here until a startNextRoomIn call
     * finds space.
     */
    private LinkedList<RoomInEntity> entityList = new LinkedList<RoomInEntity>();
    public RoomUserInContainerView(Context context) {
        super(context);
    }

    public RoomUserInContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mRoomUserInFirst = (RoomUserInView) findViewById(R.id.room_user_in_1);
        mRoomUserInSecond = (RoomUserInView) findViewById(R.id.room_user_in_2);
        mRoomNobleInFirst = (RoomNobleInView) findViewById(R.id.room_noble_in_1);
        mRoomNobleInSecond = (RoomNobleInView) findViewById(R.id.room_noble_in_2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_user_in_container;
    }

    /**
     * 添加一个用户进入记录
     */
    public void addUserInfo(RoomInEntity roomInEntity){
        entityList.add(roomInEntity);
        startNextRoomIn();
    }

    /**
     * 判断用户入场View是否可以进入下一个用户，如果可以，去队列中获取用户信息，显示其入场动画
     */
    public void startNextRoomIn( ){
        // Each call starts at most one record, so with both slots free only slot 1 is filled and
        // the next record waits for another call.
        int space = hasVoidSpace();
        if (space == 0){
            return;
        }
        RoomInEntity roomInEntity = entityList.poll();
        // The noble level is parsed with Integer.valueOf, so a non-numeric value throws
        // NumberFormatException; a null level is treated as ordinary.
        if (roomInEntity != null && roomInEntity.getNoble_level() != null && Integer.valueOf(roomInEntity.getNoble_level()) > 0){
            if (space == 1){
                mRoomNobleInFirst.startEnterAnim(roomInEntity);
            }else{
                mRoomNobleInSecond.startEnterAnim(roomInEntity);
            }
        }else{
            if (space == 1){
                mRoomUserInFirst.startEnterAnim(roomInEntity);
            }else{
                mRoomUserInSecond.startEnterAnim(roomInEntity);
            }
        }

    }

    /**
     *
     * @return  如果第一个View有空闲返回1，如果第二个View有空闲返回2，如果都有空闲返回1都没有返回0
     */
    private int hasVoidSpace(){
        // Slot 1 is preferred; a slot counts as free only when both of its views are not VISIBLE,
        // so INVISIBLE and GONE both count as free.
        if (mRoomUserInFirst != null && mRoomUserInFirst.getVisibility() != VISIBLE
                && mRoomNobleInFirst != null && mRoomNobleInFirst.getVisibility() != VISIBLE) {
            return 1;
        }
        if (mRoomUserInSecond != null && mRoomUserInSecond.getVisibility() != VISIBLE
                && mRoomNobleInSecond != null && mRoomNobleInSecond.getVisibility() != VISIBLE){
            return 2;
        }
        return 0;
    }
}
