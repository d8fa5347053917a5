/*
 * Hosts a PhotoListFragment for a user's photos, with a top bar whose upload button hands off to
 * the fragment. The uid extra, 0 when absent, decides ownership: 0 or the logged-in user's id
 * shows the upload button over windowBackground, and any other id hides it over black. After
 * recreation the fragment already in the container is reused; otherwise the new one is added, and
 * it gets the type extra either way.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.pizidea.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.base.BaseActivity;
import com.quezhao.huakui.R;

public class PhotoListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced by the restored fragment in onCreate so clicks reach the fragment actually on
     * screen.
     */
    private PhotoListFragment fragment = new PhotoListFragment();

    private AndroidImagePicker.OnImagePickCompleteListener listener;
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_photo_list_activity);

        uid = getIntent().getIntExtra("uid", 0);

        // After recreation the fragment manager has already put the fragment back in the
        // container, so reusing it avoids adding a second copy; setType returns the fragment,
        // which is why its result is assigned.
        PhotoListFragment restored = (PhotoListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored != null) {
            fragment = restored.setType(getIntent().getStringExtra("type"));
        } else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment.setType(getIntent().getStringExtra("type")));
            // commitAllowingStateLoss does not throw when the activity's state has already been
            // saved.
            transaction.commitAllowingStateLoss();
        }

        initView();
    }

    private void initView() {
        ((TextView) findViewById(skin.support.R.id.title)).setText("私照");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setText("上传");
        // uid 0, meaning no uid extra, counts as the user's own list.
        findViewById(R.id.topBarRightBtn).setVisibility(uid == 0 || uid == PreferenceManager.getInstance().getUserId() ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout).setBackgroundColor(getResources().getColor(uid == 0 || uid == PreferenceManager.getInstance().getUserId() ? R.color.windowBackground : R.color.black));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                // The upload menu belongs to the fragment, so this relies on fragment pointing at
                // the attached instance.
                fragment.showUploadMenu();
                break;
        }
    }


}
