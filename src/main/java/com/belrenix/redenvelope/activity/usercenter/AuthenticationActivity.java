/*
 * Collects a user's company certification details plus two images, a business license and a
 * hand-held ID card photo, and submits them. initView binds the views and builds one UploadUtil
 * per image. initData prefills the form from the application's current UserInfo and locks it when
 * the certification status is "1" or "2". Picked, captured or prefilled images are shown through
 * ImageLoader, whose listener Base64-encodes each loaded bitmap into strImgBase64 on a new thread.
 * onClick checks every field and both encodings before starting request 1000, which loadData sends
 * through UserManager and refresh reports in a dialog whose dismissal closes the screen.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.dialog.TextButtonDialog;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.entity.UserInfo;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.Base64Util;
import com.belrenix.redenvelope.util.SDCardUtil;
import com.belrenix.redenvelope.util.StringUtil;
import com.belrenix.redenvelope.util.UploadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class AuthenticationActivity extends BaseActivity implements
        View.OnClickListener {

    private DisplayImageOptions options;

    private EditText etName = null;
    private EditText etTel = null;
    private EditText etAddress = null;
    private EditText etBankNum = null;
    private EditText etBankName = null;
    private EditText etTaxNum = null;
    private EditText etOperator = null;
    private EditText etPhone = null;
    private Button btnCommitApply = null;


    /**
     * Each image view has its own helper, so each keeps its own capture file name.
     */
    private UploadUtil mUploadBusinessLicenseUtil = null;

    private UploadUtil mUploadHandOnIdentifyUtil = null;

    private TextButtonDialog dlgCommit = null;

    private ImageView ivBusinessLicense = null;
    private ImageView ivHandOnIdentifyCard = null;

    private UserInfo mUserInfoDetail = null;

    /**
     * Which image a pending picker result belongs to: 0 none, 1 business license, 2 ID card. It is
     * set in onClick before the picker opens and read in onActivityResult. It is 1-based while the
     * strImgBase64 slots are 0-based.
     */
    private int currentUploadImg = 0;

    /**
     * Slot 0 holds the license encoding and slot 1 the ID card encoding. Both are null until an
     * image load completes. They are written only by MyLoadImageListener and must both be
     * non-empty before onClick submits.
     */
    private String strImgBase64[] = new String[2];

    @Override
    protected void initView() {
        setContentView(R.layout.activity_authentication);
        TextView nav_img_back = (TextView) findViewById(R.id.nav_img_back);
        nav_img_back.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_nav_img_back))
                .setOnClickListener(this);

        ((TextView) findViewById(R.id.nav_txt_title)).setText("认证");
        // The right-hand nav item is relabeled and, with its surrounding row, opens the
        // instructions screen instead of finishing.
        TextView nav_img_finish = (TextView) findViewById(R.id.nav_img_finish);
        nav_img_finish.setText("说明");
        nav_img_finish.setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_nav_img_finish))
                .setOnClickListener(this);

        ivBusinessLicense = (ImageView)this.findViewById(R.id.iv_business_license);
        ivBusinessLicense.setOnClickListener(this);

        ivHandOnIdentifyCard = (ImageView)this.findViewById(R.id.iv_hand_on_identify_card);
        ivHandOnIdentifyCard.setOnClickListener(this);

        etName = (EditText) findViewById(R.id.et_name);
        etTel = (EditText) findViewById(R.id.et_tel);
        etAddress = (EditText) findViewById(R.id.et_address);

        etOperator = (EditText) findViewById(R.id.et_operator);
        etPhone = (EditText) findViewById(R.id.et_phone);

        etBankNum = (EditText) findViewById(R.id.et_bank_num);
        etBankName = (EditText) findViewById(R.id.et_bank_name);
        etTaxNum = (EditText) findViewById(R.id.et_tax_num);
        btnCommitApply = (Button)findViewById(R.id.btn_commit_apply);
        btnCommitApply.setOnClickListener(this);


        mUploadBusinessLicenseUtil = new UploadUtil(this,ivBusinessLicense);
        mUploadBusinessLicenseUtil.setRoundImgUseful(false);
        mUploadHandOnIdentifyUtil = new UploadUtil(this,ivHandOnIdentifyCard);
        mUploadHandOnIdentifyUtil.setRoundImgUseful(false);

        // Both helpers capture into the same external directory. onActivityResult rebuilds the
        // captured file from this directory plus each helper's capture name, so the two paths must
        // stay in step.
        mUploadBusinessLicenseUtil.setCaptureImagePath(Environment.getExternalStorageDirectory()
                + Constants.BELRENIX_IMAGE_FILE_PATH);
        mUploadHandOnIdentifyUtil.setCaptureImagePath(Environment.getExternalStorageDirectory()
                + Constants.BELRENIX_IMAGE_FILE_PATH);

        // One option set is shared by every displayImage call. It sets placeholder drawables for
        // loading, empty-URI and failure states, caches in memory and on disk, and decodes as
        // RGB_565, which uses two bytes per pixel instead of ARGB_8888's four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default_capture)
                .showImageForEmptyUri(R.drawable.img_default_unlink)
                .showImageOnFail(R.drawable.img_default_error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    protected void initData() {
        // The activity is passed as the dialog's click listener, so its confirm button
        // (btn_confirm_ok) arrives in onClick.
        dlgCommit = new TextButtonDialog(this, R.style.progress_dialog,
                this);
        // This runs on any dismissal of the dialog, not only the confirm button. It sends two
        // broadcasts and then leaves the screen.
        dlgCommit.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent(
                        "intent_filter_string_after_edit_user_info");
                sendBroadcast(intent);

                Intent intent2 = new Intent(
                        "intent_filter_string_after_close_user_info");
                sendBroadcast(intent2);

                back();
            }
        });

        // This stays false when there is no intent or no stored user, which leaves the form
        // editable.
        boolean isAuthenticate = false;
        Intent intent = getIntent();
        if (intent != null) {

            // The user comes from the application singleton. Only the intent's presence is
            // checked; none of its extras are read.
            mUserInfoDetail = MainApplication.instance.mUserInfo;

            if (mUserInfoDetail != null) {
                // Status "1" or "2" locks the form. "0", "3" and any other value leave it
                // editable.
                String ceritfication = mUserInfoDetail.getCertification();
                if (ceritfication.equals("0")) {

                    isAuthenticate = false;

                } else if (ceritfication
                        .equals("1")) {
                    isAuthenticate = true;
                } else if (ceritfication.equals("2")) {

                    isAuthenticate = true;

                } else if (ceritfication
                        .equals("3")) {

                    isAuthenticate = false;

                } else {

                    isAuthenticate = false;

                }
            }
        }

        // Stored image URLs are loaded through MyLoadImageListener, which fills strImgBase64. A
        // previously uploaded image can therefore be resubmitted without picking it again.
        if (mUserInfoDetail != null) {
            etName.setText(mUserInfoDetail.getCompanyName());
            etTel.setText(mUserInfoDetail.getCompanyTel());
            etAddress.setText(mUserInfoDetail.getCompanyAddr());
            etOperator.setText(mUserInfoDetail.getCompanyOperator());
            etPhone.setText(mUserInfoDetail.getCompanyMobile());
            etBankNum.setText(mUserInfoDetail.getCompanyBankNo());
            etBankName.setText(mUserInfoDetail.getCompanyBankName());
            etTaxNum.setText(mUserInfoDetail.getCompanyTaxNo());

            if(!StringUtil.isStringEmpty(mUserInfoDetail.getLisenceImgUrl())) {
                ImageLoader.getInstance().displayImage(mUserInfoDetail.getLisenceImgUrl(), ivBusinessLicense, options, new MyLoadImageListener(strImgBase64,0));
            }
            if(!StringUtil.isStringEmpty(mUserInfoDetail.getIdentifyImgUrl())) {
                ImageLoader.getInstance().displayImage(mUserInfoDetail.getIdentifyImgUrl(), ivHandOnIdentifyCard, options, new MyLoadImageListener(strImgBase64,1));
            }

        }

        // In the locked state both image pickers and all text fields are disabled, and the submit
        // button is removed from the layout.
        if (isAuthenticate) {
            ivBusinessLicense.setEnabled(false);
            ivHandOnIdentifyCard.setEnabled(false);
            etName.setEnabled(false);
            etTel.setEnabled(false);
            etAddress.setEnabled(false);
            etOperator.setEnabled(false);
            etPhone.setEnabled(false);
            etBankNum.setEnabled(false);
            etBankName.setEnabled(false);
            etTaxNum.setEnabled(false);
            btnCommitApply.setVisibility(View.GONE);
        } else {
            ivBusinessLicense.setEnabled(true);
            ivHandOnIdentifyCard.setEnabled(true);
            etName.setEnabled(true);
            etTel.setEnabled(true);
            etAddress.setEnabled(true);
            etOperator.setEnabled(true);
            etPhone.setEnabled(true);
            etBankNum.setEnabled(true);
            etBankName.setEnabled(true);
            etTaxNum.setEnabled(true);
            btnCommitApply.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Object loadData(int messageCode, Object msgObj) {
        // Codes other than 1000 return this empty Msg.
        Msg msg = new Msg();
        switch (messageCode) {


            case 1000:{
                // The fields are read again here at request time, not taken from the values
                // onClick validated.
                Preferences mPreferences = new Preferences(this);

                String token = mPreferences.getToken();
                String strName = etName.getText().toString();
                String strTel = etTel.getText().toString();
                String strAddress = etAddress.getText().toString();
                String strPhone = etPhone.getText().toString();
                String strOperator = etOperator.getText().toString();
                String strBankNum = etBankNum.getText().toString();
                String strBankName = etBankName.getText().toString();
                String strTaxNum = etTaxNum.getText().toString();

                String strLicenseBase64;
                // A null or empty slot is sent as an empty string rather than null.
                if (StringUtil.isStringEmpty(strImgBase64[0])) {
                    strLicenseBase64 = "";
                } else {
                    strLicenseBase64 = strImgBase64[0];
                }

                String strIdCardBase64;
                if (StringUtil.isStringEmpty(strImgBase64[1])) {
                    strIdCardBase64 = "";
                } else {
                    strIdCardBase64 = strImgBase64[1];
                }

                // The operator is passed before the phone, an order that differs from the reading
                // order above.
                msg = UserManager.user_cmp_v(token, strName, strTel, strAddress, strOperator, strPhone, strLicenseBase64, strIdCardBase64, strBankName, strBankNum, strTaxNum);

            }
            break;

            default:
                break;
        }

        return msg;
    }

    @Override
    protected void refresh(int messageCode, Object msgObj) {
        // When msg is null or not successful, nothing is shown here. Only a success opens the
        // confirmation dialog.
        Msg msg = (Msg) msgObj;
        switch (messageCode) {

            case 1000:
                if(msg!=null && msg.isSuccess()){
                    dlgCommit.setDialogContent("您的申请信息已提交，审核认证时间需要5个工作日。");
                    dlgCommit.show();
                    dlgCommit.isSingleButton(true, "确定");
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        View editView = findViewById(R.id.edit_main);
        switch (v.getId()) {
            case R.id.iv_business_license:
                // This is set before the dialog opens so that the later onActivityResult writes
                // into the license view and slot 0.
                currentUploadImg = 1;
                mUploadBusinessLicenseUtil.showDialog(editView,null,true);
                break;
            case R.id.iv_hand_on_identify_card:
                // This routes the later result to the ID card view and slot 1.
                currentUploadImg = 2;
                mUploadHandOnIdentifyUtil.showDialog(editView,null,true);
                break;
            case R.id.btn_commit_apply:

                String strName = etName.getText().toString();
                String strTel = etTel.getText().toString();
                String strAddress = etAddress.getText().toString();
                String strPhone = etPhone.getText().toString();
                String strOperator = etOperator.getText().toString();
                String strBankNum = etBankNum.getText().toString();
                String strBankName = etBankName.getText().toString();
                String strTaxNum = etTaxNum.getText().toString();

                // The || chain stops at the first empty field in this order, so at most one toast
                // appears per tap.
                if(judgeEmpty(strName, "公司名称")
                        || judgeEmpty(strTel, "公司电话")
                        || judgeEmpty(strAddress, "公司地址")
                        || judgeEmpty(strPhone, "手机")
                        || judgeEmpty(strOperator, "经办人")
                        || judgeEmpty(strBankNum, "银行账号")
                        || judgeEmpty(strBankName, "开户行")
                        || judgeEmpty(strTaxNum, "税务登记号")){
                    break;
                }

                // The images are checked only after the text fields pass. An image whose
                // background encoding has not yet finished still reads as empty here.
                if(StringUtil.isStringEmpty(strImgBase64[0])){
                    Toast.makeText(this, "营业执照不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                if(StringUtil.isStringEmpty(strImgBase64[1])){
                    Toast.makeText(this,"手持身份证照不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }

                // 1000 is the same code that loadData builds the request for and refresh reports
                // on.
                mDialog.startLoad();
                runLoadThread(1000, null);
                break;
            case R.id.rl_nav_img_back:
            case R.id.nav_img_back:
                back();
                break;
            case R.id.rl_nav_img_finish:
            case R.id.nav_img_finish:
                Intent intent = new Intent(this, AuthenticationInstructionActivity.class);
                startActivity(intent);
                break;

            // This is the confirm button of dlgCommit. Dismissing it triggers the broadcasts and
            // back() set up in initData.
            case R.id.btn_confirm_ok:
                dlgCommit.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Returns true and toasts "<title> cannot be empty" when str is empty; otherwise it returns
     * false silently.
     */
    private boolean judgeEmpty(String str, String title) {
        boolean isEmpty = false;
        if(StringUtil.isStringEmpty(str)){
            isEmpty = true;
            Toast.makeText(this, title+"不能为空", Toast.LENGTH_SHORT).show();
        }
        return isEmpty;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String pathSelect;
        // Only RESULT_OK is handled. A cancelled pick leaves the previous image and its encoding
        // in place.
        if(resultCode == RESULT_OK)
        {
            switch (requestCode) {

                case Constants.REQUEST_CODE_IMAGE_CAPTURE:

                    // The camera result is not read from data. The file is rebuilt from the
                    // capture directory and the helper's capture name, and only when an SD card is
                    // present.
                    if(SDCardUtil.hasSDcard())
                    {
                        if(currentUploadImg==1){
                            File tempFile = new File(Environment.getExternalStorageDirectory() + Constants.BELRENIX_IMAGE_FILE_PATH, mUploadBusinessLicenseUtil.getCaptureImageName());
                            pathSelect = getImgPath(Uri.fromFile(tempFile));
                            ImageLoader.getInstance().displayImage(pathSelect, ivBusinessLicense, options,new MyLoadImageListener(strImgBase64,0));

                        }else if(currentUploadImg==2){
                            File tempFile = new File(Environment.getExternalStorageDirectory() + Constants.BELRENIX_IMAGE_FILE_PATH, mUploadHandOnIdentifyUtil.getCaptureImageName());
                            pathSelect = getImgPath(Uri.fromFile(tempFile));
                            ImageLoader.getInstance().displayImage(pathSelect, ivHandOnIdentifyCard, options,new MyLoadImageListener(strImgBase64,1));

                        }
                    }
                    break;
                case Constants.REQUEST_CODE_GET_LOCAL_IMAGE:
                    // A gallery pick supplies its URI through data.getData(). It may be a content
                    // or a file URI; getImgPath handles both.
                    pathSelect = getImgPath(data.getData());
                    if(currentUploadImg==1){
                        ImageLoader.getInstance().displayImage(pathSelect, ivBusinessLicense, options,new MyLoadImageListener(strImgBase64,0));
                    }else if(currentUploadImg==2){
                        ImageLoader.getInstance().displayImage(pathSelect, ivHandOnIdentifyCard, options,new MyLoadImageListener(strImgBase64,1));
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private String getImgPath(Uri url) {
        String imgPath = "";
        if (url.toString().startsWith("file")) {
            imgPath = url.getPath();
        } else {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor imageCursor = getContentResolver().query(url, proj, null,
                    null, null);
            int columnIndex = imageCursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            imageCursor.moveToFirst();
            imgPath = imageCursor.getString(columnIndex);
        }
        if (!imgPath.equals("") && !imgPath.startsWith("file://")
                && !imgPath.startsWith("http://")) {
            imgPath = "file://" + imgPath;
        }
        return imgPath;
    }

    /**
     * Copies a loaded image into one slot of the activity's strImgBase64. The constructor stores
     * the array reference itself, so writes through strData land in the activity's array.
     */
    private class MyLoadImageListener extends SimpleImageLoadingListener
    {
        String []strData = null;
        int index = 0;
        public MyLoadImageListener(String[] strBase64Data,int n)
        {
            strData = strBase64Data;
            index = n;
        }
        /**
         * A failed load clears the slot, so an earlier encoding for that image is not submitted.
         */
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if(strData!=null)
                strData[index] = "";
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
            // The Base64 encoding runs on a new thread rather than in the callback. The slot is
            // filled only when that thread finishes, and it is set to "" if the bitmap is null.
            new Thread(){
                public void run(){
                    if(loadedImage!=null && strData!=null)
                        strData[index] = Base64Util.bitmapToBase64(loadedImage);
                    else
                        strData[index] = "";
                }
            }.start();
        }
    }
}
