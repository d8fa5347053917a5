package com.pelvonor.chat.modules.room.fragments;

import com.pelvonor.chat.customview.BaseFragment;

/**
 * 房间 Activity 里叠放的房间界面（直播、语音、PK）的基类：它们由 BaseRoomActivity 一次加入、之后只切换显示
 */
public class BaseRoomFragment extends BaseFragment {
}
