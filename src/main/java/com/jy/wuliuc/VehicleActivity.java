/*
 * Lists the company's vehicles. onCreate binds the vehicles list to a SimpleAdapter showing
 * number, driver name and phone. getData loads the list using the inherited serverKey and stores
 * any new key the server returns. The list is refilled in place, and listtv shows when it is
 * empty.
 */
package com.jy.wuliuc;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jy.wuliuc.util.CommonUtil;
import com.jy.wuliuc.util.FormatUtil;
import com.jy.wuliuc.util.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司车辆列表
 */
public class VehicleActivity extends UcenterActivity {
	/**
	 * Backing list of sap. It is refilled in place because the adapter keeps this reference.
	 */
	private List<Map<String, Object>> vehicles = new ArrayList<Map<String, Object>>();
	private SimpleAdapter sap;
	private TextView listtv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.activity_vehicle);
		textViewTitle = (TextView) findViewById(R.id.top_title);
		textViewTitle.setText("车辆管理");
		ImageButton back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listtv = (TextView) findViewById(R.id.listtv);
		ListView listView = (ListView) findViewById(R.id.listview);
		sap = new SimpleAdapter(this, vehicles, R.layout.vehicle_listview,
				new String[] { "vehicleNum", "pName", "pTel" },
				new int[] { R.id.busno, R.id.realname, R.id.mobile });
		listView.setAdapter(sap);
		getData();
	}

	private void getData() {
		progressDialog.show();
		RequestParams params = new RequestParams();
		// The inherited key; a reply carrying a new one is saved through setServerKey.
		params.put("serverKey", serverKey);
		HttpUtil.get("selectLogisticVehicleJson.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				progressDialog.hide();
				if (statusCode == 200) {
					try {
						// Checked before "d", so a new key is saved even when the request itself
						// is refused.
						if (response.has("serverKey")) {
							setServerKey(response.getString("serverKey"));
						}
						// A missing "d" throws into the catch toast; any value other than "Y"
						// shows "msg".
						if (response.get("d").equals("Y")) {
							JSONArray ja = response.getJSONArray("data");
							vehicles.clear();
							for (int i = 0; i < ja.length(); i++) {
								JSONObject jo = ja.getJSONObject(i);
								Map<String, Object> temp = new HashMap<String, Object>();
								// id is kept in each row but bound to no view. jo.get throws when
								// id is missing, which ends the loop in the catch toast; the other
								// fields fall back to an empty string.
								temp.put("id", jo.get("id"));
								temp.put("vehicleNum", FormatUtil.toString(jo.opt("vehicleNum")));
								temp.put("pName", FormatUtil.toString(jo.opt("pName")));
								temp.put("pTel", FormatUtil.toString(jo.opt("pTel")));
								vehicles.add(temp);
							}
							sap.notifyDataSetChanged();
							// listtv appears only when the reply held no vehicles.
							listtv.setVisibility(vehicles.isEmpty() ? View.VISIBLE : View.GONE);
						} else {
							CommonUtil.alter(FormatUtil.toString(response.opt("msg")));
						}
					} catch (JSONException e) {
						CommonUtil.alter("服务器响应异常！");
					}
				}
			}
		});
	}
}
