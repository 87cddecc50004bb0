/*
 * Offers an exit row and a logout row. Both send a broadcast with the action
 * intent_filter_string_exit_activity. The logout row then overwrites the stored token through
 * Preferences and starts LoginActivity.
 */
package com.belrenix.redenvelope.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.usercenter.LoginActivity;
import com.belrenix.redenvelope.component.CustomView.IconTextArrowLayout;
import com.belrenix.redenvelope.preference.Preferences;

public class LogoutDialog extends Dialog implements View.OnClickListener {

    private Context context = null;
    private IconTextArrowLayout btnExit = null;
    private IconTextArrowLayout btnLogout = null;
    private Preferences pre = null;

    public LogoutDialog(Context context) {
        // Always uses R.style.MyDialogStyle; callers cannot pass a theme.
        super(context, R.style.MyDialogStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_logout);

        btnExit = (IconTextArrowLayout) findViewById(R.id.dialog_logout_exit);
        btnLogout = (IconTextArrowLayout) findViewById(R.id.dialog_logout_logout);

        btnExit.setContent(0, "关闭春笋", "关闭程序，保持登录状态", false, false);
        btnLogout.setContent(0, "退出春笋", "注销或者切换手机号", false, false);
        btnExit.setOnClickListener(this);
        btnLogout.setOnClickListener(this);

        // Created in onCreate, so pre is null until the dialog has been shown; onClick can only
        // run after that.
        pre = new Preferences(context);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.dialog_logout_exit:
                // Exit only broadcasts; the stored token is left unchanged.
                intent = new Intent("intent_filter_string_exit_activity");
                context.sendBroadcast(intent);
                break;

            case R.id.dialog_logout_logout:
                intent = new Intent("intent_filter_string_exit_activity");
                context.sendBroadcast(intent);

                // The token is replaced before LoginActivity starts, so the login screen opens
                // with the old token already overwritten.
                pre.setToken("");
                intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
                break;
        }
    }
}
