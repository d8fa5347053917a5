/*
 * Lets the user edit a personal signature of up to 250 characters and hands it back to the calling
 * screen. onCreate binds the EditText, then initView fills it from the "sign" extra, shows the
 * count and attaches a watcher that updates the "n/250" counter and trims text past the limit.
 * Confirming returns the text under the "sign" extra with RESULT_OK, and the back button finishes
 * without setting a result.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.utils.ToastUtils;
import com.quezhao.huakui.R;

/**
 *  设置签名界面
 *
 */
public class EditInformationSignActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The signature input; the watcher reads it while trimming, and onClick reads it when
     * returning the result.
     */
    private EditText sign;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_sign_activity);
        sign = (EditText) findViewById(R.id.sign);
        initView();
    }

    private void initView(){
        ((TextView)findViewById(skin.support.R.id.title)).setText("个性签名");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.topBarRightBtnTxt)).setText("确定");

        // The counter is set here by hand because the watcher is attached only afterwards, so the
        // prefilled text does not run it. With no extra, the counter keeps its layout text.
        if(getIntent().getStringExtra("sign") != null){
            sign.setText(getIntent().getStringExtra("sign"));
            ((TextView)findViewById(R.id.strNum)).setText(getIntent().getStringExtra("sign").length() + "/250");
        }
        sign.addTextChangedListener(new TextWatcher() {

            // Holds the sequence passed to beforeTextChanged. For an EditText that is the Editable
            // itself, so in afterTextChanged its length is already the length after the edit.
            private CharSequence text;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                text = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = sign.getSelectionStart();
                selectionEnd = sign.getSelectionEnd();
                ((TextView)findViewById(R.id.strNum)).setText(text.length() + "/250");
                // Only input past 250 is cut; text of exactly 250 characters just shows 250/250.
                if (text.length() > 250) {

                    ToastUtils.getInstance().showToast(EditInformationSignActivity.this,"最多只能输入250个字符");
                    // Removes as many characters as exceed 250, ending at the caret, plus the rest of
                    // the selection. For example, typing at caret 251 removes index 250 only.
                    int excess = text.length() - 250;
                    // The caret is saved before delete and setText, which move it and run this
                    // watcher again on the shortened text.
                    int tempSelection = selectionStart - excess;
                    s.delete(tempSelection, selectionEnd);
                    sign.setText(s);
                    sign.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                Intent intent = new Intent(this, EditInformationActivity.class);
                Bundle bundle = new Bundle();
                // The caller reads the edited text from the "sign" key. The Intent's target class
                // plays no part, because setResult only delivers the data back to the activity
                // that started this one.
                bundle.putString("sign", sign.getText().toString());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
