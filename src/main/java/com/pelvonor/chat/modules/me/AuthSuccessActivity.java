package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.Auth;
import com.quezhao.huakui.R;

/**
 * Shown to a verified user: the name and ID card number of the "auth_data" extra, partly hidden.
 * Without the extra (profile not loaded yet) only the verified notice shows.
 */
public class AuthSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_success);
        ((TextView) findViewById(R.id.title)).setText(R.string.auth);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Auth auth = (Auth) getIntent().getSerializableExtra("auth_data");
        TextView name = (TextView) findViewById(R.id.tv_auth_name);
        TextView cardId = (TextView) findViewById(R.id.tv_auth_card_id);
        if (auth != null) {
            name.setText(hide(auth.getCard_name(), 1, 0));
            cardId.setText(hide(auth.getCard_id(), 3, 4));
        }
    }

    /**
     * Keeps the first head and last tail characters and stars the rest: ("110101199001011234", 3,
     * 4) gives "110***********1234".
     */
    private static String hide(String text, int head, int tail) {
        if (text == null || text.length() <= head + tail) {
            return text == null ? "" : text;
        }
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - tail)).toString();
    }
}
