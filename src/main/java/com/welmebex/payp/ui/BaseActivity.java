/*
 * Base class for the screens, keeping a static list of live activities and a shared preferences
 * editor so finishAll can close every tracked screen and clear stored account values in one call.
 */
package com.welmebex.payp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.welmebex.payp.utils.ViewUtils;

import java.util.LinkedList;

public class BaseActivity extends Activity {

    public static LinkedList<Activity> sAllActivitys = new LinkedList<Activity>();

    private SharedPreferences sp;

    /**
     * Static and replaced in each onCreate, so finishAll uses the editor of the most recently
     * created activity; it stays null until some BaseActivity has been created.
     */
    private static SharedPreferences.Editor editor;

    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each created activity is added here and removed again in onDestroy.
        sAllActivitys.add(this);

        sp = getSharedPreferences("parase", Context.MODE_PRIVATE);
        editor = sp.edit();

        log("Add new Activity " + sAllActivitys.size());
    };

    private void log(String message) {
        ViewUtils.log(BaseActivity.class.getName(), message);
    }

    protected void onDestroy() {
        super.onDestroy();
        sAllActivitys.remove(this);
    };

    public static void finishAll() {
        for (Activity a : sAllActivitys)
            a.finish();
        // finish() only schedules destruction, so the loop does not change the list while
        // iterating; clearing it afterwards makes the later onDestroy removals no-ops.
        sAllActivitys.clear();
        editor.remove("uid");
        editor.remove("ststus");
        editor.remove("type");
        editor.remove("mleft");
        editor.remove("fomoney");
        editor.remove("fmoney");
        editor.remove("usernames");
        editor.remove("picurl");
        // commit writes synchronously, so the removals are saved before exit() ends the process.
        editor.commit();
    }

    public static void exit() {
        finishAll();
        System.exit(0);
    }
}
