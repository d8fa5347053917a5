/*
 * Builds one icon view for the room's "more" menu by inflating room_menu_item_layout and loading
 * the RoomIcon's image into it through Fresco. Animated images start playing on their own, and the
 * caller adds getView() to its own container.
 */
package com.pelvonor.chat.modules.chatroom.module;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.model.RoomIcon;
import com.pelvonor.chat.utils.ApiUtils;
import com.quezhao.huakui.R;

/**
 * 房间底部“更多”里的一个活动图标
 */
public class MenuItemLayout {
    private final View view;

    public MenuItemLayout(Context context, RoomIcon roomIcon) {
        // With a null parent the layout's root layout params are not applied, so the container
        // that adds this view decides its size.
        view = LayoutInflater.from(context).inflate(R.layout.room_menu_item_layout, null);
        SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.menu_item_icon);
        // The URL is the asset host with the icon path appended as is, with no separator added in
        // between.
        icon.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.parse(ApiUtils.getAssetHost() + roomIcon.getIcon()))
                .setAutoPlayAnimations(true)
                .setOldController(icon.getController())
                .build());
    }

    public View getView() {
        return view;
    }
}
