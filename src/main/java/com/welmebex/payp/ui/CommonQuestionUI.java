/*
 * Shows the common-questions layout with its title taken from string resources, and is tracked by
 * BaseActivity like every other screen.
 */
package com.welmebex.payp.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.welmebex.payp.R;

public class CommonQuestionUI extends BaseActivity {
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_main_help_cq);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.commonQuestion));
    }
}
