/*
 * Base for fragments that mirrors the activity base. onCreateView creates one progress dialog,
 * builds the view through the subclass's initView, runs initData and returns that view.
 * runLoadThread calls loadData on a new thread and posts the result to mHandler. On the main
 * thread, mHandler either starts the re-login flow for a failed Msg with status "-1" or passes the
 * result to refresh. Results are dropped when the fragment has no host activity, and onDestroy
 * dismisses the dialog and clears any queued messages.
 */
package com.belrenix.redenvelope.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.main.CommonEventExecute;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.dialog.CustomProgressDialog;
import com.belrenix.redenvelope.entity.Msg;

public abstract class BaseFram extends Fragment implements CustomProgressDialog.ICustomProgressDialog {

    protected CustomProgressDialog mDialog;

    private BaseFram.MyThread mThread = null;

    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A detached fragment has no activity to show a toast or a re-login screen, so late
            // results are dropped here instead of a destroyed flag.
            if (null == getActivity()) {
                return;
            }
            // 状态码 -1 表示登录状态异常
            if (null != msg.obj
                    && (msg.obj instanceof Msg)
                    && (!((Msg) msg.obj).isSuccess() && ((Msg) msg.obj)
                    .getStatusCode().equals("-1"))) {
                // Same rule as the activity base: a failed Msg with status code "-1" starts
                // re-login, and refresh is skipped.
                CommonEventExecute.controlRemoteLogin(getActivity());
                Toast.makeText(getActivity(), Constants.LOGIN_NOT_NORMAL, Toast.LENGTH_SHORT).show();
            } else {
                BaseFram.this.refresh(msg.what, msg.obj);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The value returned by super is discarded; the fragment's view is whatever initView
        // returns.
        super.onCreateView(inflater, container, savedInstanceState);
        if (null == mDialog) {
            // It needs the host activity, and since the null check keeps one dialog per fragment
            // instance, the dialog survives when the view is rebuilt.
            mDialog = new CustomProgressDialog(getActivity(),
                    R.style.progress_dialog, this);
        }

        View view = this.initView(inflater, container, savedInstanceState);
        // It runs after initView, so initData can use the views that were just built, and it runs
        // again each time the view is recreated.
        this.initData();
        return view;
    }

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
        // Each call starts its own thread, so results reach refresh in the order they finish.
        mThread = new MyThread(loadType, obj);
        mThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Constants.isUseUmengFlag) {
            String pageName = this.getClass().getName();
            pageName = pageName.substring(pageName.lastIndexOf(".") + 1);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (Constants.isUseUmengFlag) {
            String pageName = this.getClass().getName();
            pageName = pageName.substring(pageName.lastIndexOf(".") + 1);
        }
    }

    /**
     * 处理数据
     *
     * @param loadType
     * @param obj
     */
    protected Object loadData(int loadType, Object obj) {
        // It runs on the worker thread, so overrides must not touch views; returning null hands
        // refresh a null obj.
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
    protected abstract View initView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    public void onDestroy() {
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // This clears messages already queued; a loader thread still running may post later, and
        // the getActivity() check then drops that message.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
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
            msg.obj = loadData(mMessageId, mParams);

            mHandler.sendMessage(msg);
        }
    }
}
