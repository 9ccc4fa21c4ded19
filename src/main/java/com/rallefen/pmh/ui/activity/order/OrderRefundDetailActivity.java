/*
 * Shows the refund progress for one coupon: the amount, the refund account and the apply, audit
 * and refund dates, with the second and third steps recolored according to status. The coupon id
 * comes from the intent. onResume starts a load while no detail has been loaded and the network is
 * available, and onRetry loads under the network check alone. loadDetail runs
 * PayService.getRefundDetail through an AsyncTaskRunner, guarded by the loading flag; its
 * callbacks either fill the views through showDetail or show the disabled view. The scroll content
 * is hidden in bindViews and revealed only once a non-null detail arrives.
 */
package com.rallefen.pmh.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rallefen.pmh.R;
import com.rallefen.pmh.model.viewmodel.OrderRefundDetailModel;
import com.rallefen.pmh.ui.activity.ActivityNetBase;

import unnamed.ApiResponse;
import unnamed.AsyncTaskRunner;
import unnamed.ItemData;
import unnamed.LoadingDialog;
import unnamed.NetworkUtil;
import unnamed.PayService;
import unnamed.PushResultListener;
import unnamed.StringUtils;

/**
 * @brief 退款详情界面
 */
public class OrderRefundDetailActivity extends ActivityNetBase{
	/**
	 * 退款详情
	 */
	private OrderRefundDetailModel detailModel;
	
	/**
	 * 优惠券ID
	 */
	private String couponId;
	
	/**
	 * Set while a request is in flight, so repeated resumes or retries do not start overlapping
	 * requests; both callbacks clear it.
	 */
	private boolean loading;
	private LoadingDialog loadingDialog;
	
	//UI Define
	private TextView priceText;
	private TextView cardNoText;
	private TextView applyDateText;
	private TextView auditDateText;
	private TextView refundDateText;
	private View scrollContentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResId(R.string.draw_back_detail);
		showContentView();
		//Get data from intent
		Intent intent = getIntent();
		if(intent != null){
			// Read under the key "conuponID" as spelled; a missing extra leaves couponId null, and
			// that null is still passed to the request.
			couponId = intent.getStringExtra("conuponID");
			bindViews();
		} else {
			finish();
		}
		
		bindViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A failed load leaves detailModel null, so each resume retries; after a success,
		// returning to the screen shows the already filled views without refetching.
		if(detailModel == null){
			loadIfNetworkAvailable();
		}
	}
	
	@Override
	protected void createContentView() {
		contentView = LayoutInflater.from(this).inflate(R.layout.order_drawback_detail, null);
	}
	
	@Override
	protected void onRetry() {
		loadIfNetworkAvailable();
	}
	
	private void bindViews(){
		priceText = (TextView)contentView.findViewById(R.id.tv_back_price);
		cardNoText = (TextView)contentView.findViewById(R.id.tv_back_card_no);
		applyDateText = (TextView)contentView.findViewById(R.id.tv_process_1_date);
		auditDateText = (TextView)contentView.findViewById(R.id.tv_process_2_date);
		refundDateText = (TextView)contentView.findViewById(R.id.tv_process_3_date);
		scrollContentView = contentView.findViewById(R.id.sl_content);
		// Hidden until showDetail has a non-null model, so a pending or failed load never shows
		// empty fields.
		scrollContentView.setVisibility(View.GONE);
	}
	
	protected void loadDetail(){
		if (!loading) {
            loading = true;
            // Created once and reused for later reloads.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this, true);
            }
            startCallback(loadingDialog);

            AsyncTaskRunner runner = new AsyncTaskRunner();
            PushResultListener listener = new PushResultListener() {

                @Override
                public ItemData onAsyncRun() {
                    return requestDetail();
                }

                @Override
                public void onError(ItemData data) {
                    onDetailFailed((ApiResponse)data);
                }

                @Override
                public void onSuccess(ItemData data) {
                    onDetailLoaded((ApiResponse)data);
                }

                public ApiResponse requestDetail(){
                	return PayService.getInstance().getRefundDetail(couponId);
                }
                
                public void onDetailLoaded(ApiResponse response) {
                    loading = false;
                    
                    showDetail(response);
                    stopCallback(loadingDialog);
                }

                public void onDetailFailed(ApiResponse response) {
                    loading = false;
                    showDisabledView();
                    stopCallback(loadingDialog);
                }
            };

            runner.execute(this, true, true, listener);
        }	
	}
	
	private void showDetail(ApiResponse response){
		// A null model shows the disabled view instead of the content.
		detailModel = (OrderRefundDetailModel)response.data;
		if(detailModel == null){
			showDisabledView();
			return;
		}
		
		showContentView();
		scrollContentView.setVisibility(View.VISIBLE);
		//显示数据
		priceText.setText("¥" +detailModel.getTotalMoney());
		cardNoText.setText(detailModel.getReturnAccount());
		applyDateText.setText(detailModel.getApplyTime());
		// Empty or missing audit and refund times display as blank.
		auditDateText.setText(StringUtils.isEmpty(detailModel.getAuditTime())? "" :detailModel.getAuditTime());
		refundDateText.setText(StringUtils.isEmpty(detailModel.getRefundTime())? "" : detailModel.getRefundTime());
		//显示状态
		int status = detailModel.getStatus();
		// Status 1 recolors steps two and three, status 2 recolors only step three, and any other
		// value keeps the layout's default styling; both markers also recolor the line between
		// steps two and three.
		if(status == 1) {
			markStepTwo();
			markStepThree();
		} else if(status == 2){
			markStepThree();
		} 
	}
	
	/**
	 * 标记第二步颜色变化
	 */
	private void markStepTwo(){
		// Swaps the step marker drawable and paints both connecting lines and this step's title
		// and info text in the hint color.
		contentView.findViewById(R.id.tv_process_2).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.youhuiquan_tuikuan_liucheng_up));
		contentView.findViewById(R.id.v_process_2_line)
		.setBackgroundColor(getResources().getColor(R.color.text_color_hint));
		contentView.findViewById(R.id.v_process_1_line)
		.setBackgroundColor(getResources().getColor(R.color.text_color_hint));
		((TextView)contentView.findViewById(R.id.tv_process_2_date_title))
		  .setTextColor(getResources().getColor(R.color.text_color_hint));
		((TextView)contentView.findViewById(R.id.tv_process_2_info))
		  .setTextColor(getResources().getColor(R.color.text_color_hint));
	}
	
	/**
	 * 标记第三步颜色变化
	 */
	private void markStepThree() {
		contentView.findViewById(R.id.tv_process_3).setBackgroundDrawable(
				getResources().getDrawable(R.drawable.youhuiquan_tuikuan_liucheng_up));
		((TextView)contentView.findViewById(R.id.tv_process_3_date_title))
		  .setTextColor(getResources().getColor(R.color.text_color_hint));
		((TextView)contentView.findViewById(R.id.tv_process_3_info))
		  .setTextColor(getResources().getColor(R.color.text_color_hint));
		contentView.findViewById(R.id.v_process_2_line)
		.setBackgroundColor(getResources().getColor(R.color.text_color_hint));
	}
	
	/**
	 * With no network nothing happens: no dialog and no disabled view, and loading stays false, so
	 * the next resume or retry tries again.
	 */
	private void loadIfNetworkAvailable() {
		if (NetworkUtil.isNetworkAvailable()) {
			loadDetail();
		}
	}
}
