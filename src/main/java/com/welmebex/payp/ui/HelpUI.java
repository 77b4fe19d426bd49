/*
 * Help menu screen whose four buttons open the common-questions, service-agreement and about
 * screens or the phone dialler. The activity itself is the click listener for all four buttons and
 * dispatches on the view id. Each lifecycle callback writes a log line under TAG, which shows the
 * order in which the screen is started, paused and stopped. initView must run before setViewEvent,
 * since the listeners are attached to the buttons it looks up.
 */
package com.welmebex.payp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.utils.ViewTools;

public class HelpUI extends BaseActivity implements View.OnClickListener {
    private Button btnCommonQuestion;
    private Button btnServiceAgreement;
    private Button btnAboutSoftware;
    private Button btnCustomerServicePhone;
    private static final String TAG = HelpUI.class.getName().toUpperCase();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_main_help);

        initView();
        // onCreate is logged only after the views are bound.
        ViewTools.log(TAG, "onCreate");
        setViewEvent();
        initValues();
    }

    /**
     * Nothing is loaded here; the screen shows only static buttons.
     */
    private void initValues() {

    }

    private void setViewEvent() {
        btnAboutSoftware.setOnClickListener(this);
        btnCommonQuestion.setOnClickListener(this);
        btnCustomerServicePhone.setOnClickListener(this);
        btnServiceAgreement.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ViewTools.log(TAG, "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewTools.log(TAG, "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewTools.log(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        ViewTools.log(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewTools.log(TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        ViewTools.log(TAG, "onPause");
    }

    private void initView() {
        ((TextView) findViewById(R.id.tvTitle)).setText("帮助");
        btnCommonQuestion = (Button) findViewById(R.id.btnCommonQuestion);
        btnServiceAgreement = (Button) findViewById(R.id.btnServiceAgreement);
        btnAboutSoftware = (Button) findViewById(R.id.btnAboutSoftware);
        btnCustomerServicePhone = (Button) findViewById(R.id.btnCustomerServicePhone);
    }

    /**
     * Returns false for every key without calling super, so Activity's own onKeyDown handling is
     * skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the four buttons registered in setViewEvent reach this method; any other id falls
        // to default and does nothing.
        switch (v.getId()) {
        case R.id.btnCommonQuestion:
            Intent intentCommonQuestion = new Intent(HelpUI.this,
                    CommonQuestionUI.class);
            startActivity(intentCommonQuestion);
            break;
        case R.id.btnServiceAgreement:
            Intent intentServiceAgreement = new Intent(HelpUI.this,
                    ServiceAgreementUI.class);
            startActivity(intentServiceAgreement);
            break;
        case R.id.btnAboutSoftware:
            Intent intentAboutSoftware = new Intent(HelpUI.this,
                    AboutPayEaseUI.class);
            startActivity(intentAboutSoftware);
            break;
        case R.id.btnCustomerServicePhone:
            // ACTION_DIAL opens the dialler with the number filled in but does not place the call,
            // so no call permission is needed.
            Intent intentCustomerServicePhone = new Intent(Intent.ACTION_DIAL,
                    Uri.parse("tel:01000000000"));
            startActivity(intentCustomerServicePhone);
            break;
        default:
            break;
        }
    }
}
