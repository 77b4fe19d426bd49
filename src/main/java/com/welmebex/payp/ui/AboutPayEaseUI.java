/*
 * Shows the app's label and version on an about screen and, on a button press, asks a server for
 * the newest published version and compares it with the installed version code. onCreate binds the
 * views, wires the button, then reads package info into fields. The check runs as an AsyncTask:
 * onPreExecute builds the request map and shows a progress dialog, doInBackground posts it and
 * parses the reply into an AppInfo, and onPostExecute closes the dialog and either shows a toast
 * or offers an update dialog. The versionCode field links the two steps; if the package lookup
 * fails it stays 0, so any positive server code is offered as an update.
 */
package com.welmebex.payp.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welmebex.payp.R;
import com.welmebex.payp.domain.AppInfo;
import com.welmebex.payp.ui.views.DialogUtils;
import com.welmebex.payp.utils.HttpUtils;
import com.welmebex.payp.utils.ViewTools;
import com.welmebex.payp.xmlparser.AppInfoParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class AboutPayEaseUI extends BaseActivity {
    private TextView tvTitle;
    private Button btnNextStep;
    private TextView tvVersion;
    /**
     * Installed version code, filled by initValues and compared with the server's code in
     * onPostExecute.
     */
    private int versionCode;
    private String versionName;
    private String appName;
    private String packageName;
    /**
     * Upper-cased fully qualified class name, used as the log tag by log().
     */
    private static final String TAG = AboutPayEaseUI.class.getName()
            .toUpperCase();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ui_more_about);
        // initView must run first, because setViewEvent and initValues both use the view fields it
        // assigns and would hit null otherwise.
        initView();
        setViewEvent();
        initValues();
    }

    private void initValues() {
        tvTitle.setText(getString(R.string.help));

        try {
            // Each line calls getPackageInfo again for the same package with flags 0; a
            // NameNotFoundException skips the remaining fields and leaves the version text
            // unchanged.
            versionName = getPackageManager().getPackageInfo(getPackageName(),
                    0).versionName;
            versionCode = getPackageManager().getPackageInfo(getPackageName(),
                    0).versionCode;
            packageName = getPackageManager().getPackageInfo(getPackageName(),
                    0).packageName;
            appName = getPackageManager().getPackageInfo(getPackageName(), 0)
                    .applicationInfo.loadLabel(getPackageManager()).toString();
            log(appName + ":" + versionName + ":" + versionCode + ":"
                    + packageName);

            // Label and version name are joined by two spaces, e.g. "App  1.2".
            tvVersion.setText(appName + "  " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setViewEvent() {
        btnNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkForUpdate();
            }
        });
    }

    /**
     * 检查是否具有新版本
     */
    protected void checkForUpdate() {

        // The task's fields carry state across its callbacks: map is built on the UI thread,
        // appInfo is set on the background thread, and onPostExecute reads it back on the UI
        // thread.
        new AsyncTask<Void, Void, Void>() {
            private Map<String, String> map;
            private AppInfo appInfo;
            private Dialog dialog;

            @Override
            protected void onPreExecute() {
                map = new HashMap<String, String>();
                // The name sent is the fixed value "UserAcc", not the label read in initValues.
                map.put("appName", "UserAcc");
                map.put("flag", "android");
                // The request target travels as one more entry in the same map, with both its key
                // and its value taken from string resources.
                map.put(getString(R.string.URL_URL),
                        getString(R.string.URL_CHECKFORUPDATE));
                dialog = DialogUtils.getProgessDialog(AboutPayEaseUI.this,
                        getString(R.string.isCheckingUpdate));
                dialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    HttpResponse response = HttpUtils
                            .getPostJsonHttpsResponse(map);
                    // Only status 200 is parsed; a null response, any other status or any
                    // exception leaves appInfo null, which onPostExecute reports as a server
                    // connection error.
                    if (response != null
                            && response.getStatusLine().getStatusCode() == 200) {

                        HttpEntity entity = response.getEntity();
                        InputStream instream = entity.getContent();
                        // The charset comes from the Content-Type header and is null when the
                        // response declares none; it is passed to the parser as is.
                        String encoding = EntityUtils
                                .getContentCharSet(entity);
                        appInfo = AppInfoParser.parser(instream, encoding);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                // The dialog is dismissed before the result is checked, so it closes in every
                // outcome.
                DialogUtils.dismiss(dialog);
                if (appInfo == null) {
                    toast("连接服务器异常");
                } else {
                    log(appInfo.toString());

                    try {
                        // Integer.valueOf throws if the server's code is not an integer; the catch
                        // below only prints it, so no message appears. Example: installed 5 and
                        // server "5" gives the up-to-date toast, while server "7" opens the update
                        // dialog.
                        if (versionCode >= Integer.valueOf(appInfo
                                .getVersionCode())) {
                            toast("当前已经是最新版本！");
                        } else if (Integer.valueOf(appInfo.getVersionCode()) > versionCode) {
                            new AlertDialog.Builder(AboutPayEaseUI.this)
                                    .setTitle("版本提示")
                                    .setMessage("发现有新版本，可以更新!")
                                    .setPositiveButton(
                                            "马上更新",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // The download address comes straight from the
                                                    // server reply and is opened with ACTION_VIEW.
                                                    Intent intent = new Intent(
                                                            Intent.ACTION_VIEW,
                                                            Uri.parse(appInfo
                                                                    .getUrl()));
                                                    startActivity(intent);
                                                }
                                            })
                                    .setNegativeButton(
                                            "稍后再说",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }.execute((Void)null);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnNextStep = (Button) findViewById(R.id.btnNextStep);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
    }

    protected void scoreUI() {
        String mAddress = "market://details?id=" + getPackageName();
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse(mAddress));
        startActivity(marketIntent);
    }

    protected void helpUI() {
        Intent intent = new Intent(AboutPayEaseUI.this, HelpUI.class);
        startActivity(intent);
    }

    /**
     * Toasts from this screen default to the long duration.
     */
    protected void toast(String message) {
        toast(message, true);
    }

    protected void log(String message) {
        ViewTools.log(TAG, message);
    }

    private void toast(String message, boolean isLong) {
        ViewTools.toast(this, message, isLong);
    }
}
