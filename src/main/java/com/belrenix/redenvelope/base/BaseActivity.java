/*
 * Base screen for the app's activities. onCreate hides the title bar, creates one progress dialog,
 * registers a receiver for the exit and logout broadcasts, and only then calls the subclass's
 * initView followed by initData. runLoadThread runs loadData on a new thread and posts its result
 * to mHandler, which on the activity's thread either starts the re-login flow or passes the result
 * to refresh. onDestroy sets mDestroyed and clears queued messages, so results that arrive late
 * are dropped instead of touching a finished screen.
 */
package com.belrenix.redenvelope.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.CommonEventExecute;
import com.belrenix.redenvelope.activity.main.MainTabActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.dialog.CustomProgressDialog;
import com.belrenix.redenvelope.entity.Msg;

/**
 * 功 能: 基类Activity
 */
public abstract class BaseActivity extends FragmentActivity implements CustomProgressDialog.ICustomProgressDialog {

    private MyThread mThread = null;

    /**
     * Set only in onDestroy and read by the handler, so results that arrive after destruction are
     * ignored.
     */
    private volatile boolean mDestroyed = false;

    protected CustomProgressDialog mDialog = null;

    protected boolean IsHasFragment = false;

    private MyBroadCastReceiver receiver = null;

    public boolean isIsHasFragment() {
        return IsHasFragment;
    }

    public void setIsHasFragment(boolean isHasFragment) {
        IsHasFragment = isHasFragment;
    }

    /**
     * A Handler built with no looper binds to the thread that creates the activity, so
     * handleMessage, and with it refresh, runs on that thread rather than on the loader thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mDestroyed) {
                return;
            }
            // 状态码 -1 表示登录状态异常
            if (null != msg.obj
                    && (msg.obj instanceof Msg)
                    && (!((Msg) msg.obj).isSuccess() && ((Msg) msg.obj)
                    .getStatusCode().equals("-1"))) {
                // Example: a Msg with isSuccess() false and status code "-1" triggers the re-login
                // flow and a toast, and refresh is not called; any other result, including null,
                // goes to refresh.
                CommonEventExecute.controlRemoteLogin(BaseActivity.this);
                Toast.makeText(BaseActivity.this,
                        Constants.LOGIN_NOT_NORMAL, Toast.LENGTH_SHORT).show();
            } else {
                BaseActivity.this.refresh(msg.what, msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, which is why it
        // comes ahead of initView.
        super.onCreate(savedInstanceState);

        // 设置无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置对话框
        if (null == mDialog) {
            // The activity passes itself as the dialog's listener, so dialog callbacks reach
            // onDialogFinish.
            mDialog = new CustomProgressDialog(BaseActivity.this,
                    R.style.progress_dialog, this);
        }

        // Registered before initView and initData, and unregistered in onDestroy.
        receiver = new MyBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_filter_string_exit_activity");
        intentFilter.addAction("intent_filter_string_after_logout");

        this.registerReceiver(receiver, intentFilter);
        // initData runs after initView, so it can rely on the views already being set up.
        this.initView();
        this.initData();
    }

    /**
     * Does nothing by default; subclasses override it to react when the dialog finishes.
     */
    @Override
    public void onDialogFinish(Object obj) {

    }

    /**
     * 多线程处理
     *
     * @param loadType
     * @param obj
     */
    public void runLoadThread(int loadType, Object obj) {
        // Each call starts a separate thread and mThread keeps only the latest one, so results
        // reach refresh in the order they finish, not the order they were requested.
        mThread = new MyThread(loadType, obj);
        mThread.start();
    }

    private class MyThread extends Thread {
        private int mMessageId = 0;
        private Object mParams = null;

        public MyThread(int messageId, Object params) {
            this.mMessageId = messageId;
            this.mParams = params;
        }

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = mMessageId;
            // loadData runs on the worker thread, so overrides must not touch views; they should
            // return the result and let refresh update the UI.
            msg.obj = loadData(mMessageId, mParams);

            mHandler.sendMessage(msg);
        }
    }

    /**
     * 处理数据
     *
     * @param loadType
     * @param obj
     */
    protected Object loadData(int loadType, Object obj) {
        // With the default, refresh receives obj as null.
        return null;
    }

    /**
     * handler之后调用方法
     *
     * @param loadType
     * @param obj
     */
    protected void refresh(int loadType, Object obj) {

    }

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 返回按钮
     */
    public void back() {
        // The keyboard is hidden before finishing so it does not stay on screen after the window
        // closes.
        this.hideKeyboard();
        this.finish();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // Skipped when the window's soft input mode is already the hidden state, and also when no
        // view has focus, since the window token comes from the focused view.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null) {
                InputMethodManager inputManager = (InputMethodManager) this
                        .getSystemService(INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.isUseUmengFlag) {
            String pageName = this.getClass().getName();
            pageName = pageName.substring(pageName.lastIndexOf(".") + 1);
        }
    }


    @Override
    protected void onDestroy() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (receiver != null)
            unregisterReceiver(receiver);
        // The flag is set and the queued messages are removed before the super call; a loader
        // thread that finishes later still posts, but handleMessage then returns at once.
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends the system back key through back(), so subclass overrides of back() also apply to
        // it.
        this.back();
    }

    class MyBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(
                    "intent_filter_string_exit_activity")) {
                finish();
            }
            else if (intent.getAction().equals(
                    "intent_filter_string_after_logout")) {
                // On logout every screen based on this class closes except MainTabActivity, which
                // stays open.
                if (!(BaseActivity.this instanceof MainTabActivity))
                    finish();
            }
        }
    }

}
