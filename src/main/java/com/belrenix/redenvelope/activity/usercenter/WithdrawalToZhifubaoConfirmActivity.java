/*
 * Shows a confirmation screen for a withdrawal to Zhifubao. The account and name arrive as a
 * String array extra, and the fee tier arrives as a serialized BaseEntity extra; initData copies
 * both into the labels that initView has already bound. Tapping apply starts the loading dialog
 * and runs load id 1000. Its loadData branch calls UserManager.zfb with the stored token, and its
 * refresh branch shows the returned message in a one-button dialog. Dismissing that dialog in any
 * way broadcasts an action and leaves the screen.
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
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.BaseEntity;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;

import java.math.BigDecimal;

/**
 * <b>@描述：</b>
 * <p>
 * 提现到支付宝交易确认界面<br>
 */
public class WithdrawalToZhifubaoConfirmActivity extends BaseActivity implements View.OnClickListener,
                                                                                 DialogInterface.OnDismissListener
{
    /** 提现确定dialog */
    private TextButtonDialog  dlgWithdrawal        = null;
    /** 申请提现按钮 */
    private Button            btn_apply_withdrawal = null;
    /** 账户 */
    private TextView          tv_account;
    /** 姓名 */
    private TextView          tv_name;
    /** 提现金额 */
    private TextView          tv_withdrawal_money;
    /** 手续费 */
    private TextView          tv_withdrawal_fee;
    /** 手续费比率 */
    private TextView          tv_rate_value;
    /** 传递过来的提现信息 */
    private String[]          mDataInfo            = null;
    /** 传递过来的手续费信息 */
    private BaseEntity        mSelectRate          = null;

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_withdrawal_to_zhifubao_confirm);
        // header
        TextView nav_img_back = (TextView)findViewById(R.id.nav_img_back);
        nav_img_back.setOnClickListener(this);
        RelativeLayout rl_nav_img_back = (RelativeLayout)findViewById(R.id.rl_nav_img_back);
        rl_nav_img_back.setOnClickListener(this);
        TextView nav_txt_title = (TextView)findViewById(R.id.nav_txt_title);
        nav_txt_title.setText("提现到支付宝");
        // data
        tv_account = (TextView)findViewById(R.id.tv_account);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_withdrawal_money = (TextView)findViewById(R.id.tv_withdrawal_money);
        tv_withdrawal_fee = (TextView)findViewById(R.id.tv_withdrawal_fee);
        tv_rate_value = (TextView)findViewById(R.id.tv_rate_value);
        // button
        btn_apply_withdrawal = (Button)findViewById(R.id.btn_apply_withdrawal);
        btn_apply_withdrawal.setOnClickListener(this);
        // dialog
        dlgWithdrawal = new TextButtonDialog(WithdrawalToZhifubaoConfirmActivity.this, R.style.progress_dialog, this);
        dlgWithdrawal.setOnDismissListener(this);
    }

    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            // Index 0 is shown and sent as the account and index 1 as the name, so the array needs
            // at least two entries.
            mDataInfo = intent.getStringArrayExtra("withdrawal_confirm_data_info");
            mSelectRate = (BaseEntity)intent.getSerializableExtra("withdrawal_confirm_data_info_rate");
            if (mDataInfo != null)
            {
                tv_account.setText(mDataInfo[0]);
                tv_name.setText(mDataInfo[1]);
            }
            if (mSelectRate != null)
            {
                // getTime carries the fee and getPrice the gross amount, and BigDecimal keeps the
                // subtraction exact; for example, price 100.00 and fee 2 show ￥98.00 to receive
                // and -￥2 as the fee.
                BigDecimal nFee = new BigDecimal(mSelectRate.getTime());
                BigDecimal nPrice = new BigDecimal(mSelectRate.getPrice());
                tv_withdrawal_money.setText("￥" + nPrice.subtract(nFee).toString());
                tv_withdrawal_fee.setText("-￥" + nFee.toString());
            }
        }
    }

    @Override
    protected Object loadData(int messageId, Object params)
    {
        Msg result = new Msg();
        switch (messageId)
        {
            case 1000:
                // With no account data the empty Msg is returned unchanged. mSelectRate needs no
                // check here because onClick starts id 1000 only when it is non-null.
                if (mDataInfo != null)
                {
                    String token = new Preferences(WithdrawalToZhifubaoConfirmActivity.this).getToken();
                    result = UserManager.zfb(token, mDataInfo[0], mDataInfo[1], mSelectRate.getId());
                }
                break;

            default:
                break;
        }
        return result;
    }

    @Override
    public void refresh(int messageId, Object params)
    {
        Msg msg = (Msg)params;
        switch (messageId)
        {
            case 1000:
                // Only the loading animation is stopped, and the result dialog is shown for any
                // non-null Msg, whatever text it carries.
                mDialog.onlyEndLoadAnimation();
                if (msg != null)
                {
                    dlgWithdrawal.setDialogContent(msg.getMsg());
                    dlgWithdrawal.show();
                    dlgWithdrawal.isSingleButton(true, "知道了");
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
            case R.id.btn_apply_withdrawal:
                // Without a fee tier the amount cannot be computed, so the request is refused with
                // a toast instead of being sent.
                if (mSelectRate == null)
                {
                    Toast.makeText(WithdrawalToZhifubaoConfirmActivity.this, "提现金额不正确", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    mDialog.startLoad();
                    // The id 1000 must match the cases handled in loadData and refresh.
                    runLoadThread(1000, null);
                }
                break;
            case R.id.rl_nav_img_back:
            case R.id.nav_img_back:
                back();
                break;
            case R.id.btn_confirm_ok:
                dlgWithdrawal.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The broadcast with this action goes out on every dismissal, whether or not the
        // withdrawal succeeded, before back() closes the screen.
        Intent intent = new Intent("intent_filter_string_after_withdrawal");
        sendBroadcast(intent);
        back();
    }
}
