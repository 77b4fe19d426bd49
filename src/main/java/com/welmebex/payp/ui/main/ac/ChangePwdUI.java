/*
 * Lets the user change either the login or the payment password. Text watchers keep the submit
 * button disabled until all three fields are filled and both new-password fields have at least six
 * characters. The radio buttons only swap the hints and decide the pwdType sent. On submit, the
 * two new passwords are checked for a match, then an AsyncTask builds the request on the UI
 * thread, sends a GET in the background, parses the reply into Items and opens ChangePwdRelUI with
 * it.
 */
package com.welmebex.payp.ui.main.ac;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.Items;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.UserJsonUtil;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.xmlparser.ItemsParser;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * [我的账户修改密码界面]
 */
public class ChangePwdUI extends BaseActivity {
    private static final String TAG = ChangePwdUI.class.getName()
            .toUpperCase();
    private TextView tvTitle;
    private RadioButton rbLoginPwd, rbPayPwd;
    private EditText etOldPwd, etPwd, etRePwd;
    private Button btnNextStep;
    /**
     * The password fields are filled in submitParam and read later by the AsyncTask's
     * onPreExecute. userId is set once from the intent and is null if the extra is absent.
     */
    private String oldPwd, pwd, rePwd,userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_main_account_pwd);
        initView();
        setViewEvent();
        initValues();
    }

    private void initValues() {
        tvTitle.setText(getString(R.string.changePwd));
        // If the button was not already checked, this fires the listener attached in setViewEvent,
        // which sets the same login hints again.
        rbLoginPwd.setChecked(true);
        userId = getIntent().getStringExtra("userId");
        btnNextStep.setEnabled(false);
        etOldPwd.setHint("当前登录密码");
        etPwd.setHint("新登录密码");
        etRePwd.setHint("确认新登录密码");
    }

    private void setViewEvent() {
        rbLoginPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    etOldPwd.setHint("当前登录密码");
                    etPwd.setHint("新登录密码");
                    etRePwd.setHint("确认新登录密码");
                }
            }
        });
        rbPayPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    etOldPwd.setHint("当前支付密码");
                    etPwd.setHint("新支付密码");
                    etRePwd.setHint("确认支付录密码");
                }
            }
        });
        // There is one watcher per field, but each checks all three fields, so typing in any of
        // them recomputes the button state from the whole form.
        etOldPwd.addTextChangedListener(new EditTextNotNullListener());
        etPwd.addTextChangedListener(new EditTextNotNullListener());
        etRePwd.addTextChangedListener(new EditTextNotNullListener());
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitParam();
            }
        });
    }

    protected void submitParam() {
        oldPwd = etOldPwd.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        rePwd = etRePwd.getText().toString().trim();
        // Equality is checked only here, because the watcher enforces length alone. For example,
        // "abcdef" and "abcdeg" enable the button but stop at this point with a toast and no
        // request.
        if (!pwd.equals(rePwd)) {
            toast("两次密码不一致");
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            // 异步加载时的提示框
            private Dialog dialog;
            private String reqStr;
            private Items items;
            private Map<String, String> map;
            @Override
            protected void onPreExecute() {
                // 请求服务器
                JSONObject jsonObj = new JSONObject();
                jsonObj.accumulate("userId", userId);
                jsonObj.accumulate("oldPass", oldPwd);
                jsonObj.accumulate("newPass", pwd);
                jsonObj.accumulate("reNewPass", rePwd);
                // 密码种类：1 登录密码，2 支付密码
                jsonObj.accumulate("pwdType", rbPayPwd.isChecked() ? "2" : "1");
                // The JSON is passed through UserJsonUtil.encryptJsonUser, URL-encoded and
                // appended to the URL resource, so the whole payload travels in the query string.
                reqStr = getString(R.string.URL_MODIFY_PWD)
                        + URLEncoder.encode(UserJsonUtil.encryptJsonUser(jsonObj));
                dialog = DialogUtils.getProgessDialog(ChangePwdUI.this,
                        "数据处理中...");
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpResponse response = HttpUtils
                            .getGetResponse(reqStr);
                    // A null response, a non-200 status or any exception leaves items null, and
                    // onPostExecute reports all of these as a connection error.
                    if (response != null
                            && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        HttpEntity httpEntity = response.getEntity();
                        InputStream inputStream = httpEntity.getContent();
                        // The entity's declared charset, which is null when the response names
                        // none, is passed to the parser for decoding the body.
                        String encoding = EntityUtils
                                .getContentCharSet(httpEntity);
                        items = ItemsParser.parser(
                                inputStream,
                                encoding);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The progress dialog is dismissed before either outcome is handled.
                DialogUtils.dismiss(dialog);
                if (items == null) {
                    toast("服务器连接异常");
                    return;
                }
                log(items.toString());
                Intent intent = new Intent(ChangePwdUI.this,
                        ChangePwdRelUI.class);
                // ChangePwdRelUI reads this Serializable extra back under the same "items" key.
                intent.putExtra("items", items);
                startActivity(intent);
            }
        }.execute((Void)null);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        rbLoginPwd = (RadioButton) findViewById(R.id.rbLoginPwd);
        rbPayPwd = (RadioButton) findViewById(R.id.rbPayPwd);
        etOldPwd = (EditText) findViewById(R.id.etOldPwd);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etRePwd = (EditText) findViewById(R.id.etRePwd);
        btnNextStep = (Button) findViewById(R.id.btnNextStep);
    }
    private class EditTextNotNullListener implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enable rule: all three trimmed fields are non-empty and both new-password fields
            // have at least six characters; the old password has no length limit. For example, old
            // "a", new "123456" and repeat "12345" keep the button disabled.
            if (!TextUtils.isEmpty(etOldPwd.getText().toString()
                    .trim())&&!TextUtils.isEmpty(etPwd.getText().toString()
                    .trim())&&!TextUtils.isEmpty(etRePwd.getText().toString()
                    .trim())) {
                if (etPwd.getText().toString()
                        .trim().length() >= 6&&etRePwd.getText().toString()
                        .trim().length() >= 6) {
                    btnNextStep.setEnabled(true);
                }else{
                    btnNextStep.setEnabled(false);
                }
            }else{
                btnNextStep.setEnabled(false);
            }
        }
    }
    // 吐丝消息
    protected void toast(String string) {
        toast(string, false);
    }

    // 打印日志
    protected void log(String string) {
        ViewTools.log(TAG, string);
    }

    private void toast(String string, boolean isLong) {
        ViewTools.toast(this, string, isLong);
    }
}
