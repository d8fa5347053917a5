/*
 * Builds the whole dialog in its constructor. The message goes into the layout's text view and the
 * confirm button only dismisses, so a caller just creates the dialog and calls show.
 */
package com.pelvonor.chat.modules.drift_bottle.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quezhao.huakui.R;

/**
 * 漂流瓶提示: shows a message (no chances left, or the server's err_msg) with one button.
 */
public class DriftBottleErrorDialog extends Dialog {

    public DriftBottleErrorDialog(Context context, String message) {
        super(context, R.style.dialog);
        // The layout must be set before the findViewById calls below, or they find nothing.
        setContentView(R.layout.dialog_drift_bottle_error);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
