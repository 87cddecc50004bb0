/*
 * Single-field editor for a user profile value or for red envelope report text, set up from the
 * launching Intent's extras. initData reads the title, starting text, line count and request code,
 * then applies a length filter, input type or EditUtil restriction chosen by that code. Tapping
 * save or submit validates the trimmed text, starts the loading dialog and calls runLoadThread
 * with code 1000. loadData sends the edit to UserManager or RedManager according to the same
 * request code. refresh reads the Msg it returns and, on success, hands the text back under
 * "edit_result_text_content" with RESULT_OK and finishes.
 */
package com.belrenix.redenvelope.activity.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.base.BaseActivity;
import com.belrenix.redenvelope.constant.Constants;
import com.belrenix.redenvelope.entity.Msg;
import com.belrenix.redenvelope.manager.RedManager;
import com.belrenix.redenvelope.manager.UserManager;
import com.belrenix.redenvelope.preference.Preferences;
import com.belrenix.redenvelope.util.EditUtil;
import com.belrenix.redenvelope.util.RegexUtil;
import com.belrenix.redenvelope.util.ValidateUtil;

/**
 * Acts as its own click listener and text watcher; edit_info_requestCode is set once in initData
 * and selects both the input limits and the server field that is written.
 */
public class EditInfoActivity extends BaseActivity implements OnClickListener,TextWatcher{
	
	private String mTitle = "";
	
	private TextView navTitle = null;
	private EditText etContent = null;
	private ImageView ivDeleteText = null;
	/**
	 * Defaults to 0 when the extra is absent, which matches none of the branches in initData or
	 * loadData, so no limit is set and loadData returns its freshly built Msg.
	 */
	private int edit_info_requestCode = 0;
	/**
	 * Only assigned for the complaint code; loadData skips the report call while it is still null.
	 */
	private Object mData = null;//存放红包id
	private TextView navRight = null;//右上角的保存提交
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_edit_info);
		
		TextView navBack = (TextView) findViewById(R.id.nav_img_back);
		navBack.setOnClickListener(this);
		RelativeLayout rlNavBack = (RelativeLayout) findViewById(R.id.rl_nav_img_back);
		rlNavBack.setOnClickListener(this);
		
		//头部栏
		navTitle = (TextView) findViewById(R.id.nav_txt_title);
		//其实是完成字符 这里是提交和保存
        navRight = (TextView) findViewById(R.id.nav_img_finish);
        navRight.setText("保存");
        navRight.setOnClickListener(this);
		// The label and its surrounding layout both lead to the same submit branch in onClick, so
		// a tap anywhere in that header area submits.
		final RelativeLayout rlNavRight = (RelativeLayout) findViewById(R.id.rl_nav_img_finish);
		rlNavRight.setOnClickListener(this);
		
		ivDeleteText = (ImageView) findViewById(R.id.iv_delete_text);
		ivDeleteText.setOnClickListener(this);
		etContent = (EditText) findViewById(R.id.et_content);
		etContent.addTextChangedListener(this);
	}
	

	@Override
	protected void initData() {
		String strContent = "";
		// Defaults to one line when the extra is missing; because max and min lines get the same
		// value, the box height is fixed, e.g. 3 gives a three-line area.
		int editlines = 1;
		Intent intent = getIntent();
		if(intent!=null){
			mTitle = intent.getStringExtra("edit_info_title");
			strContent = intent.getStringExtra("edit_info_content");
			editlines = intent.getIntExtra("edit_info_lines", 1);
			edit_info_requestCode = intent.getIntExtra("edit_info_requestCode", 0);
		}
        //设置标题
		navTitle.setText(mTitle);
		//设置输入内容
		etContent.setText(strContent);
		//设置显示的行数(最大值和最小值一样，就限制死了)
		etContent.setMaxLines(editlines);
		etContent.setMinLines(editlines);
		//设置是否是单行
		if(editlines>1){
			// Any value above 1 allows wrapped multi-line text, and 1 or less keeps a single line.
			etContent.setSingleLine(false);
		}else{
			etContent.setSingleLine(true);
		}
		
		//根据不同的字段还有对输入内容进行限制
		if(edit_info_requestCode==Constants.REQUEST_CODE_COMPLAINT){//4013红包举报的反馈内容
			// Read only for this code, so mData stays null for every other request code.
			mData = intent.getStringExtra("red_envelope_id");//抢红包的ID值
			navRight.setText("提交");
			etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});//长度限制50
		}else if(edit_info_requestCode==Constants.REQUEST_CODE_BELRENIX){//4002用户名
			etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});//长度限制20
		}else if(edit_info_requestCode==Constants.REQUEST_CODE_DESCRIPTION){//4008备注
			etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(160)});//长度限制160
		}else if(edit_info_requestCode==Constants.REQUEST_CODE_NAME){//4001昵称
			etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});//长度限制16
		}else if (edit_info_requestCode == Constants.REQUEST_CODE_TEL) {//4004手机号
			etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});//长度限制13
			// 设置这个只能弹出数字键盘
			etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if(edit_info_requestCode==Constants.REQUEST_CODE_QQ){//4014qq号
			etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if (edit_info_requestCode == Constants.REQUEST_CODE_WEIXIN) {//4005微信
			// WeChat and the 4007 code share the same EditUtil restriction on the EditText.
			EditUtil.limitCharAndNumber(etContent);
		}else if(edit_info_requestCode == Constants.REQUEST_CODE_ZHIFUBAO){//4006支付宝
			EditUtil.limitNotInputHanzi(etContent);
		}else if(edit_info_requestCode == 4007){//4007身份证
			EditUtil.limitCharAndNumber(etContent);
		}
	}

	/**
	 * For code 1000 the data is the trimmed text from onClick; each profile code follows the same
	 * pattern of user_edit_info with a field name, then a broadcast on success so listeners can
	 * reload user info.
	 */
	@Override
	protected Object loadData(int what, Object data) {
		// Starts as an empty Msg so an unmatched request code still returns an object rather than
		// null.
		Msg msg = new Msg();
		switch (what) {
			case 1000:{
				String mStrContent = (String) data;
				// The stored login token is used both for the profile edit and for the report.
				String token = new Preferences(this).getToken();
				if(edit_info_requestCode==Constants.REQUEST_CODE_NAME){//昵称
					String field = "nick_name";
					msg = UserManager.user_edit_info(token, field, mStrContent);
					if(msg!=null&&msg.isSuccess()){
						Intent i = new Intent("intent_filter_string_after_edit_user_info");
						sendBroadcast(i);
					}
				}else if(edit_info_requestCode==Constants.REQUEST_CODE_BELRENIX){//用户名
					String field = "user_name";
					msg = UserManager.user_edit_info(token, field, mStrContent);
					if(msg!=null&&msg.isSuccess()){
						Intent i = new Intent("intent_filter_string_after_edit_user_info");
						sendBroadcast(i);
					}
				}else if (edit_info_requestCode == Constants.REQUEST_CODE_TEL) {//手机
					String field = "telphone";
					msg = UserManager.user_edit_info(token, field, mStrContent);
					if(msg!=null&&msg.isSuccess()){
						Intent i = new Intent("intent_filter_string_after_edit_user_info");
						sendBroadcast(i);
					}
				}else if (edit_info_requestCode == Constants.REQUEST_CODE_WEIXIN) {//微信
					String field = "weixin";
					msg = UserManager.user_edit_info(token, field, mStrContent);
					if(msg!=null&&msg.isSuccess()){
						Intent i = new Intent("intent_filter_string_after_edit_user_info");
						sendBroadcast(i);
					}
				}else if (edit_info_requestCode == Constants.REQUEST_CODE_ZHIFUBAO) {//支付宝
					String field = "zhifubao";
					msg = UserManager.user_edit_info(token, field, mStrContent);
					if(msg!=null&&msg.isSuccess()){
						Intent i = new Intent("intent_filter_string_after_edit_user_info");
						sendBroadcast(i);
					}
				}else if (edit_info_requestCode == 4007) {//身份证
					String field = "ID_num";
					msg = UserManager.user_edit_info(token, field, mStrContent);
					if(msg!=null&&msg.isSuccess()){
						Intent i = new Intent("intent_filter_string_after_edit_user_info");
						sendBroadcast(i);
					}
				}else if(edit_info_requestCode==Constants.REQUEST_CODE_DESCRIPTION){//备注
					String field = "remark";
					msg = UserManager.user_edit_info(token, field, mStrContent);
					if(msg!=null&&msg.isSuccess()){
						Intent i = new Intent("intent_filter_string_after_edit_user_info");
						sendBroadcast(i);
					}
				}else if(edit_info_requestCode==Constants.REQUEST_CODE_COMPLAINT){//红包举报反馈内容
					// Without a red envelope id no report is sent and the empty Msg created above
					// is returned.
					if(mData!=null){
						 // 第一个参数使用当前登录用户的token
						msg = RedManager.hb_report(token, (String)mData, mStrContent);
					}
				}else if(edit_info_requestCode==Constants.REQUEST_CODE_QQ){//qq号
					String field = "qq";
					msg = UserManager.user_edit_info(token, field, mStrContent);
					if(msg!=null&&msg.isSuccess()){
						Intent i = new Intent("intent_filter_string_after_edit_user_info");
						sendBroadcast(i);
					}
				}
				// Attaching the submitted text lets refresh return it to the caller without
				// reading the EditText again.
				if(msg!=null && msg.isSuccess()){
					//提交成功的时候，为Msg设置Data内容，在UI线程中就知道输入框的内容了
					msg.setData(mStrContent);
				}
				break;
			}
		default:
			break;
		}
		return msg;
	}

	@Override
	public void refresh(int what, Object data) {
		Msg msg = (Msg) data;
		switch (what) {
		case 1000:{
			mDialog.endLoad(msg.getMsg(), null);
			if(msg!=null&&msg.isSuccess()){
				//将内容返回
				Intent intent = new Intent();
				// Data is only set on success in loadData, so the result extra carries exactly the
				// trimmed text that was sent.
				if(msg.getData()!=null){
					intent.putExtra("edit_result_text_content", (String)msg.getData());
				}
				// Finishing only on success keeps the screen open after a failed save so the user
				// can try again.
				setResult(Activity.RESULT_OK, intent);
				EditInfoActivity.this.finish();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Trimmed, so input made only of spaces hides the clear button just as empty input does.
		String contentStr = s.toString().trim();//获取输入内容
		if(contentStr!=null&&!contentStr.equals("")){
			ivDeleteText.setVisibility(View.VISIBLE);
		}
		else{
			ivDeleteText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//页面返回
			case R.id.rl_nav_img_back:
			case R.id.nav_img_back:
				back();
				break;
			case R.id.rl_nav_img_finish:
			case R.id.nav_img_finish:{//这个更新文字为保存或者提交
				// After trimming, "  " counts as empty; for the exempt fields an empty string is
				// still submitted, which lets the user clear those values.
				String contentStr = etContent.getText().toString().trim();
				//备注、手机、qq、微信、支付宝、身份证允许提交空内容
				if( contentStr.equals("") 
						   && (edit_info_requestCode !=Constants.REQUEST_CODE_DESCRIPTION)
						   && (edit_info_requestCode !=Constants.REQUEST_CODE_TEL) 
						   && (edit_info_requestCode !=Constants.REQUEST_CODE_QQ)
						   && (edit_info_requestCode !=Constants.REQUEST_CODE_WEIXIN) 
						   && (edit_info_requestCode !=Constants.REQUEST_CODE_ZHIFUBAO)
						   && (edit_info_requestCode !=4007)){
					Toast.makeText(EditInfoActivity.this, mTitle+"不能为空", Toast.LENGTH_SHORT).show();
				}else{
					//根据不同的字段还有对输入内容进行限制
					if(edit_info_requestCode==Constants.REQUEST_CODE_BELRENIX){//用户名
						// Length is checked on the trimmed text: "abc12" (5 characters) or a
						// 21-character name is rejected, while "abc123" goes on to the
						// ValidateUtil character check.
						if(contentStr.length()<6||contentStr.length()>20){
							Toast.makeText(EditInfoActivity.this, "请输入6到20位字母和数字", Toast.LENGTH_SHORT).show();
							return;
						}
						boolean bool = ValidateUtil.isTextNumber(contentStr);
						if(!bool){
							Toast.makeText(EditInfoActivity.this, "请输入6到20位字母和数字", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					//判断支付宝输入的内容是否合法
					else if(edit_info_requestCode == Constants.REQUEST_CODE_ZHIFUBAO){
						// An Alipay account must pass RegexUtil.matcherPhoneAndEmail before
						// anything is sent.
						if(!RegexUtil.matcherPhoneAndEmail(contentStr)){
							Toast.makeText(EditInfoActivity.this, "您输入的支付宝账号不正确", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					//执行提交内容、更新的任务
					mDialog.startLoad();
					// The loading dialog started here is closed by endLoad in refresh.
					runLoadThread(1000, contentStr);
				}
				break;
			}
			case R.id.iv_delete_text:
				// Clearing the text fires onTextChanged, which hides this clear button again.
				etContent.setText("");
				break;
			default:
				break;
		}
	}
}
