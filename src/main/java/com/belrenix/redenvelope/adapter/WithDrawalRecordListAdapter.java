/*
 * Lists balance records. Position 0 is always a single cached header that shows the total balance,
 * the withdrawal-channel entries and a recharge button. Later positions show name and price rows.
 * setDataList supplies the records together with three rate lists and a union-pay flag. The header
 * shows a channel only when that channel's rate list is non-empty, and the bank card entry also
 * depends on the logged-in user. Header clicks open the matching activity and pass it that
 * channel's rate list or the flag.
 */
package com.belrenix.redenvelope.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrenix.redenvelope.R;
import com.belrenix.redenvelope.activity.usercenter.MobileRechargeActivity;
import com.belrenix.redenvelope.activity.usercenter.RechargeActivity;
import com.belrenix.redenvelope.activity.usercenter.WithdrawalActivity;
import com.belrenix.redenvelope.app.MainApplication;
import com.belrenix.redenvelope.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录列表的Adapter
 * 
 */
public class WithDrawalRecordListAdapter extends BaseAdapter {
	/**
	 * A single header view is inflated once and returned for every position-0 call, so the header
	 * never goes through convertView recycling.
	 */
	private View mViewTopDetail = null;
	private Context context;
	private List<BaseEntity> list;
	
	/**
	 * false until setDataList is called; it is passed to the recharge screen.
	 */
	private boolean mEnable_unionpay ; //是否启用银联支付
	
	public WithDrawalRecordListAdapter(Context context, List<BaseEntity> list) {
		this.list = list;
		this.context = context;
	}
	
	/**
	 * These stay null until setDataList; while a list is null or empty its channel entry is hidden
	 * in the header.
	 */
	List<BaseEntity> rateBankList = null;
	List<BaseEntity> rateZhifubaoList = null;
	List<BaseEntity> rateRechargeList = null;
	
	public void setDataList(List<BaseEntity> list, List<BaseEntity> rateBankList, List<BaseEntity> rateZhifubaoList, List<BaseEntity> rateRechargeList,boolean enable_unionpay){
		this.list = list;
		this.rateBankList = rateBankList;
		this.rateZhifubaoList = rateZhifubaoList;
		this.rateRechargeList = rateRechargeList;
		this.mEnable_unionpay = enable_unionpay;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseEntity record = list.get(position);
		View v = null;
		// The record at position 0 feeds only the header, whose total balance is that record's
		// price.
		if(position == 0 ){
			v= getViewTopDetail(record);
		}else{
			Holder holder;
			
			// No extra view type is declared, so the ListView may hand back the header view as
			// convertView; the instanceof check makes a new row instead of casting the header's
			// HolderTop tag.
			if(convertView != null && (convertView.getTag() instanceof Holder)){
				holder = (Holder)convertView.getTag();
			}else{
				
				 convertView = LayoutInflater.from(this.context).inflate(R.layout.adapter_withdrawal_record_item_view, null);
				holder = new Holder();
				holder.tvTypeName = (TextView) convertView.findViewById(R.id.custom_more_item_title) ;
				holder.tvPrice = (TextView) convertView.findViewById(R.id.custom_more_item_right_img) ;
				convertView.setTag(holder);
			}			
			holder.tvTypeName.setText(record.getName());
			// For example, price 12.5 shows as "￥ 12.5".
			holder.tvPrice.setText("￥ " +record.getPrice());			
			v = convertView;
		}
		
		return v;
	}

	/**
	 * Routes header clicks by view id to the bank card, Alipay or phone-credit withdrawal screens
	 * and the recharge screen. The cast to ArrayList means the rate lists given to setDataList
	 * must be ArrayList instances at runtime.
	 */
	private View.OnClickListener mWithdrawalOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ital_withdrawal_bankcard:
				Intent intentBankcard = new Intent(context, WithdrawalActivity.class);
				intentBankcard.putExtra("balance_withdrawal_type", "withdrawal_type_bankcard");
				intentBankcard.putExtra("rate_list_info", (ArrayList<BaseEntity>) rateBankList);
				context.startActivity(intentBankcard);

				break;
			case R.id.ital_withdrawal_zhifubao:
				Intent intentZhifubao = new Intent(context, WithdrawalActivity.class);
				intentZhifubao.putExtra("balance_withdrawal_type", "withdrawal_type_zhifubao");
				intentZhifubao.putExtra("rate_list_info", (ArrayList<BaseEntity>) rateZhifubaoList);
				context.startActivity(intentZhifubao);
				break;
			case R.id.ital_withdrawal_huafei:
				Intent intentMobileRecharge = new Intent(context, MobileRechargeActivity.class);					
				intentMobileRecharge.putExtra("rate_list_info", (ArrayList<BaseEntity>) rateRechargeList);
				context.startActivity(intentMobileRecharge);
				break;
			case R.id.tv_recharge:
				Intent intentRecharge = new Intent(context, RechargeActivity.class);
				// The recharge screen receives the union-pay flag under the "message_extra" key.
				intentRecharge.putExtra("message_extra", mEnable_unionpay);
				context.startActivity(intentRecharge);
				break;
			default:
				break;
			}
			
		}
	};
	
/**
 *  获取列表顶部的View
 */
private View getViewTopDetail(BaseEntity record) {
	HolderTop holderTop;
	// The header and its holder are built on the first call and then reused through the view's
	// tag.
	if (mViewTopDetail == null){
		holderTop = new HolderTop();
		mViewTopDetail = LayoutInflater.from(this.context).inflate(R.layout.adapter_withdrawal_record_top_item_view,null);
		holderTop.tvTotalBalance = (TextView)mViewTopDetail.findViewById(R.id.tv_total_balance);
		holderTop.italWithdrawalZhifubao = (RelativeLayout)mViewTopDetail.findViewById(R.id.ital_withdrawal_zhifubao);
		holderTop.italWithdrawalBankcard = (RelativeLayout)mViewTopDetail.findViewById(R.id.ital_withdrawal_bankcard);
		holderTop.italWithdrawalHuafei = (RelativeLayout)mViewTopDetail.findViewById(R.id.ital_withdrawal_huafei);
		holderTop.tv_dead_balance=(TextView)mViewTopDetail.findViewById(R.id.tv_dead_balance);
		holderTop.tvReCharge = (TextView)mViewTopDetail.findViewById(R.id.tv_recharge);
		mViewTopDetail.setTag(holderTop);
	} else {
		holderTop = (HolderTop) mViewTopDetail.getTag();
	}

		// 是否显示 银行卡，支付宝或话费
			
	if(this.rateBankList == null || rateBankList.size() == 0 || MainApplication.instance.mUserInfo == null || MainApplication.instance.mUserInfo.getIs_proxy().equalsIgnoreCase("False") ){
		holderTop.italWithdrawalBankcard.setVisibility(View.GONE);
	}else{
		holderTop.italWithdrawalBankcard.setVisibility(View.VISIBLE);
	}
	if(this.rateZhifubaoList == null || rateZhifubaoList.size() == 0){
		holderTop.italWithdrawalZhifubao.setVisibility(View.GONE);
	}else{
		holderTop.italWithdrawalZhifubao.setVisibility(View.VISIBLE);
	}
	if(this.rateRechargeList == null || rateRechargeList.size() == 0){
		holderTop.italWithdrawalHuafei.setVisibility(View.GONE);
	}else{
		holderTop.italWithdrawalHuafei.setVisibility(View.VISIBLE);
	}
	
	// For example, price 30 shows as "￥30元".
	holderTop.tvTotalBalance.setText("￥" + 	record.getPrice()+"元");
	//事件设定
	holderTop.italWithdrawalZhifubao.setOnClickListener(mWithdrawalOnClickListener);
	holderTop.italWithdrawalBankcard.setOnClickListener(mWithdrawalOnClickListener);
	holderTop.italWithdrawalHuafei.setOnClickListener(mWithdrawalOnClickListener);
	holderTop.tvReCharge.setOnClickListener(mWithdrawalOnClickListener);
	return mViewTopDetail;
}
	/**
	 * Views of the single header, cached as the header view's tag.
	 */
	class HolderTop {		
		private TextView tvTotalBalance; // 余额
		private TextView tv_dead_balance; // 冻结余额
		private RelativeLayout italWithdrawalZhifubao;
		private RelativeLayout italWithdrawalBankcard;
		private RelativeLayout italWithdrawalHuafei;
		private TextView tvReCharge;
	}
	/**
	 * Views of an ordinary record row, cached as that row's tag.
	 */
	class Holder {
		private TextView tvTypeName; //  资金类型（账户余额）
		private TextView tvPrice; // 资金
	}

}
