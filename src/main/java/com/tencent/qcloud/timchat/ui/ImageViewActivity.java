package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.quezhao.huakui.R;

/**
 * Shows one chat picture full screen; the "filename" extra is a stored file name or a URL. A tap
 * closes it.
 */
public class ImageViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        String filename = getIntent().getStringExtra("filename");
        if (filename != null && !filename.isEmpty()) {
            OtherUtils.displayImage(this, OtherUtils.getFileUrl(filename), imageView);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
