/*
 * Shows a bank-card withdrawal for confirmation and submits it. initData reads six bank details
 * and the chosen rate tier, then works out with BigDecimal the amount received, the fee and the
 * rate as a percent. The apply button starts load 1000, which sends the bank details with the tier
 * id. The server's reply text appears in a one-button dialog. Closing that dialog broadcasts the
 * withdrawal action, so the form and wallet screens react, and then leaves this screen.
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
 * 提现到银行卡交易确认界面<br>
 */
public class WithdrawalToBankConfirmActivity extends BaseActivity implements View.OnClickListener,
                                                                             DialogInterface.OnDismissListener
{
    /** 提现确定dialog */
    private TextButtonDialog  dlgWithdrawal        = null;
    /** 申请提现按钮 */
    private Button            btn_apply_withdrawal = null;
    private TextView          tv_name;
    private TextView          tv_bank_name;
    private TextView          tv_bank_num;
    private TextView          tv_open_bank_name;
    private TextView          tv_province;
    private TextView          tv_city;
    /** 到账金额 */
    private TextView          tv_withdrawal_money;
    /** 手续费 */
    private TextView          tv_withdrawal_fee;
    /** 手续费比率 */
    private TextView          tv_rate_value;
    /** 传递过来的提现信息: name, bankName, cardNo, openBankName, province, city */
    private String[]          mDataInfo            = null;
    /** 传递过来的费率信息: price is the amount tier, time its rate */
    private BaseEntity        mSelectRate          = null;

    /**
     * The result dialog gets this activity as its click listener, so its OK button is handled by
     * onClick.
     */
    @Override
    public void initView()
    {
        setContentView(R.layout.activity_withdrawal_to_bank_confirm);
        // header
        TextView nav_img_back = (TextView)findViewById(R.id.nav_img_back);
        nav_img_back.setOnClickListener(this);
        RelativeLayout rl_nav_img_back = (RelativeLayout)findViewById(R.id.rl_nav_img_back);
        rl_nav_img_back.setOnClickListener(this);
        TextView nav_txt_title = (TextView)findViewById(R.id.nav_txt_title);
        nav_txt_title.setText("提现到银行卡");
        // data
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_bank_name = (TextView)findViewById(R.id.tv_bank_name);
        tv_bank_num = (TextView)findViewById(R.id.tv_bank_num);
        tv_open_bank_name = (TextView)findViewById(R.id.tv_open_bank_name);
        tv_province = (TextView)findViewById(R.id.tv_province);
        tv_city = (TextView)findViewById(R.id.tv_city);
        tv_withdrawal_money = (TextView)findViewById(R.id.tv_withdrawal_money);
        tv_withdrawal_fee = (TextView)findViewById(R.id.tv_withdrawal_fee);
        tv_rate_value = (TextView)findViewById(R.id.tv_rate_value);
        // button
        btn_apply_withdrawal = (Button)findViewById(R.id.btn_apply_withdrawal);
        btn_apply_withdrawal.setOnClickListener(this);
        // dialog
        dlgWithdrawal = new TextButtonDialog(WithdrawalToBankConfirmActivity.this, R.style.progress_dialog, this);
        // Every dismissal of the result dialog sends the broadcast and closes this screen.
        dlgWithdrawal.setOnDismissListener(this);
    }

    @Override
    protected void initData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            // The six entries are read by index 0 to 5 with no length check, so the sender must
            // pass all of them in this order.
            mDataInfo = intent.getStringArrayExtra("withdrawal_confirm_data_info");
            mSelectRate = (BaseEntity)intent.getSerializableExtra("withdrawal_confirm_data_info_rate");
            if (mDataInfo != null)
            {
                tv_name.setText(mDataInfo[0]);
                tv_bank_name.setText(mDataInfo[1]);
                tv_bank_num.setText(mDataInfo[2]);
                tv_open_bank_name.setText(mDataInfo[3]);
                tv_province.setText(mDataInfo[4]);
                tv_city.setText(mDataInfo[5]);
            }
            if (mSelectRate != null)
            {
                // The rate is a fraction of the amount: "100" at "0.01" shows "￥99", "-￥1.00" and
                // "1%". The fee is rounded to the cent.
                BigDecimal nPrice = new BigDecimal(mSelectRate.getPrice());
                BigDecimal nRate = new BigDecimal(mSelectRate.getTime());
                // Rounds the fee half-up to two places. For example, "55.5" at "0.005" gives
                // 0.2775, which becomes 0.28.
                BigDecimal nFee = nPrice.multiply(nRate).setScale(2, BigDecimal.ROUND_HALF_UP);
                // The difference keeps the larger scale: 55.5 − 0.28 shows "￥55.22".
                tv_withdrawal_money.setText("￥" + nPrice.subtract(nFee).toString());
                tv_withdrawal_fee.setText("-￥" + nFee.toString());
                // stripTrailingZeros with toPlainString avoids both trailing zeros and exponent
                // form. For example, 0.005 × 100 = 0.500 shows "0.5%", and 0.1 × 100 = 10.0 would
                // strip to 1E+1 but prints "10%".
                tv_rate_value.setText("手续费率：" + nRate.multiply(new BigDecimal(100)).stripTrailingZeros().toPlainString() + "%");
            }
        }
    }

    /**
     * Without the bank details, load 1000 returns an empty Msg. The apply button starts this load
     * only when mSelectRate is set, which the getId call relies on.
     */
    @Override
    protected Object loadData(int messageId, Object params)
    {
        Msg result = new Msg();
        switch (messageId)
        {
            case 1000:
                if (mDataInfo != null)
                {
                    String token = new Preferences(WithdrawalToBankConfirmActivity.this).getToken();
                    result = UserManager.user_cash(token, mDataInfo[0], mDataInfo[1], mDataInfo[2],
                            mDataInfo[3], mDataInfo[4], mDataInfo[5], mSelectRate.getId());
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
                // Ends the animation started by the apply click. A null reply shows no dialog and
                // leaves the screen open.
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
                // With no rate tier there is neither an amount nor a tier id to send.
                if (mSelectRate == null)
                {
                    Toast.makeText(WithdrawalToBankConfirmActivity.this, "提现金额不正确", Toast.LENGTH_SHORT).show();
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
                // Dismissing triggers onDismiss, which broadcasts and closes the screen.
                dlgWithdrawal.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // Closes the withdrawal form and refreshes the wallet screens, whatever the server answered.
        Intent intent = new Intent("intent_filter_string_after_withdrawal");
        sendBroadcast(intent);
        back();
    }
}
