/*
 * Collects a private password in four input boxes twice and, when both entries match, stores it in
 * the local database and in mApplication. All four boxes share one TextWatcher. Each change
 * re-reads every box and moves focus forward, and once all four are non-empty it either records
 * the first entry or compares the second against it. A matching second entry updates the user row,
 * marks the password as on, returns result code 6 and closes. A mismatch clears the boxes and
 * starts again from the first entry.
 */
package com.lansano.app.android.maleaskdoc.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.app.android.maleaskdoc.R;
import com.lansano.app.android.maleaskdoc.db.UserInfoDBHelper;

/**
 * 设置私密问题密码界面
 */
public class SettingPrivatePwdActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvHint;
    private EditText edtOne;
    private EditText edtTwo;
    private EditText edtThree;
    private EditText edtFour;

    /**
     * False while the first entry is typed and true while the confirmation is typed; a mismatch
     * sets it back to false.
     */
    private boolean isFirst;
    /**
     * The four boxes joined in order from the first entry.
     */
    private String pwdfirst;
    /**
     * Trimmed contents of each box, refreshed on every text change in any box.
     */
    private String one;
    private String two;
    private String three;
    private String four;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_private_pwd);

        findViewById();
        setListener();
        init();
    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.iv_setting_private_pwd_back);
        tvHint = (TextView) findViewById(R.id.tv_setting_private_pwd_hint);
        edtOne = (EditText) findViewById(R.id.edt_setting_private_pwd_one);
        edtTwo = (EditText) findViewById(R.id.edt_setting_private_pwd_two);
        edtThree = (EditText) findViewById(R.id.edt_setting_private_pwd_three);
        edtFour = (EditText) findViewById(R.id.edt_setting_private_pwd_four);
    }

    @Override
    protected void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Because the watcher is shared, it tells which box changed from focus rather than from
        // the Editable it receives.
        edtOne.addTextChangedListener(textWatcher);
        edtTwo.addTextChangedListener(textWatcher);
        edtThree.addTextChangedListener(textWatcher);
        edtFour.addTextChangedListener(textWatcher);

    }

    @Override
    protected void init() {

    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            one = edtOne.getText().toString().trim();
            two = edtTwo.getText().toString().trim();
            three = edtThree.getText().toString().trim();
            four = edtFour.getText().toString().trim();

            // s is the edited box; only a non-empty edit moves focus, so deleting text leaves
            // focus where it is.
            if (!TextUtils.isEmpty(s.toString().trim())) {

                if (edtOne.isFocused()) {
                    edtOne.clearFocus();
                    edtTwo.requestFocus();
                } else if (edtTwo.isFocused()) {
                    edtTwo.clearFocus();
                    edtThree.requestFocus();
                } else if (edtThree.isFocused()) {
                    edtThree.clearFocus();
                    edtFour.requestFocus();
                } else if (edtFour.isFocused()) {
                    edtFour.clearFocus();
                    edtFour.requestFocus();
                }
            }

            // Example: typing 1, 2, 3, 4 on the first pass gives pwdfirst "1234".
            if (!TextUtils.isEmpty(one) && !TextUtils.isEmpty(two) && !TextUtils.isEmpty(three)
                    && !TextUtils.isEmpty(four)) {
                if (!isFirst) {
                    isFirst = true;
                    pwdfirst = new StringBuffer(one).append(two).append(three).append(four).toString();
                    tvHint.setText("请再次输入密码");
                    // Clearing the boxes fires this watcher again, but the all-filled test then
                    // fails and s is empty, so no comparison and no focus move happen.
                    edtOne.requestFocus();
                    edtOne.setText("");
                    edtTwo.setText("");
                    edtThree.setText("");
                    edtFour.setText("");
                } else {
                    String pwdSecond = new StringBuffer(one).append(two).append(three).append(four).toString();
                    // Example: a first entry of "1234" and a second of "1243" take the else
                    // branch, so the next full entry counts as a new first password.
                    if (pwdfirst.equals(pwdSecond)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edtFour.getWindowToken(), 0);

                        // 写入本地
                        UserInfoDBHelper dbHelper = new UserInfoDBHelper(SettingPrivatePwdActivity.this,
                                "/data/data/com.lansano.app.android.maleaskdoc/data/userinfo.db");
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        // The password is bound as an argument, and only the row with mid '0' is
                        // changed.
                        db.execSQL("UPDATE user SET isopenprivatepwd='"
                                + 1 + "', privatepwd=? WHERE mid='0'", new Object[] { pwdSecond });
                        db.close();

                        // 修改mApplication的值
                        mApplication.setIsFirstOpen(false);
                        // The in-memory values mirror the row just written.
                        mApplication.setPrivatepwd(pwdSecond);
                        mApplication.setIsopenprivatepwd("1");

                        // Result code 6 tells the caller the password was set; SettingPwdActivity
                        // closes itself on this code when it launched this screen for a result.
                        setResult(6);
                        finish();

                    } else {
                        tvHint.setText("两次密码不一致，请重新输入");
                        isFirst = false;
                        edtOne.requestFocus();
                        edtOne.setText("");
                        edtTwo.setText("");
                        edtThree.setText("");
                        edtFour.setText("");
                    }

                }
            }
        }
    };
}
