/*
 * Displays read-only company invoice details (name, phone, address, bank and tax number) in a
 * dialog that its OK button, the back key or an outside tap can close. Callers store the texts
 * with setInvoiceContent, and onCreate copies them into the views on first show. The content must
 * therefore be set before show, because later calls do not update views that already exist.
 */
package com.belrenix.redenvelope.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.belrenix.redenvelope.R;

public class InvoiceInfoDialog extends Dialog implements View.OnClickListener {

    //UI变量声明
    private TextView mTvComName;
    private TextView mTvComTel;
    private TextView mTvComAddr;
    private TextView mTvComBankNo;
    private TextView mTvComBankName;
    private TextView mTvComTaxNo;
    private Button mBtnOk;

    private String strComName;
    private String strComTel;
    private String strComAddr;
    private String strComBankNo;
    private String strComBankName;
    private String strComTaxNo;

    public InvoiceInfoDialog(Context context, int theme) {
        super(context, theme);

        // Starts from empty strings so onCreate never hands null to setText when setInvoiceContent
        // was not called.
        strComName = ""; strComTel = ""; strComAddr = "";
        strComBankNo = ""; strComBankName = ""; strComTaxNo = "";
        mTvComName = null; mTvComTel = null; mTvComAddr = null;
        mTvComBankNo = null; mTvComBankName = null; mTvComTaxNo = null;
        mBtnOk = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_invoice_info);
        mTvComName = (TextView) findViewById(R.id.tv_com_name);
        mTvComTel = (TextView) findViewById(R.id.tv_com_tel);
        mTvComAddr = (TextView) findViewById(R.id.tv_com_addr);
        mTvComBankNo = (TextView) findViewById(R.id.tv_com_bank_no);
        mTvComBankName = (TextView) findViewById(R.id.tv_com_bank_name);
        mTvComTaxNo = (TextView) findViewById(R.id.tv_com_tax_no);

        // The strings are copied only here, once per view creation; this is the only place the
        // views receive them.
        mTvComName.setText(strComName);
        mTvComTel.setText(strComTel);
        mTvComAddr.setText(strComAddr);
        mTvComBankNo.setText(strComBankNo);
        mTvComBankName.setText(strComBankName);
        mTvComTaxNo.setText(strComTaxNo);

        mBtnOk = (Button)findViewById(R.id.btn_confirm_ok);
        mBtnOk.setOnClickListener(this);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Width is the screen width minus 100 px, e.g. a 1080 px wide screen gives 980.
        getWindow().getAttributes().width = dm.widthPixels - 100;
        getWindow().getAttributes().dimAmount = 0.3f;//该值介于0.0-1.0之间
        // Integer math: a 1920 px high screen gives y = -1920 * 1 / 10 = -192, which lifts the
        // dialog.
        getWindow().getAttributes().y = -dm.heightPixels * 1 / 10;

        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * The parameters put the bank name before the bank number, unlike the field order, so pass
     * them in this order.
     */
    public void setInvoiceContent(String comName, String comTel,
                                  String comAddr, String comBankName,
                                  String comBankNo, String comTaxNo){
        strComName = comName;
        strComTel = comTel;
        strComAddr = comAddr;
        strComBankNo = comBankNo;
        strComBankName = comBankName;
        strComTaxNo = comTaxNo;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Only the OK button is registered with this listener, and it just dismisses.
            case R.id.btn_confirm_ok:
                dismiss();
                break;
        }
    }
}
