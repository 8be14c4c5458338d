/*
 * Shows the full details of one quote, whose id and list position arrive in the launching Intent.
 * onCreate reads them along with the inherited serverKey, then getData fetches the details once.
 * It fills the text fields and adds one inflated row per loading point. Both back paths return
 * result "back", which IndexActivity does not act on. sendData claims the quote and, when "d" is
 * "Y", returns "ok" with the position so the list can mark that row taken.
 */
package com.jy.wuliuc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jy.wuliuc.common.BaseConst;
import com.jy.wuliuc.common.MyApplication;
import com.jy.wuliuc.common.MySharePreferences;
import com.jy.wuliuc.util.CommonUtil;
import com.jy.wuliuc.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class IndexDetailsActivity extends UcenterActivity {
	/**
	 * Quote id taken from the Intent; it is sent with both requests.
	 */
	private String id ="";
	/**
	 * Index of the row in IndexActivity's list, sent back so that screen can update the row.
	 */
	private int position = 0;
	/**
	 * Copied once in onCreate from the inherited serverKey.
	 */
	private String serverKey="";
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns result "back" instead of simply finishing, the same as the on-screen
			// back button.
			Intent intent = new Intent();
			intent.putExtra("result", "back");
    		// The request code constant is used as the result code; IndexActivity checks only the
    		// request code and the "result" extra.
    		setResult(BaseConst.REQUESTCODE, intent);
    		finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_index_details);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		// Falls back to 0 when the extra is missing.
		position = intent.getIntExtra("position", 0);
		serverKey = super.serverKey;
		ImageButton back = (ImageButton)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("result", "back");
	    		setResult(BaseConst.REQUESTCODE, intent);
	    		finish();
			}
		});
		getData();
	}
	
	/**
	 * Loads the details for id. On a 200 reply every field is read from the "data" object in
	 * order. A missing key or a wrong type throws partway through, which leaves the earlier views
	 * filled and the later ones empty, and shows the exception message.
	 */
	private void getData(){
    	progressDialog.show();
    	RequestParams params = new RequestParams();
        params.put("id", id);     
        params.put("serverKey", serverKey);
      	HttpUtil.get("getLogisticquoteDetailJson.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					JSONObject arg3) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(arg0, arg1, arg2, arg3);
			}
			@SuppressWarnings({ "unused", "deprecation" })
			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				progressDialog.hide();
				if(arg0==200){
					try {
						JSONObject json = (JSONObject) arg2.get("data");
						JSONArray jsonArray = (JSONArray) json.get("downplaces");//卸点
						StringBuilder downplace_sb=new StringBuilder();
						// Example: unloading points {place A, addr X} and {place B, addr Y} give
						// "1、(A)X", then a newline, then "2、(B)Y". The newline goes only between
						// entries.
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jj = (JSONObject) jsonArray.get(i);
							if(i>0)downplace_sb.append("\n");
							downplace_sb.append((i+1)+"、("+jj.getString("place")+")"+jj.getString("addr"));
						}
						TextView destination = (TextView)IndexDetailsActivity.this.findViewById(R.id.destination);//卸点
						destination.setText(downplace_sb.toString());
						downplace_sb.delete(0, downplace_sb.length());
						TextView goodsdatestr = (TextView)IndexDetailsActivity.this.findViewById(R.id.goodsdatestr);//到货要求
						goodsdatestr.setText("要求到货时间："+ json.getString("goodsdatestr"));
						TextView zhxrequest = (TextView)IndexDetailsActivity.this.findViewById(R.id.zhxrequest);//装卸要求
						zhxrequest.setText("装卸要求："+json.getString("zhxrequest"));
						TextView remark = (TextView)IndexDetailsActivity.this.findViewById(R.id.remark);//备注
						remark.setText(json.getString("remark"));
						TextView isDeliverFee = (TextView)IndexDetailsActivity.this.findViewById(R.id.isDeliverFee);//是否货到付款
						// These integer flags map 0 to the first label and any other value to the
						// second; istax and isInsurance below follow the same pattern.
						isDeliverFee.setText(json.getInt("isDeliverFee")==0?"否":"是");
						TextView isOneInvoice = (TextView)IndexDetailsActivity.this.findViewById(R.id.isOneInvoice);//是否一单一票
						isOneInvoice.setText(json.getInt("isOneInvoice")==0?"否":"是");
						TextView unittrueFee = (TextView)IndexDetailsActivity.this.findViewById(R.id.unittrueFee);//单价
						unittrueFee.setText(json.getString("unittrueFee")+"元/"+ json.getString("unit"));
						TextView trueFee = (TextView)IndexDetailsActivity.this.findViewById(R.id.trueFee);//运费
						trueFee.setText(json.getString("trueFee") + "元");						
						TextView istax = (TextView)IndexDetailsActivity.this.findViewById(R.id.tv_istax);//是否含税
						istax.setText(json.getInt("istax")==0?"含税":"不含税");
						TextView isInsurance = (TextView)IndexDetailsActivity.this.findViewById(R.id.tv_isInsurance);//是否保险
						isInsurance.setText(json.getInt("isInsurance")==0?"否":"是");
						LinearLayout originll = (LinearLayout)IndexDetailsActivity.this.findViewById(R.id.originll);						
						JSONArray onplaces = (JSONArray) json.get("onplaces");
						// One inflated row per loading point is appended to originll and never
						// cleared. That is safe because getData runs only once, from onCreate.
						for(int i=0;i<onplaces.length();i++){
							JSONObject obplaces = (JSONObject) onplaces.get(i);
							// Inflated with the application context and no parent; addView later
							// gives the row the LinearLayout's default layout params.
							View v = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.origin_listview, null);
							TextView origintxt = (TextView)v.findViewById(R.id.origintxt);
							origintxt.setText("装点：("+obplaces.getString("place") + ")" + obplaces.getString("addr"));
							StringBuffer sb = new StringBuffer();
							JSONArray loadDetails = obplaces.getJSONArray("loadDetails");
							// Each load detail becomes "proName   proSpec   quantityunit", for
							// example "Steel   10mm   5t", with a newline only between items.
							for(int j=0;j < loadDetails.length();j++){
								JSONObject ldob = (JSONObject) loadDetails.get(j);
								sb.append(ldob.getString("proName")+"   ");
								sb.append(ldob.getString("proSpec")+"   ");
								sb.append(ldob.getString("quantity") + ldob.getString("unit"));
								if(j<loadDetails.length()-1)sb.append("\n");
							}
							TextView origininfo = (TextView)v.findViewById(R.id.origininfo);
							origininfo.setText(sb.toString());
							LinearLayout ll_contactInfo = (LinearLayout)v.findViewById(R.id.div_contactInfo);//去掉该栏位显示
							// Hides the contact section of each loading-point row.
							ll_contactInfo.setVisibility(View.GONE);
							originll.addView(v);
						}	
					} catch (Exception e) {
						CommonUtil.alter(e.getMessage());
					}
				}
				super.onSuccess(arg0, arg1, arg2);
			}
		});
    }
	
	/**
	 * Claims this quote. On a 200 reply it first stores the returned serverKey. If "d" is "Y" it
	 * finishes with result "ok" and the position, which IndexActivity.onActivityResult uses to set
	 * that row's status to 3; otherwise it shows the server's msg.
	 */
	@SuppressWarnings("unused")
	private void sendData(){
    	progressDialog.show();
    	RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("serverKey", serverKey);
      	HttpUtil.get("logisticquoteAppQD.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					JSONObject arg3) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(arg0, arg1, arg2, arg3);
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				progressDialog.hide();
				if(arg0==200){
					try {						
						MySharePreferences msp = new MySharePreferences();
						msp.putString("serverKey", arg2.getString("serverKey"));
						msp.commit();
						if(arg2.getString("d").equals("Y")){
							Intent intent = new Intent();
							intent.putExtra("result", "ok");
							intent.putExtra("position", position);
				    		setResult(BaseConst.REQUESTCODE, intent);
				    		finish();
						}else{
							CommonUtil.alter(arg2.getString("msg"));
						}
					} catch (Exception e) {
						CommonUtil.alter(e.getMessage());
					}
				}
			}
		});
    }
	
}
