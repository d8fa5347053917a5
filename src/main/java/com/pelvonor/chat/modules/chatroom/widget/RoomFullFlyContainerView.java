/*
 * Shows queued bullet entities in two slots, each holding a normal and a noble fly view.
 * addFullFly queues an entity and tries to show the head of the queue. A slot is free only when
 * both of its views are not visible, and slot 1 is tried first. When no slot is free the entity
 * stays queued until showNextFullFly runs again, which RoomFullFlyView triggers after hiding.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomBulletEntity;
import com.quezhao.huakui.R;

import java.util.LinkedList;

public class RoomFullFlyContainerView extends CustomBaseViewRelative {
    private RoomFullFlyView mRoomFullFlyFirst;
    private RoomFullFlyView mRoomFullFlySecond;

    private RoomNobleFullFlyView mRoomNobleFullFlyFirst;
    private RoomNobleFullFlyView mRoomNobleFullFlySecond;

    private LinkedList<RoomBulletEntity> entityList = new LinkedList<>();

    public RoomFullFlyContainerView(Context context) {
        super(context);
    }

    public RoomFullFlyContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mRoomFullFlyFirst = findViewById(R.id.room_full_fly_1);
        mRoomFullFlySecond = findViewById(R.id.room_full_fly_2);
        mRoomNobleFullFlyFirst = findViewById(R.id.room_noble_full_fly_1);
        mRoomNobleFullFlySecond = findViewById(R.id.room_noble_full_fly_2);
    }

    public void addFullFly(RoomBulletEntity entity) {
        entityList.add(entity);
        showNextFullFly();
    }

    public void showNextFullFly() {
        // A result of 0 means both slots are busy. Nothing is polled in that case, so the queue
        // order is kept.
        int showPos = hasVoidSpace();
        if (showPos == 0) {
            return;
        }
        // An empty queue polls null, which goes to the normal branch.
        // RoomFullFlyView.startEnterAnim returns on null, so nothing is shown.
        RoomBulletEntity targetEntity = entityList.poll();
        // noble_level is a string. A non-numeric value is shown as a normal entity.
        if (targetEntity != null && targetEntity.getNoble_level() != null && parseNobleLevel(targetEntity.getNoble_level()) > 0) {
            if (showPos == 1) {
                mRoomNobleFullFlyFirst.startEnterAnim(targetEntity);
            } else {
                mRoomNobleFullFlySecond.startEnterAnim(targetEntity);
            }
        } else {
            if (showPos == 1) {
                mRoomFullFlyFirst.startEnterAnim(targetEntity);
            } else {
                mRoomFullFlySecond.startEnterAnim(targetEntity);
            }
        }
    }

    /**
     * Returns 0 for text that is not a decimal int. "abc", "0", "-1" or an out-of-range
     * "99999999999" all count as non-noble, while "3" gives 3 and uses a noble view.
     */
    private int parseNobleLevel(String level) {
        try {
            return Integer.parseInt(level);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //是否有空位置
    private int hasVoidSpace() {
        // Both views of a slot must be hidden before the slot is reused. If either view of a slot
        // is null, that slot is never reported free.
        if (mRoomFullFlyFirst != null && mRoomFullFlyFirst.getVisibility() != VISIBLE &&  mRoomNobleFullFlyFirst != null && mRoomNobleFullFlyFirst.getVisibility() != VISIBLE) {
            return 1;
        }
        if (mRoomFullFlySecond != null && mRoomFullFlySecond.getVisibility() != VISIBLE && mRoomNobleFullFlySecond != null && mRoomNobleFullFlySecond.getVisibility() != VISIBLE) {
            return 2;
        }
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.room_full_fly_container;
    }
}
