/*
 * Shows a dimmed loading dialog with a spinning image and message that the user cannot cancel.
 * startLoad opens it, and one of the endLoad variants or onlyEndLoadAnimation closes it. The views
 * exist only after the first show, which runs onCreate, so the closing methods check for a null
 * image. Only the three-argument endLoad reports back, posting the close flag to the
 * ICustomProgressDialog listener after dismissing.
 */
package com.belrenix.redenvelope.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.util.StringUtil;

/**
 * 等待加载的提示框
 */

public class CustomProgressDialog extends ProgressDialog {

    /**
     * Callback for the three-argument endLoad; result carries the boxed isCloseActivity flag.
     */
    public interface ICustomProgressDialog{
        void onDialogFinish(Object result);
    }

    ImageView imageView;
    TextView mTvInfo;
    private ICustomProgressDialog mListener = null;
    /**
     * Field initializers run after the ProgressDialog constructor, so getContext already returns
     * the context here.
     */
    Animation mProgressAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.progress_animation);

    public CustomProgressDialog(Context context, int theme, ICustomProgressDialog listener) {
        super(context, theme);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_custom_progress);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;

        imageView = (ImageView) findViewById(R.id.img_view);
        mTvInfo = (TextView)findViewById(R.id.tv_info);

        getWindow().getAttributes().dimAmount = 0.3f;//该值介于0.0-1.0之间
        // A negative offset lifts the dialog by a sixth of the screen height, e.g. a 1920 px high
        // screen gives y = -320.
        getWindow().getAttributes().y = -height / 6;
        setCanceledOnTouchOutside(false);
        // Neither the back key nor an outside tap closes it, so callers must end it through
        // endLoad or onlyEndLoadAnimation.
        setCancelable(false);
    }

    public void startLoad(){
        // show must come first: on first display it runs onCreate, which assigns the imageView and
        // mTvInfo used below.
        this.show();
        imageView.setImageResource(R.drawable.img_loading);
        mTvInfo.setText("正在载入...");
        imageView.startAnimation(mProgressAnimation);
    }

    /**
     * Shows info as a short toast only when it is not empty, then stops the animation and
     * dismisses without calling the listener.
     */
    public void endLoad(String info, Object data) {
        if(!TextUtils.isEmpty(info)) {
            Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
        }
        if (imageView != null){
            imageView.clearAnimation();
        }
        this.dismiss();
    }

    public void endLoad(String info, Object data, final boolean isCloseActivity) {
        Toast.makeText(getContext(), info, Toast.LENGTH_SHORT).show();
        if (imageView != null) {
            imageView.clearAnimation();
        }

        this.dismiss();
        // Posting defers the callback to a later pass of this thread's message loop, after dismiss
        // has been requested; new Handler() needs a Looper on the calling thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onDialogFinish(isCloseActivity);
                }
            }
        });
    }

    public void onlyEndLoadAnimation() {
        if (imageView != null) {
            imageView.clearAnimation();
        }
        this.dismiss();
    }

    private long stopAnimation(String info, Object data){
        if (imageView != null){
            imageView.clearAnimation();
            mTvInfo.setText(info);
        }
        long time = 1000l;
        if (!StringUtil.isStringEmpty(info)){
            if(info.length() >= 10 && info.length() < 15){
                time = 2000l;
            }else if(info.length() >= 15){
                time = 4000l;
            }
        }
        return time;
    }
}
