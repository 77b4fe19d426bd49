/*
 * Shows the outcome of a password change passed in as a serialized Items extra: a success or
 * failure icon and message, plus a confirm button that returns to the main tab screen. onCreate
 * looks up the views first, then attaches the button listener, then fills in the title, button
 * text and result, so the views must exist before either later step.
 */
package com.welmebex.payp.ui.main.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.Items;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.main.HomeTabsUI;
import com.welmebex.payp.utils.ViewTools;

/**
 * [修改密码结果显示界面]
 */
public class ChangePwdRelUI extends BaseActivity {
    private static final String TAG = ChangePwdRelUI.class.getName()
            .toUpperCase();
    private TextView tvTitle;
    private ImageView ivOrderStatus;
    private TextView tvOrderStatus;
    private Button btnNextStep;
    private Items items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
        initView();
        setViewEvent();
        initValues();
    }

    private void initValues() {
        tvTitle.setText(R.string.changePwd);
        btnNextStep.setText(getString(R.string.sure));
        // If the extra is missing, the status icon and text stay as the layout defines them. An rs
        // value of exactly "1" counts as success; any other value, including null, counts as
        // failure.
        items = (Items) getIntent().getSerializableExtra("items");
        if (items != null) {
            if ("1".equals(items.getRs())) {
                ivOrderStatus.setBackgroundResource(R.drawable.success);
                tvOrderStatus.setText(R.string.changePwdOK);
            } else {
                ivOrderStatus.setBackgroundResource(R.drawable.failure);
                tvOrderStatus.setText(R.string.changePwdFailed);
            }
        }
    }

    private void setViewEvent() {
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回到首页
                Intent intent = new Intent(ChangePwdRelUI.this,
                        HomeTabsUI.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivOrderStatus = (ImageView) findViewById(R.id.ivOrderStatus);
        tvOrderStatus = (TextView) findViewById(R.id.tvOrderStatus);
        btnNextStep = (Button) findViewById(R.id.btnNextStep);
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
