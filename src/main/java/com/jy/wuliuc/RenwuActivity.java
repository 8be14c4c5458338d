/*
 * Lists a logistics company's orders under five status tabs, each tab loading pages from
 * selectLogisticquoteJsonNL.json filtered by a statustrack/statusconfirm pair, while getCountData
 * writes each tab's total into its button label. onCreate wires the tabs and footer menu, builds
 * two adapters over the shared lists dataMaps and drivers, and starts loading the chosen tab and
 * the vehicle list. RenwuSimpleAdapter gives each order row an action that fits its status:
 * choosing vehicles in a dialog backed by drivers, confirming pickup, confirming delivery, or
 * opening fee screens whose results return through onActivityResult. After a successful status
 * change the affected counts are reloaded and the activity switches to the tab the order moved to.
 * Pull-to-refresh and load-more reuse getData together with the shared page counter start.
 */
package com.jy.wuliuc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jy.wuliuc.common.BaseConst;
import com.jy.wuliuc.common.MyApplication;
import com.jy.wuliuc.common.MySharePreferences;
import com.jy.wuliuc.util.CommonUtil;
import com.jy.wuliuc.util.DateStyle;
import com.jy.wuliuc.util.DateUtil;
import com.jy.wuliuc.util.FormatUtil;
import com.jy.wuliuc.util.HttpUtil;
import com.jy.wuliuc.view.XListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenwuActivity extends UcenterActivity implements XListView.IXListViewListener {

	/**
	 * Created at the end of onCreate and used only by onRefresh and onLoadMore to delay their
	 * reloads by two seconds.
	 */
	private Handler mHandler;
	/**
	 * Page number sent as "page". It is reset to 1 on a tab change, a refresh or a status update,
	 * and incremented by load-more.
	 */
	private int start = 1;
	/**
	 * Tab buttons for tabs 1 to 5. parentControl tags each with its tab number, and getCountData
	 * replaces each label with a title plus a count.
	 */
	private Button btn1, btn2, btn3, btn4, btn5;
	/**
	 * Indicator images paired with btn1..btn5. getData shows the one for the chosen tab after
	 * gone() hides them all.
	 */
	private ImageView iv1, iv2, iv3, iv4, iv5;
	/**
	 * Made visible only when the first page of a tab comes back empty, and hidden again at the
	 * start of every getData call.
	 */
	private TextView listtv;//提示没数据

	/**
	 * One map per order, copied field by field from the JSON reply. The place and driver entries
	 * keep the raw JSONArray values, which getView casts back.
	 */
	public List<Map<String, Object>> dataMaps = new ArrayList<Map<String, Object>>();// 报价货源列表数据
	/**
	 * Main list adapter over dataMaps. Its getView does most of the row layout before
	 * SimpleAdapter binds "trueFee".
	 */
	private SimpleAdapter sap;

	//车辆列表数据
	public List<Map<String, Object>> drivers = new ArrayList<Map<String, Object>>();// 车辆列表
	/**
	 * Used only as the list inside the vehicle-choice dialog. Its rows carry an "isSelected" flag
	 * of "0" or "1".
	 */
	private SimpleAdapter sapd;//车辆列表

	/**
	 * Selected tab, 1 to 5, first read from the "falgtap" extra (default 1). getData ignores any
	 * reply whose tab no longer equals this value.
	 */
	private int currentTab = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_renwu);
		currentTab = getIntent().getIntExtra("falgtap", 1);
		textViewTitle = (TextView) findViewById(R.id.top_title);
		textViewTitle.setText("订单跟踪");
		parentControl();
		// Five count requests run independently, and each callback writes only its own tab's
		// label, so they may finish in any order.
		getCountData(1);
		getCountData(2);
		getCountData(3);
		getCountData(4);
		getCountData(5);

		listtv = (TextView) findViewById(R.id.listtv);
		listViewAll = (XListView) findViewById(R.id.xListView);
		// Both adapters must exist before getData() and getDrivers() run, because their callbacks
		// call notifyDataSetChanged() on sap and sapd.
		sapd = new DriverSimpleAdapter(
				this,
				drivers,
				R.layout.drivers_listview,
				new String[] { "vehicleNum", "pName", "pTel" },
				new int[] { R.id.busno, R.id.realname, R.id.mobile });
		sap = new RenwuSimpleAdapter(
				this,
				dataMaps,
				R.layout.renwu_listview,
				new String[] { "trueFee" },
				new int[] { R.id.trueFee });
		// The main list starts on the order adapter. sapd is never set on it and is only shown
		// through the vehicle-choice dialog.
		listViewAll.setAdapter(sap);
		listViewAll.setXListViewListener(this);
		// First page of the chosen tab, with the progress dialog shown and any rows cleared.
		getData(true, true, currentTab);
		getDrivers();
		mHandler = new Handler();

	}

	/**
	 * 获取车辆信息
	 */
	private void getDrivers(){
		// The vehicle list is fetched once per onCreate and appended to drivers without clearing
		// it. Every entry starts unselected.
		RequestParams params = new RequestParams();
		params.put("serverKey", serverKey);
		HttpUtil.get("selectLogisticVehicleJson.json", params, new JsonHttpResponseHandler() {

			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if (statusCode == 200) {
						// Only a "d" value of "Y" counts as success. Any other value leaves
						// drivers unchanged and the adapter is not notified.
						if (response.get("d").equals("Y")) {
							JSONArray ja = response.getJSONArray("data");
							// If an entry lacks one of the four keys, the JSONException ends the
							// loop silently, keeping the entries added before it without notifying
							// the adapter.
							for(int i=0;i<ja.length();i++) {
								Map<String, Object> temp = new HashMap<String, Object>();
								temp.put("id", ja.getJSONObject(i).get("id"));
								temp.put("vehicleNum", ja.getJSONObject(i).get("vehicleNum"));
								temp.put("pName", ja.getJSONObject(i).get("pName"));
								temp.put("pTel", ja.getJSONObject(i).get("pTel"));
								temp.put("isSelected", "0");
								drivers.add(temp);
							}
							sapd.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
				}
			}
		});
	}

	/**
	 * 报价货源
	 */
	private void getData(final boolean isShow, final boolean clearExisting,
			final int tap) {
		// This first switch only restyles the tabs: gone() resets all five, then the chosen button
		// gets the highlight text color and its indicator is shown. A tap outside 1 to 5 leaves
		// every tab unhighlighted.
		switch (tap) {// 背景
		case 1:
			gone();
			btn1.setTextColor(0xff00a99d);
			iv1.setVisibility(View.VISIBLE);
			break;
		case 2:
			gone();
			btn2.setTextColor(0xff00a99d);
			iv2.setVisibility(View.VISIBLE);
			break;
		case 3:
			gone();
			btn3.setTextColor(0xff00a99d);
			iv3.setVisibility(View.VISIBLE);
			break;
		case 4:
			gone();
			btn4.setTextColor(0xff00a99d);
			iv4.setVisibility(View.VISIBLE);
			break;
		case 5:
			gone();
			btn5.setTextColor(0xff00a99d);
			iv5.setVisibility(View.VISIBLE);
			break;

		}
		listtv.setVisibility(View.GONE);
		// Load-more stays off until a reply proves a full page exists, so a short page ends paging
		// for this tab.
		listViewAll.setPullLoadEnable(false);
		if (isShow)
			progressDialog.show();
		try {
			RequestParams params = new RequestParams();
			params.put("page", start);
			params.put("qdCompanyId", userInfoJ.get("companyId"));
			// Filters by tab as (statustrack, statusconfirm): tab 1 sends neither and lists all
			// orders, tab 2 sends (0,0), tab 3 (0,1), tab 4 (1,1) and tab 5 (2,1). getCountData
			// uses the same pairs, and getView's status branches match them.
			switch (tap) {// 背景
			case 1:
				break;
			case 2:
				params.put("statustrack", 0);
				params.put("statusconfirm", 0);
				break;
			case 3:
				params.put("statustrack", 0);
				params.put("statusconfirm", 1);
				break;
			case 4:
				params.put("statustrack", 1);
				params.put("statusconfirm", 1);
				break;
			case 5:
				params.put("statustrack", 2);
				params.put("statusconfirm", 1);
				break;
			default:
				break;
			}


			HttpUtil.get("selectLogisticquoteJsonNL.json", params,
					new JsonHttpResponseHandler() {

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							CommonUtil.alter("服务器响应异常！");
							if (isShow)
								progressDialog.hide();
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						// A body that is not JSON, such as an error page, arrives here.
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// Passes a null JSON body so the alert and dialog handling above also
							// run for non-JSON failures.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							if (isShow)
								progressDialog.hide();
							// A reply for a tab that is no longer chosen is dropped.
							if (statusCode == 200 && tap == currentTab) {
								// clearExisting is false only for load-more, so a later page
								// appends after the rows already shown. Rows are cleared only
								// here, once a 200 reply for the current tab has arrived.
								if (clearExisting) {
									dataMaps.clear();
								}
								try {
									if (response.get("d").equals("Y")) {
										JSONArray ja = response
												.getJSONArray("data");
										// The empty-list hint appears only for page 1. An empty
										// later page just leaves load-more disabled.
										if (ja.length() == 0 && start == 1) {
											listtv.setVisibility(View.VISIBLE);
										} else {
											// For example, if BaseConst.logisticquoteSize were 10,
											// exactly ten rows would enable load-more, and nine
											// would mark the last page.
											if (ja.length() == BaseConst.logisticquoteSize) {// 满一页时允许加载更多
												listViewAll
														.setPullLoadEnable(true);
											}
										}
										for (int i = 0; i < ja.length(); i++) {
											Map<String, Object> temp = new HashMap<String, Object>();
											temp.put("origin", ja
													.getJSONObject(i).get(
															"origin"));
											temp.put("destination", ja
													.getJSONObject(i).get(
															"destination"));
											temp.put("crtcomp", ja
													.getJSONObject(i).get(
															"crtcomp"));
											// The goods label joins goods and quantity with three
											// spaces, for example "steel   30".
											temp.put(
													"goods",
													ja.getJSONObject(i).get(
															"goods")
															+ "   "
															+ ja.getJSONObject(i).get("quantity"));
											temp.put("isTimeOut", ja
													.getJSONObject(i).get(
															"isTimeOut"));
											temp.put("id", ja.getJSONObject(i)
													.get("id"));
											temp.put("status",ja.getJSONObject(i).get("status"));
											temp.put("statusconfirm",ja.getJSONObject(i).get("statusconfirm"));
											temp.put("statustrack",ja.getJSONObject(i).get("statustrack"));
											temp.put("onplaces",ja.getJSONObject(i).get("onplaces"));
											temp.put("downplaces",ja.getJSONObject(i).get("downplaces"));
											// Builds the fee label, for example unittrueFee 120
											// and unit "吨" give "120元/吨". A missing key throws
											// JSONException, so the rest of the page is not added.
											temp.put("trueFee",ja.getJSONObject(i).get("unittrueFee") + "元/" + ja.getJSONObject(i).get("unit"));
											temp.put("goodsdatestr",ja.getJSONObject(i).get("goodsdatestr"));
											temp.put("drivers",ja.getJSONObject(i).get("drivers"));
											temp.put("downplaces",ja.getJSONObject(i).get("downplaces"));
											temp.put("onplaces",ja.getJSONObject(i).get("onplaces"));
											//电话
											temp.put("hotline", FormatUtil.toString(ja.getJSONObject(i).get("hotline")));
											temp.put("logisticno",ja.getJSONObject(i).get("logisticno"));
											temp.put("isTruePick",ja.getJSONObject(i).get("isTruePick"));
											temp.put("isLiftFee",ja.getJSONObject(i).get("isLiftFee"));
											dataMaps.add(temp);
										}
									}
								} catch (JSONException e) {
									// Any JSONException stops the loop here. Rows added before it
									// stay in the list, and the adapter is still notified below.
									CommonUtil.alter("服务器响应异常！");
								}
								sap.notifyDataSetChanged();
							}
							super.onSuccess(statusCode, headers, response);
						}
					});
		} catch (Exception e) {
			if (isShow)
				progressDialog.hide();
			CommonUtil.alter(e.getMessage());
		}

	}

	/**
	 * Sets up the tabs and the shared footer menu. The footer listeners are inherited fields, and
	 * the task item is drawn in its active icon and color because this screen is that item.
	 */
	private void parentControl() {
		btn1 = (Button) findViewById(R.id.btn1);
		// The tag holds the tab number that LinearBtnTouch reads back through FormatUtil.toInt.
		btn1.setTag(1);
		btn2 = (Button) findViewById(R.id.btn2);
		btn2.setTag(2);
		btn3 = (Button) findViewById(R.id.btn3);
		btn3.setTag(3);
		btn4 = (Button) findViewById(R.id.btn4);
		btn4.setTag(4);
		btn5 = (Button) findViewById(R.id.btn5);
		btn5.setTag(5);
		iv1 = (ImageView) findViewById(R.id.iv1);
		iv2 = (ImageView) findViewById(R.id.iv2);
		iv3 = (ImageView) findViewById(R.id.iv3);
		iv4 = (ImageView) findViewById(R.id.iv4);
		iv5 = (ImageView) findViewById(R.id.iv5);

		btn1.setOnTouchListener(new LinearBtnTouch());
		btn2.setOnTouchListener(new LinearBtnTouch());
		btn3.setOnTouchListener(new LinearBtnTouch());
		btn4.setOnTouchListener(new LinearBtnTouch());
		btn5.setOnTouchListener(new LinearBtnTouch());

		linearLayoutHome = (LinearLayout) findViewById(R.id.menu_home);
		linearLayoutHome.setOnTouchListener(linearLayoutHomet);
		linearLayoutRenwu = (LinearLayout) findViewById(R.id.menu_renwu);
		linearLayoutRenwu.setOnTouchListener(linearLayoutRenwut);
		imageViewRenwu = (ImageView) findViewById(R.id.menu_renwu_img);
		imageViewRenwu.setImageResource(R.drawable.foot_green);
		textViewRenwu = (TextView) findViewById(R.id.menu_renwu_text);
		textViewRenwu.setTextColor(Color.parseColor("#00a99d"));
		linearLayoutUser = (LinearLayout) findViewById(R.id.menu_user);
		linearLayoutUser.setOnTouchListener(linearLayoutUsert);
		linearLayoutKefu = (LinearLayout) findViewById(R.id.menu_kefu);
		linearLayoutKefu.setOnTouchListener(linearLayoutKefut);
	}

	/**
	 * Requests the total for one tab using the same filter pairs as getData, minus the page. The
	 * reply's "data" string fills the label, for example count "3" on tab 3 gives "待提货(3)".
	 */
	private void getCountData(final int tap) {
		try {
			RequestParams params = new RequestParams();
			params.put("qdCompanyId", userInfoJ.get("companyId"));
			switch (tap) {// 背景
			case 1:
				break;
			case 2:
				params.put("statustrack", 0);
				params.put("statusconfirm", 0);
				break;
			case 3:
				params.put("statustrack", 0);
				params.put("statusconfirm", 1);
				break;
			case 4:
				params.put("statustrack", 1);
				params.put("statusconfirm", 1);
				break;
			case 5:
				params.put("statustrack", 2);
				params.put("statusconfirm", 1);
				break;
			default:
				break;
			}

			HttpUtil.get("selectLogisticquoteJsonCountNL.json", params,
					new JsonHttpResponseHandler() {

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// Each failed count request raises its own alert, so if all five
							// requests made in onCreate fail, five alerts appear.
							CommonUtil.alter("服务器响应异常！");
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								if (statusCode == 200) {
									// Only "d" equal to "Y" updates the label. Otherwise, or on a
									// JSONException, the button keeps its previous text.
									if (response.get("d").equals("Y")) {
										String count = response
												.getString("data");
										switch (tap) {// 背景
										case 1:
											btn1.setText("全部(" + count + ")");
											break;
										case 2:
											btn2.setText("待安排车(" + count + ")");
											break;
										case 3:
											btn3.setText("待提货(" + count + ")");
											break;
										case 4:
											btn4.setText("在途中(" + count + ")");
											break;
										case 5:
											btn5.setText("已送达(" + count + ")");
											break;
										default:
											break;
										}
									}
								}
							} catch (JSONException e) {
							}
							super.onSuccess(statusCode, headers, response);
						}
					});
		} catch (Exception e) {
			CommonUtil.alter(e.getMessage());
		}

	}

	/**
	 * Puts all five tabs into the unselected style. getData calls it before highlighting the
	 * chosen tab.
	 */
	private void gone() {
		btn1.setTextColor(0XFF939393);
		btn2.setTextColor(0XFF939393);
		btn3.setTextColor(0XFF939393);
		btn4.setTextColor(0XFF939393);
		btn5.setTextColor(0XFF939393);
		iv1.setVisibility(View.GONE);
		iv2.setVisibility(View.GONE);
		iv3.setVisibility(View.GONE);
		iv4.setVisibility(View.GONE);
		iv5.setVisibility(View.GONE);
	}

	// 状态标签按钮事件绑定
	class LinearBtnTouch implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Switches tabs on ACTION_DOWN and returns false so the button still handles the
			// press. Other actions return true and are consumed here.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				currentTab = FormatUtil.toInt(view.getTag());
				// A new tab always starts from page 1, and its rows replace the old tab's rows
				// once its reply arrives.
				start = 1;
				getData(true, true, currentTab);
				return false;
			}
			return true;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fee screens return "result" "ok" and the row index they were started with. That
		// index must still point to the same row in dataMaps.
		if(data.getStringExtra("result").equals("ok")){
			if(requestCode == BaseConst.ZDFREQUESTCODE){
				int position = data.getIntExtra("position",0);
				// Setting the flag to "1" hides that fee's button the next time getView draws the
				// row.
				this.dataMaps.get(position).put("isLiftFee","1");
				sap.notifyDataSetChanged();
				CommonUtil.alter("总吊费设置成功");
			}
			if(requestCode == BaseConst.ZTLREQUESTCODE){
				int position = data.getIntExtra("position",0);
				this.dataMaps.get(position).put("isTruePick","1");
				sap.notifyDataSetChanged();
				CommonUtil.alter("实提量设置成功");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stops both XListView indicators and stamps the time in HH_MM_SS style. It runs right after
	 * getData sends its request, before the reply arrives.
	 */
	private void onLoad() {
		listViewAll.stopRefresh();
		listViewAll.stopLoadMore();
		listViewAll.setRefreshTime(DateUtil.DateToString(new Date(),
				DateStyle.HH_MM_SS));
	}

	@Override
	public void onRefresh() {
		// After two seconds, reloads page 1 of the current tab without the progress dialog,
		// replacing the rows once the reply arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				start = 1;
				getData(false, true, currentTab);
				onLoad();
			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Moves to the next page and appends its rows. Load-more is switched off again
				// until that page also proves full.
				start += 1;
				getData(false, false, currentTab);
				onLoad();
			}
		}, 2000);
	}

	//我的报价列表adapter
	@SuppressLint("InflateParams") public class RenwuSimpleAdapter extends SimpleAdapter {
		private LayoutInflater mInflater;
		private List<Map<String, Object>> mdata;

		public RenwuSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				// Rows are recycled, which is why every section's visibility is reset below before
				// the status branch hides what it does not need.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.renwu_listview, null);
				}

				ImageButton kfTelBtn = (ImageButton)convertView.findViewById(R.id.kftel);
				// An empty hotline hides the call button. Otherwise a tap dials the number
				// directly with ACTION_CALL.
				if(dataMaps.get(position).get("hotline").toString().equals("")){
					kfTelBtn.setVisibility(View.GONE);
				}else{
					kfTelBtn.setVisibility(View.VISIBLE);
					kfTelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+dataMaps.get(position).get("hotline").toString()));
							startActivity(intent);
						}
					});
				}


				//状态图标
				ImageView statusImg = (ImageView) convertView.findViewById(R.id.img1);
				RelativeLayout routeLay = (RelativeLayout) convertView.findViewById(R.id.rl1);//线路信息
				RelativeLayout orderLay = (RelativeLayout) convertView.findViewById(R.id.rl2);//订单信息
				RelativeLayout carInfo = (RelativeLayout) convertView.findViewById(R.id.rl3);//车辆信息
				RelativeLayout timeLay = (RelativeLayout) convertView.findViewById(R.id.rl5);//时间
				RelativeLayout operateLay = (RelativeLayout) convertView.findViewById(R.id.rl6);//操作

				LinearLayout ll_otherwork = (LinearLayout) convertView.findViewById(R.id.ll7);//其他工作
				Button btn_zdf = (Button) convertView.findViewById(R.id.btn_zdf);
				Button btn_stl = (Button) convertView.findViewById(R.id.btn_stl);

				//先显示全部,根据状态隐藏
				routeLay.setVisibility(View.VISIBLE);
				orderLay.setVisibility(View.VISIBLE);
				carInfo.setVisibility(View.VISIBLE);
				timeLay.setVisibility(View.VISIBLE);
				operateLay.setVisibility(View.VISIBLE);
				ll_otherwork.setVisibility(View.GONE);
				btn_stl.setVisibility(View.GONE);
				btn_zdf.setVisibility(View.GONE);


				TextView quoteStatus = (TextView)convertView.findViewById(R.id.orderType);//订单状态
				TextView goodsdatestr = (TextView)convertView.findViewById(R.id.goodsdatestr);
				Button qdBtn = (Button)convertView.findViewById(R.id.qdbtn);//确认提货,送达
				TextView transDeptNamett = (TextView)convertView.findViewById(R.id.destination);//到货单位
				TextView deliveryrt = (TextView)convertView.findViewById(R.id.origin);//提货单位
				TextView busnot = (TextView)convertView.findViewById(R.id.busno);//车牌
				TextView realnamet = (TextView)convertView.findViewById(R.id.realname);//姓名
				TextView mobilet = (TextView)convertView.findViewById(R.id.mobile);//手机号


				// FormatUtil.toInt turns the stored JSON values into the numbers the status
				// branches below compare.
				int confirmStatus = FormatUtil.toInt(dataMaps.get(position).get("statusconfirm"));//报价确定状态
				int trackStatus = FormatUtil.toInt(dataMaps.get(position).get("statustrack"));//跟踪状态
				int isliftfee = FormatUtil.toInt(dataMaps.get(position).get("isLiftFee"));//是否设置总吊费
				int isTruePick = FormatUtil.toInt(dataMaps.get(position).get("isTruePick"));//是否设置实提量

				final String id = FormatUtil.toString(dataMaps.get(position).get("id"));//订单id
				// These fields hold the raw JSONArray values stored by getData(). A different type
				// throws ClassCastException, which the catch below reports with an alert while the
				// row is still returned.
				JSONArray downplaces = (JSONArray)dataMaps.get(position).get("downplaces");//到货地
				JSONArray onplaces = (JSONArray)dataMaps.get(position).get("onplaces");//提货地
				JSONArray drivers = (JSONArray)dataMaps.get(position).get("drivers");//安排信息
				// The view named goodsdatestr shows the order's logisticno.
				goodsdatestr.setText(FormatUtil.toString(dataMaps.get(position).get("logisticno")));//屏蔽日期

				//收货地
				StringBuilder downStr = new StringBuilder();
				// Each place is written as "(place)addr", one per line. For example, entries
				// A/north gate and B/dock 2 give "(A)north gate\n(B)dock 2". The builder is then
				// emptied and reused for pickup places and for vehicle numbers.
				for(int i=0;i<downplaces.length();i++){
					JSONObject place = (JSONObject)downplaces.get(i);
					if(i>0){
						downStr.append("\n");
					}
					downStr.append("("+place.getString("place")+")"+place.getString("addr"));
				}
				transDeptNamett.setText(downStr.toString());
				downStr.delete(0,downStr.length());

				//提货地
				for(int i=0;i<onplaces.length();i++){
					JSONObject place = (JSONObject)onplaces.get(i);
					if(i>0){
						downStr.append("\n");
					}
					downStr.append("("+place.getString("place")+")"+place.getString("addr"));
				}
				deliveryrt.setText(downStr.toString());
				downStr.delete(0,downStr.length());

				//接单安排信息
				StringBuilder realnameStr = new StringBuilder();
				StringBuilder mobileStr = new StringBuilder();
				// Vehicle number, contact and phone go into three separate text views, with a
				// newline added to all three for each entry so their lines stay aligned.
				for(int i=0;i<drivers.length();i++){
					JSONObject place = (JSONObject)drivers.get(i);
					if(i>0){
						downStr.append("\n");
						realnameStr.append("\n");
						mobileStr.append("\n");
					}
					downStr.append(place.getString("busno"));
					realnameStr.append(place.getString("contact"));
					mobileStr.append(place.getString("phone"));
				}
				busnot.setText(downStr.toString());
				realnamet.setText(realnameStr.toString());
				mobilet.setText(mobileStr.toString());

				//详情携带订单id
				RelativeLayout layOrderInfo = (RelativeLayout) convertView.findViewById(R.id.gotoDtl);
				// Releasing a touch on the order info opens the detail screen with this row's
				// order id.
				layOrderInfo.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_UP){
							Intent intent = new Intent(getApplicationContext(),
									LogisticQutoeDtlActivity.class);
							intent.putExtra("id",id);
							startActivity(intent);
							return false;
						}
						return true;
					}
				});

				//根据状态显示  当前进度
				if(confirmStatus == 0 && trackStatus == 0){//等待安排车辆
					quoteStatus.setText("待安排车");
					carInfo.setVisibility(View.GONE);
					operateLay.setVisibility(View.GONE);
					statusImg.setBackground(MyApplication.getInstance().getResources().getDrawable(R.drawable.icon5));

					//选择车辆
					timeLay.setTag(id);
					timeLay.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP){
								// Every vehicle's flag is cleared before the dialog opens, so a
								// choice always starts empty.
								for(Map<String,Object> map:RenwuActivity.this.drivers){
									map.put("isSelected","0");
								}
								AlertDialog addTruck = new AlertDialog.Builder(RenwuActivity.this)
										.setTitle("选择车辆")
										.setAdapter(sapd,null)
										.setPositiveButton("确定", null)
										.setNegativeButton("取消",null)
										.create();
								addTruck.show();
								// The positive button's listener is replaced after show() so an
								// empty choice only alerts and keeps the dialog open. Chosen ids
								// are joined with commas, for example "3,7".
								addTruck.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												String ids="";
												for(Map<String,Object> map:RenwuActivity.this.drivers){
													if(FormatUtil.toString(map.get("isSelected")).equals("1")){
														if(ids.equals("")){
															ids += map.get("id");
														}else {
															ids += ","+map.get("id");
														}
													}
												}
												if(ids.equals("")){
													CommonUtil.alter("你还没有选择司机信息！");
												}else {
													sendData(id,ids,position);
													addTruck.dismiss();
												}
											}
										});
								return false;
							}
							return true;
						}
					});

				}else if(confirmStatus == 1 && trackStatus == 0){//等待提货
					quoteStatus.setText("待提货");
					timeLay.setVisibility(View.GONE);
					statusImg.setBackground(MyApplication.getInstance().getResources().getDrawable(R.drawable.icon1));
					qdBtn.setText("提货");
					qdBtn.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP){
								new AlertDialog.Builder(RenwuActivity.this)
										.setTitle("是否确认提货？")
										.setPositiveButton("确定&开启定位", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) { //确定提货，开启定位并更新订单状态
												// Confirming pickup starts the location service with
												// op 1 and the order id, then asks the server to set
												// statustrack to "1".
												Intent ct = new Intent("com.jy.wuliuc.service.LocationTrueService");
												ct.setPackage(getPackageName());
												ct.putExtra("op",1);//开启：1，  关闭：2
												ct.putExtra("orderno",id);//订单号
												startService(ct);
												sendTrackStatus(id, "1", position);
											}
										})
										.setNegativeButton("取消", null)
										.create().show();
								return false;
							}
							return true;
						}
					});

				}else if(confirmStatus == 1 && trackStatus == 1){//在途中
					quoteStatus.setText("在途中");
					routeLay.setVisibility(View.GONE);
					timeLay.setVisibility(View.GONE);
					statusImg.setBackground(MyApplication.getInstance().getResources().getDrawable(R.drawable.icon2));

					qdBtn.setText("送达");
					qdBtn.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(event.getAction() == MotionEvent.ACTION_UP){
								new AlertDialog.Builder(RenwuActivity.this)
										.setTitle("是否确认已经送达目的地？")
										.setPositiveButton("确定&关闭定位", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) { //确认送达，关闭定位并更新订单状态
												Intent ct = new Intent("com.jy.wuliuc.service.LocationTrueService");
												ct.setPackage(getPackageName());
												ct.putExtra("op",2);//开启：1，  关闭：2
												// Confirming delivery stops the location service,
												// then asks the server to set statustrack to "2".
												stopService(ct);
												sendTrackStatus(id,"2",position);
											}
										})
										.setNegativeButton("取消", null)
										.create().show();
								return false;
							}
							return true;
						}
					});

				}else if(confirmStatus == 1 && trackStatus == 2){//已送达
					quoteStatus.setText("已送达");
					timeLay.setVisibility(View.GONE);
					operateLay.setVisibility(View.GONE);
					statusImg.setBackground(MyApplication.getInstance().getResources().getDrawable(R.drawable.icon3));
				}else if(confirmStatus == 1 && trackStatus == 3){//已完成
					quoteStatus.setText("已完成");
					timeLay.setVisibility(View.GONE);
					operateLay.setVisibility(View.GONE);
					if(isliftfee == 0 || isTruePick == 0) {//当两个字段均为1时，底部不显示，否则显示底部，依次显示两个按钮
						ll_otherwork.setVisibility(View.VISIBLE);
						if(isliftfee == 0) {
							btn_zdf.setVisibility(View.VISIBLE);
							btn_zdf.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent zgIntent = new Intent(getApplicationContext(), ZdfActivity.class);
									zgIntent.putExtra("id", id);
									zgIntent.putExtra("position", position);
									// The request code and position let onActivityResult mark this
									// row's fee as set without reloading the list.
									startActivityForResult(zgIntent, BaseConst.ZDFREQUESTCODE);
								}
							});
						}

						if(isTruePick == 0) {
							btn_stl.setVisibility(View.VISIBLE);
							btn_stl.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent stlIntent = new Intent(getApplicationContext(), StlActivity.class);
									stlIntent.putExtra("id", id);
									stlIntent.putExtra("position", position);
									startActivityForResult(stlIntent, BaseConst.ZTLREQUESTCODE);
								}
							});
						}
					}
					statusImg.setBackground(MyApplication.getInstance().getResources().getDrawable(R.drawable.icon6));
				}else{
					// Any status pair not matched above is drawn like a completed order, without
					// the fee buttons.
					quoteStatus.setText("已完成");
					timeLay.setVisibility(View.GONE);
					operateLay.setVisibility(View.GONE);
					statusImg.setBackground(MyApplication.getInstance().getResources().getDrawable(R.drawable.icon6));
				}

			} catch (Exception e) {
				// Any exception while laying out the row, such as a missing place key, shows an
				// alert. The row is still returned, with the parts set before the failure.
				CommonUtil.alter(e.getMessage());
			}

			// super.getView receives the prepared convertView and only fills in the mapped
			// "trueFee" text.
			return super.getView(position, convertView, parent);
		}
	}

	/**
	 * 安排司机获取列表
	 */
	@SuppressLint("InflateParams") public class DriverSimpleAdapter extends SimpleAdapter {
		private LayoutInflater mInflater;

		public DriverSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.drivers_listview, null);
			}
			RelativeLayout temp = (RelativeLayout) convertView.findViewById(R.id.ll);
			temp.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP){
						// Toggles between "0" and "1" and paints the row highlighted or white to
						// match.
						if(drivers.get(position).get("isSelected").toString().equals("0")){
							v.setBackgroundColor(Color.parseColor("#cceeeb"));
							drivers.get(position).put("isSelected","1");
						}else{
							v.setBackgroundColor(Color.parseColor("#ffffff"));
							drivers.get(position).put("isSelected","0");
						}
						return false;
					}
					return true;
				}
			});

			return super.getView(position, convertView, parent);
		}
	}

	/**
	 * 客户选择司机设置
	 */
	private void sendData(final String id,final String ids,int position){
		// Assigns the comma-joined vehicle ids to one order. On success it reloads the counts for
		// tabs 2 and 3 and jumps to tab 3, where the order now waits for pickup.
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("id",id);
		params.put("ids",ids);
		params.put("serverKey",serverKey);
		HttpUtil.get("saveDriverToLogistic.json", params, new JsonHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200) {
					try {
						MySharePreferences ms = new MySharePreferences();
						// Every 200 reply carries a new serverKey, which is saved before "d" is
						// checked. If that key is missing, the exception alert appears and nothing
						// else happens.
						ms.putString("serverKey", response.getString("serverKey"));
						ms.commit();
						if (response.getString("d").equals("Y")) {
							getCountData(2);
							getCountData(3);
							start = 1;
							currentTab = 3;
							getData(true, true, currentTab);
							CommonUtil.alter("司机设置完成，去提货！！！");
						} else {
							CommonUtil.alter(response.getString("msg"));
						}
					} catch (Exception e) {
						CommonUtil.alter(e.getMessage());
					}
				}
			}
		});
	}

	/**
	 * 修改订单跟踪状态
	 */
	private void sendTrackStatus(final String id,final String statustrack,final int position){
		// Sends the new track status for one order, either "1" for picked up or "2" for delivered.
		// It then reloads the two affected counts and moves to tab 4 or tab 5 to follow the order.
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("id",id);
		params.put("statustrack",statustrack);//0待安排 1发货 2送达 3完成
		params.put("serverKey",serverKey);
		HttpUtil.get("upStatusLogisticQuote.json", params, new JsonHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200) {
					try {
						MySharePreferences ms = new MySharePreferences();
						ms.putString("serverKey", response.getString("serverKey"));
						ms.commit();
						if (response.getString("d").equals("Y")) {
							// Only the values "1" and "2" are sent from getView, so no other value
							// gets a follow-up here.
							if(statustrack.equals("1")){
								getCountData(3);
								getCountData(4);
								start = 1;
								currentTab = 4;
								getData(true, true, currentTab);
								CommonUtil.alter("提货成功，注意路上安全！");
							}else if(statustrack.equals("2")){
								getCountData(4);
								getCountData(5);
								start = 1;
								currentTab = 5;
								getData(true, true, currentTab);
								CommonUtil.alter("货物已送达，辛苦了！");
							}
						} else {
							CommonUtil.alter(response.getString("msg"));
						}
					} catch (Exception e) {
						CommonUtil.alter(e.getMessage());
					}
				}
			}
		});
	}


}
