/*
 * Shows a phone top-up for confirmation and submits it, paid from the balance. initData reads the
 * passed info array, fills the phone, face value and price, and starts the operator look-up.
 * refresh keeps the look-up text in mOperator; mOperator stays empty until that reply arrives, and
 * the submit sends it with the phone and the fee id. The commit button starts load 1000, and its
 * reply text is shown in a one-button dialog. Closing that dialog broadcasts the withdrawal action
 * and leaves the screen.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;

/**
 * <b>@描述：</b>
 * <p>
 * 手机话费充值确认界面<br>
 * "recharge_money_info" carries {cz_poundage id, phone, face value, price to pay}, in that order,
 * from MobileRechargeActivity. The top-up is paid from the balance.
 */
public class MobileRechargeConfirmActivity extends BaseActivity implements View.OnClickListener,
                                                                           DialogInterface.OnDismissListener
{
    /** 充值结果dialog */
    private TextButtonDialog dlgRecharge = null;
    private Button           btn_commit  = null;
    private TextView         tv_phone;
    private TextView         tv_phone_operator;
    private TextView         tv_recharge_momney;
    private TextView         tv_recharge_price;
    /** 传递过来的充值信息 */
    private String[]         mMoneyInfo  = null;
    /** 号码归属地及运营商，来自查询结果 */
    private String           mOperator   = "";

    /**
     * Binds the header, the four info texts and the commit button. It builds the result dialog
     * with this activity as its click listener, so the dialog's OK button arrives in onClick.
     */
    @Override
    public void initView()
    {
        setContentView(R.layout.activity_mobile_recharge_confirm);
        // header
        TextView nav_img_back = (TextView)findViewById(R.id.nav_img_back);
        nav_img_back.setOnClickListener(this);
        RelativeLayout rl_nav_img_back = (RelativeLayout)findViewById(R.id.rl_nav_img_back);
        rl_nav_img_back.setOnClickListener(this);
        TextView nav_txt_title = (TextView)findViewById(R.id.nav_txt_title);
        nav_txt_title.setText("确认充值");
        // data
        tv_phone = (TextView)findViewById(R.id.tv_phone);
        tv_phone_operator = (TextView)findViewById(R.id.tv_phone_operator);
        tv_recharge_momney = (TextView)findViewById(R.id.tv_recharge_momney);
        tv_recharge_price = (TextView)findViewById(R.id.tv_recharge_price);
        // button
        btn_commit = (Button)findViewById(R.id.btn_commit);
        btn_commit.setOnClickListener(this);
        // dialog
        dlgRecharge = new TextButtonDialog(MobileRechargeConfirmActivity.this, R.style.progress_dialog, this);
        // Every dismissal of the result dialog sends the broadcast and closes this screen.
        dlgRecharge.setOnDismissListener(this);
    }

    /**
     * Indices 1 to 3 are read without a length check, so the sender must pass all four entries. A
     * missing extra leaves the texts empty and skips the look-up, and the commit button then only
     * shows a toast.
     */
    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            mMoneyInfo = intent.getStringArrayExtra("recharge_money_info");
        }
        if (mMoneyInfo != null)
        {
            tv_phone.setText(mMoneyInfo[1]);
            // A face value of "50" shows as "50元", and a price of "49.5" as "￥49.5".
            tv_recharge_momney.setText(mMoneyInfo[2] + "元");
            tv_recharge_price.setText("￥" + mMoneyInfo[3]);
            // Looks up where the number is registered and its operator.
            runLoadThread(Constants.MESSAGE_ID_GET_MOBILE_OPERATOR_INFO, mMoneyInfo[1]);
        }
    }

    /**
     * Returns the Msg for each message id; an unknown id gets an empty Msg rather than null.
     */
    @Override
    protected Object loadData(int messageId, Object params)
    {
        Msg result = new Msg();
        switch (messageId)
        {
            case Constants.MESSAGE_ID_GET_MOBILE_OPERATOR_INFO:
                result = UserManager.getMobileOperatorInfo((String)params);
                break;
            // Submits the top-up with the stored token, the phone (index 1), the operator text
            // from the look-up and the fee id (index 0).
            case 1000:
                String token = new Preferences(MobileRechargeConfirmActivity.this).getToken();
                result = UserManager.cz(token, mMoneyInfo[1], mOperator, mMoneyInfo[0]);
                break;

            default:
                break;
        }
        return result;
    }

    @Override
    public void refresh(int messageId, Object params)
    {
        // Both cases read params as the Msg that loadData built.
        Msg msg = (Msg)params;
        switch (messageId)
        {
            case Constants.MESSAGE_ID_GET_MOBILE_OPERATOR_INFO:
                // The look-up never sets success; a parsed reply leaves its text in result.
                if (msg != null && msg.getResult() != null)
                {
                    // Kept for the later submit as well as shown on screen.
                    mOperator = msg.getResult();
                    tv_phone_operator.setText(mOperator);
                }
                break;
            case 1000:
                // Stops the loading animation that the commit click started. A null reply shows no
                // dialog, so the screen stays open with no result.
                mDialog.onlyEndLoadAnimation();
                if (msg != null)
                {
                    dlgRecharge.setDialogContent(msg.getMsg());
                    dlgRecharge.show();
                    dlgRecharge.isSingleButton(true, "知道了");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_commit:
                // Without the passed info there is no phone or fee id to send, so no request is
                // made.
                if (mMoneyInfo == null)
                {
                    Toast.makeText(MobileRechargeConfirmActivity.this, "充值金额不正确", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    mDialog.startLoad();
                    runLoadThread(1000, null);
                }
                break;
            case R.id.rl_nav_img_back:
            case R.id.nav_img_back:
                back();
                break;
            // The dialog's OK button also reports here.
            case R.id.btn_confirm_ok:
                dlgRecharge.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Runs however the result dialog closes, through OK or otherwise, and whether the top-up
     * succeeded or failed.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The top-up form listens for the withdrawal broadcast and closes with this screen; the
        // wallet screens reload the balance.
        Intent intent = new Intent("intent_filter_string_after_withdrawal");
        sendBroadcast(intent);
        back();
    }
}
