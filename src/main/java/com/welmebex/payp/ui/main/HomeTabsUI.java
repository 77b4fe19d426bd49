/*
 * Hosts the main screen as a TabHost with four tabs, each backed by its own activity, and switches
 * between them with radio buttons rather than the built-in tab indicators. onCreate builds the
 * content intents, wires the radio buttons, registers the tabs and then checks one button. The
 * check-change callback is what actually selects a tab by its string tag, so the tabs must exist
 * before any button is checked. A back press shows a toast and exits the whole app only when
 * pressed again within two seconds.
 */
package com.welmebex.payp.ui.main;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.welmebex.payp.R;
import com.welmebex.payp.ui.BaseActivity;
import com.welmebex.payp.ui.HelpUI;
import com.welmebex.payp.utils.ViewTools;

/**
 * [主页面选项卡]
 */
public class HomeTabsUI extends TabActivity implements
        CompoundButton.OnCheckedChangeListener {
    private static final String TAG = HomeTabsUI.class.getName().toUpperCase();
    private TabHost tabHost;
    private Intent homePayEaseUI,// payEase
            homeBillUI,// 我的账单
            homeAccountUI,// 我的account
            homeHelpUI,// 帮助
            moreIntent;// 更多

    private RadioButton rbPayEase,// payEase
            rbBill,// 我的账单
            rbMore;// 更多

    /**
     * Static, so each onCreate overwrites it with the view of the most recently created instance.
     */
    public static RadioButton rbAccout;
    static RadioButton rbHelp;

    private Resources res;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_home_tabs);
        res = getResources();
        // Each tab's body is a separate activity started from these intents; they must be built
        // before InitialTab hands them to buildTabSpec.
        homePayEaseUI = new Intent(this, HomePayEaseUI.class);
        homeBillUI = new Intent(this, HomeBillUI.class);
        homeAccountUI = new Intent(this, HomeAccountUI.class);
        homeHelpUI = new Intent(this, HelpUI.class);
        InitialRadios();
        // 初始化选项卡
        InitialTab();
        // 初始化默认显示的选项卡
        InitialSelectedTab();
    }

    private void InitialSelectedTab() {
        // The "types" extra picks the starting tab: "account" or "bill" selects that tab, and
        // anything else, including a missing extra, falls back to the pay tab. Checking the button
        // is what triggers onCheckedChanged to switch the tab.
        String type = getIntent().getStringExtra("types");
        if (!TextUtils.isEmpty(type) && type.equals("account")) {
            rbAccout.setChecked(true);
        } else if (!TextUtils.isEmpty(type) && type.equals("bill")) {
            rbBill.setChecked(true);
        } else {
            rbPayEase.setChecked(true);
        }
    }

    private void InitialTab() {
        tabHost = getTabHost();
        // These tags are the ones onCheckedChanged passes to setCurrentTabByTag, so the two places
        // must change together.
        tabHost.addTab(buildTabSpec("homePayease", R.string.payEase,
                R.drawable.th_tab_payease, homePayEaseUI));
        tabHost.addTab(buildTabSpec("homeBill", R.string.myBill,
                R.drawable.th_tab_bill, homeBillUI));
        tabHost.addTab(buildTabSpec("homeAccount", R.string.myAccount,
                R.drawable.th_tab_login, homeAccountUI));
        tabHost.addTab(buildTabSpec("homeHelp", R.string.help,
                R.drawable.th_tab_help, homeHelpUI));
    }

    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
                                 final Intent content) {
        return tabHost.newTabSpec(tag)
                .setIndicator(getString(resLabel),
                        getResources().getDrawable(resIcon))
                .setContent(content);
    }

    private void InitialRadios() {
        rbPayEase = (RadioButton) findViewById(R.id.rbPayEase);
        rbPayEase.setOnCheckedChangeListener(this);
        rbBill = (RadioButton) findViewById(R.id.rbBill);
        rbBill.setOnCheckedChangeListener(this);
        rbAccout = (RadioButton) findViewById(R.id.rbAccout);
        rbAccout.setOnCheckedChangeListener(this);
        rbHelp = (RadioButton) findViewById(R.id.rbHelp);
        rbHelp.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button is acted on; a button being unchecked also fires this
        // callback with false and is ignored.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rbPayEase:
                    tabHost.setCurrentTabByTag("homePayease");
                    break;
                case R.id.rbBill:
                    tabHost.setCurrentTabByTag("homeBill");
                    break;
                case R.id.rbAccout:
                    tabHost.setCurrentTabByTag("homeAccount");
                    break;
                case R.id.rbHelp:
                    tabHost.setCurrentTabByTag("homeHelp");
                    break;
            }
        }
    }

    private long exitsTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press counts, so holding the key cannot produce a
        // quick second press that closes the app.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            exits();
        }
        return false;
    }

    private void exits() {
        // exitsTime starts at 0, so the first press always shows the toast. A second press 1500 ms
        // later finishes this activity and calls BaseActivity.exit. A press 2500 ms later only
        // shows the toast again and restarts the two-second window.
        if ((System.currentTimeMillis() - exitsTime) > 2000) {
            ViewTools.toast(this, getString(R.string.exitsMsg));
            exitsTime = System.currentTimeMillis();
        } else {
            finish();
            BaseActivity.exit();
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
