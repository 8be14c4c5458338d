/*
 * Shows the redeemable gifts in a grid and sends a tap on a gift's exchange button to the
 * redemption form. onCreate reads the user's point balance from the launching intent and starts
 * the request in getImgData. It then binds a Proadapter to the shared data_list. The response
 * callback fills data_list through daDiv and refreshes proadapter, so daDiv relies on onCreate
 * having already assigned the adapter. Each row shows a gift's name, point cost and image, and its
 * button checks the cost against the balance before opening IntegralDhActivity.
 */
package com.jy.wuliuc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

import com.jy.wuliuc.util.CommonUtil;
import com.jy.wuliuc.util.DensityUtil;
import com.jy.wuliuc.util.FormatUtil;
import com.jy.wuliuc.util.XUtilsHelper;
import com.jy.wuliuc.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_integral)
public class IntegralActivity extends UcenterActivity {
	@ViewInject(R.id.mygw)
	private MyGridView mygw;
	private Proadapter proadapter;
	/**
	 * Shared by the adapter and daDiv; daDiv only appends rows and never clears the list.
	 */
	private List<Map<String, Object>> data_list = new ArrayList<Map<String, Object>>();
	/**
	 * Point balance handed over by the caller; the redeem check in getView compares each gift's
	 * cost against it.
	 */
	private int integral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, so any gift costing more than 0 points is
		// refused.
		integral = intent.getIntExtra("integral", 0);
		getImgData();
		// SimpleAdapter's own binding maps only ad_name to tv_ad_name; getView fills the other
		// views itself.
		String[] from = { "ad_name" };
		int[] to = { R.id.tv_ad_name };
		proadapter = new Proadapter(this, data_list,
				R.layout.list_indexprolist, from, to);
		mygw.setAdapter(proadapter);
		ImageButton ibtn = (ImageButton)findViewById(R.id.back);
		// Finishes on ACTION_UP; returning true for the other actions keeps this view receiving
		// the gesture so the UP event arrives.
		ibtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_UP){
					finish();
					return false;
				}
				return true;
			}
		});
	}

	/*
	 * 从URL导入图片
	 */
	public void getImgData() {
		// The dialog is hidden at the start of the response callback.
		progressDialog.show();
		Map<String, String> param = new HashMap<>();
		param.put("serverKey", serverKey);
		param.put("id", "2C93835E48AF501E0148AF5AF2F90002");
		XUtilsHelper.getInstance().postjy("app/indexAdData.htm", param,
				new XUtilsHelper.XCallBack() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(String result) {
						// It is hidden before parsing, so a malformed response just leaves the
						// grid empty and shows no message.
						progressDialog.hide();
						try {
							JSONObject json = new JSONObject(result);
							// The cast requires "data" to be a JSON array.
							JSONArray silder = (JSONArray) json.get("data");
							daDiv(silder);
						} catch (JSONException e) {
						}
					}
				});
	}

	/**
	 * Copies four fields of each array element into a row map. A missing key makes get throw and
	 * stops the loop, but rows added before that stay in data_list.
	 */
	public void daDiv(JSONArray array) throws JSONException {
		int length = array.length();
		for (int i = 0; i < length; i++) {
			Map<String, Object> map = new HashMap<>();
			map.put("ad_name", array.getJSONObject(i).get("ad_name"));
			map.put("adFileurl", array.getJSONObject(i).get("adFileurl"));
			map.put("ad_filepath", array.getJSONObject(i).get("ad_filepath"));
			map.put("id", array.getJSONObject(i).get("id"));
			data_list.add(map);
		}
		proadapter.notifyDataSetChanged();
	}

	/**
	 * Holds one row's views, injected by xUtils and cached as the row view's tag so recycled rows
	 * skip the lookups.
	 */
	class ViewHolder {
		@ViewInject(R.id.tv_ad_name)
		private TextView tv_ad_name;
		@ViewInject(R.id.tv_adFileurl)
		private TextView tv_adFileurl;
		@ViewInject(R.id.img_ad_filepath)
		private ImageView img_ad_filepath;
		@ViewInject(R.id.pro)
		private RelativeLayout pro;
		@ViewInject(R.id.btn_dh)
		private Button btn_dh;// 兑换按钮
	}

	@SuppressLint("ResourceAsColor")
	public class Proadapter extends SimpleAdapter {
		private LayoutInflater mInflater;
		public ViewHolder holder;

		public Proadapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@SuppressLint({ "NewApi", "ResourceAsColor" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				// A recycled convertView already carries its holder; only a new row is inflated
				// and injected.
				holder = null;
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(R.layout.list_indexprolist,
							null);
					holder = new ViewHolder();
					x.view().inject(holder, convertView);
					convertView.setTag(holder);
				}
				holder.tv_ad_name.setText(data_list.get(position)
						.get("ad_name").toString());
				// The "adFileurl" field holds the gift's point cost, shown with the points suffix.
				holder.tv_adFileurl.setText(data_list.get(position)
						.get("adFileurl").toString()
						+ "积分");
				XUtilsHelper.getInstance().bindCommonImage(
						holder.img_ad_filepath,
						data_list.get(position).get("ad_filepath").toString(),
						true);

				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params1.setMargins(0, 0, DensityUtil.dip2px(2),
						DensityUtil.dip2px(4));
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params2.setMargins(DensityUtil.dip2px(2), 0, 0,
						DensityUtil.dip2px(4));
				// Even positions get a 2dp right margin and odd positions a 2dp left margin, so in
				// a two-column grid neighbours are 4dp apart.
				if (position % 2 == 0) {
					holder.pro.setLayoutParams(params1);
				} else {
					holder.pro.setLayoutParams(params2);
				}
				holder.btn_dh.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_UP){
							// For example, with a balance of 100 and a cost of 150, the alert is
							// shown and no form opens.
							int giftIntegral = FormatUtil.toInt(data_list.get(position)
									.get("adFileurl").toString());
							if (integral<giftIntegral){
								CommonUtil.alter("您的积分不够！！");
								return false;
							}
							// The form receives the gift name and its already parsed cost.
							Intent intent = new Intent(getApplicationContext(),
									IntegralDhActivity.class);
							intent.putExtra("gift", data_list.get(position).get("ad_name").toString());
							intent.putExtra("giftIntegral", giftIntegral);
							startActivity(intent);
							return false;
						}
						return true;
					}
				}); 

			} catch (Exception e) {
				// Any failure while binding is logged under the PRO tag, and the row is still
				// returned below.
				Log.v("PRO", e.getMessage());
			}
			// Returns the same convertView after SimpleAdapter binds ad_name into it.
			return super.getView(position, convertView, parent);
		}

	}

}
