/*
 * Opens the chat with one user after a push notification is clicked; XGMessageReceiver posts it to
 * a handler with the sender's id.
 */
package com.pelvonor.chat.receiver;

import android.content.Context;
import android.content.Intent;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.modules.main.MainActivity;
import com.tencent.qcloud.timchat.ui.ChatActivity;

class NavToChatRunnable implements  Runnable {
    final XGMessageReceiver receiver;
    final Context context;
    final String to_uid;

    NavToChatRunnable(XGMessageReceiver receiver, Context context, String to_uid) {
        this.receiver = receiver;
        this.context = context;
        this.to_uid = to_uid;
    }

    @Override
    public void run() {
        // If no MainActivity is alive, the main screen starts in a new task, because the context
        // may not be an activity, and receives the user id as the identify extra; otherwise the
        // chat opens directly.
        if (!MyApplication.getInstance().hasActivity("MainActivity")) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("identify", to_uid);
            context.startActivity(intent);
        } else {
            ChatActivity.navToChat(context, to_uid);
        }
    }
}
