/*
 * Shows the detail of one logistics quote identified by the "id" intent extra, filling the screen
 * from two independent GET requests sent at the end of onCreate. getTracking appends tracking
 * entries to tks, which backs the adapter shown in a dialog when wldt is tapped. getData fills
 * text views, inflates one row per loading and unloading place, and builds the two image grids.
 * The two inner adapters read the activity's data_list and data_list1 directly by position, so
 * those lists must hold the same entries that were passed to each adapter. Tapping an image opens
 * ImageActivity with its URL, and tapping hwgz opens GeometryActivity with the same id.
 */
package com.jy.wuliuc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jy.wuliuc.common.MyApplication;
import com.jy.wuliuc.util.CommonUtil;
import com.jy.wuliuc.util.HttpUtil;
import com.jy.wuliuc.util.XUtilsHelper;
import com.jy.wuliuc.view.MyGridView;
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

public class LogisticQutoeDtlActivity extends UcenterActivity {
    /**
     * Backs the tracking dialog and is created over tks, so adding to tks and then calling
     * notifyDataSetChanged is how new entries reach the list.
     */
    private SimpleAdapter sapT;
    private String id = "";
    private String serverKey = "";
    /**
     * Tracking rows, each a map whose "crtDate" and "stateName" keys match the from-array of sapT;
     * only getTracking fills it.
     */
    public List<Map<String, Object>> tks = new ArrayList<>();
    private TextView wldt;
    private TextView hwgz;
    private MyGridView mygw ;
    private MyGridView mygw1 ;
    /**
     * Image rows for the first and second grid, each holding an image URL under "src"; Proadapter
     * reads data_list and Proadapter1 reads data_list1 by position, so getData clears and refills
     * both before building the adapters.
     */
    private List<Map<String, Object>> data_list = new ArrayList<>();
    private List<Map<String, Object>> data_list1 = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistic_qutoe_dtl);
        mygw = (MyGridView)findViewById(R.id.mygw);
        mygw1 = (MyGridView)findViewById(R.id.mygw1);
        // getStringExtra returns null when the caller put no "id" extra, replacing the empty
        // default; both requests and the GeometryActivity intent send this value.
        id = getIntent().getStringExtra("id");
        // Copies the inherited serverKey into this class's own field, which shadows it; both
        // requests read this copy.
        serverKey = super.serverKey;
        sapT = new SimpleAdapter(this, tks,
                R.layout.tracking_list, new String[]{"crtDate", "stateName"},
                new int[]{R.id.crtDate, R.id.stateName});
        wldt = (TextView) findViewById(R.id.wldt);
        hwgz = (TextView) findViewById(R.id.hwgz);
        // Returning true for ACTION_DOWN keeps the view receiving the rest of the gesture; without
        // it ACTION_UP would never arrive and the navigation would not fire.
        hwgz.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean  onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(getApplicationContext(), GeometryActivity.class);
                    intent.putExtra("id", id);
                    startActivity(intent);
                    return false;
                }
                return true;
            }
        });

        // Opens a dialog listing sapT's current rows; if the tracking reply has not arrived yet,
        // or arrived without "d" equal to "Y", the list is empty.
        wldt.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean  onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LogisticQutoeDtlActivity.this);
                    builder.setTitle("物流动态");
                    builder.setAdapter(sapT, null);
                    builder.create().show();
                    return false;
                }
                return true;
            }
        });

        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both requests go out together and may finish in either order; they write separate state,
        // so neither waits on the other.
        getTracking();
        getData();
    }

    /**
     * Appends one row per element of the reply's "data" array to whatever tks already holds; the
     * list is never cleared here.
     */
    private void getTracking() {
        RequestParams params = new RequestParams();
        params.put("serverKey", serverKey);
        params.put("id", id);
        HttpUtil.get("getLogisticTracking.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject ret1) {
                //判断运行结果 200为正确
                try {
                    // Rows are added only when the status is 200 and "d" equals "Y"; a missing "d"
                    // or "data" key throws JSONException, which is caught and ignored, leaving tks
                    // as it was.
                    if (statusCode == 200 && ret1.get("d").equals("Y")) {
                        JSONArray jt = ret1.getJSONArray("data");
                        for (int j = 0; j < jt.length(); j++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // Every ".0" in the time text is removed, so "12:30:45.0" shows as
                            // "12:30:45".
                            map.put("crtDate", jt.getJSONObject(j).get("crtDate").toString().replace(".0", ""));
                            map.put("stateName", jt.getJSONObject(j).get("stateName"));
                            tks.add(map);
                        }
                        // Notifies the adapter's observers, so a dialog list that is already open
                        // refreshes with the new rows in reply order.
                        sapT.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                }
            }
        
        });
    }

    private void getData() {
        // The inherited progressDialog is shown here and hidden in both onFailure and onSuccess,
        // so any reply closes it.
        progressDialog.show();
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("serverKey", serverKey);
        params.put("isAdmin","0");
        HttpUtil.get("getLogisticquoteDetailJson.json", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A failure shows a fixed alert and hides the progress dialog before the default
                // handling runs.
                CommonUtil.alter("服务器响应异常！");
                progressDialog.hide();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject ret) {
                progressDialog.hide();
                //判断运行结果 200为正确
                if (statusCode == 200) {
                    try {
                        JSONObject j = (JSONObject) ret.get("data");
                        StringBuilder sb = new StringBuilder();
                        JSONArray downplaces = (JSONArray) j.get("downplaces");
                        JSONArray onplaces = (JSONArray) j.get("onplaces");
                        JSONArray drivers = (JSONArray) j.get("drivers");
                        // The flags isDeliverFee, isOneInvoice and isInsurance show "否" for 0 and
                        // "是" for any other value, and istax shows "含税" for 0 and "不含税" otherwise;
                        // unit price reads unittrueFee + "元/" + unit, so "120" and "t" give
                        // "120元/t".
                        TextView tv_busno = (TextView) findViewById(R.id.busno);
                        TextView tv_contact = (TextView) findViewById(R.id.realname);
                        TextView tv_phone = (TextView) findViewById(R.id.mobile);

                        ((TextView) findViewById(R.id.goodsdatestr)).setText("要求到货时间："
                                + j.getString("goodsdatestr"));
                        ((TextView) findViewById(R.id.zhxrequest)).setText("装卸要求："
                                + j.getString("zhxrequest"));
                        ((TextView) findViewById(R.id.remark)).setText(j
                                .getString("remark"));

                        ((TextView) findViewById(R.id.isDeliverFee)).setText(j
                                .getInt("isDeliverFee") == 0 ? "否" : "是");
                        ((TextView) findViewById(R.id.isOneInvoice)).setText(j
                                .getInt("isOneInvoice") == 0 ? "否" : "是");
                        ((TextView) findViewById(R.id.unittrueFee)).setText(j
                                .getString("unittrueFee")
                                + "元/" + j.getString("unit"));
                        ((TextView) findViewById(R.id.trueFee)).setText(j
                                .getString("trueFee") + "元");

                        ((TextView) findViewById(R.id.tv_istax))
                                .setText(j.getInt("istax") == 0 ? "含税" : "不含税");
                        ((TextView) findViewById(R.id.tv_isInsurance))
                                .setText(j.getInt("isInsurance") == 0 ? "否" : "是");
                        ((TextView) findViewById(R.id.tv_truepick))
                                .setText(j.getString("truepick")
                                        + j.getString("pickunit"));
                        ((TextView) findViewById(R.id.tv_liftfee))
                                .setText(j.getString("liftfee") + "元");
                        // The two image arrays are read from the top level of the reply, not from
                        // the "data" object used above.
                        JSONArray truepickimg = ret.getJSONArray("truepickimg");
                        JSONArray liftfeeimg = ret.getJSONArray("liftfeeimg");

                        // Clearing first keeps the lists matching this reply, because the adapters
                        // index these same lists by position.
                        data_list.clear();
                        data_list1.clear();
                        for (int i = 0; i < truepickimg.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("src", truepickimg.getJSONObject(i).getString("img"));
                            data_list.add(map);
                        }
                        for (int i = 0; i < liftfeeimg.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("src", liftfeeimg.getJSONObject(i).getString("img"));
                            data_list1.add(map);
                        }
                        // Both adapters bind "src" into tv_title through SimpleAdapter's default
                        // binding, while their getView overrides load the same URL into an image.
                        String[] key = new String[]{"src"};
                        int[] values = new int[]{R.id.tv_title};
                        Proadapter sa = new Proadapter(LogisticQutoeDtlActivity.this, data_list, R.layout.list_img, key, values);
                        mygw.setAdapter(sa);
                        Proadapter1 sa1 = new Proadapter1(LogisticQutoeDtlActivity.this, data_list1, R.layout.list_img, key, values);
                        mygw1.setAdapter(sa1);
                        //多目的地
                        LinearLayout ll_destination = (LinearLayout) findViewById(R.id.destinationl);
                        // Appends one destination_listview row per unloading place to
                        // destinationl, with the heading "(place)addr"; existing children are not
                        // removed first.
                        for (int k = 0; k < downplaces.length(); k++) {
                            JSONObject dp = (JSONObject) downplaces.get(k);
                            View dptv = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.destination_listview, null);
                            TextView dp_destination = (TextView) dptv.findViewById(R.id.destination);
                            dp_destination.setText("(" + dp.getString("place") + ")" + dp.getString("addr"));
                            StringBuffer sb_dt = new StringBuffer();
                            JSONArray downDetails = dp.getJSONArray("downDetails");
                            // Each detail becomes one line, "proName   proSpec   quantityunit",
                            // with a newline only between lines; two details give "A   S1   5t\nB
                            // S2   3t" with no trailing newline.
                            for (int kt = 0; kt < downDetails.length(); kt++) {
                                JSONObject dd = (JSONObject) downDetails.get(kt);
                                sb_dt.append(dd.getString("proName") + "   ");
                                sb_dt.append(dd.getString("proSpec") + "   ");
                                sb_dt.append(dd.getString("quantity") + dd.getString("unit"));
                                if (kt < downDetails.length() - 1)
                                    sb_dt.append("\n");
                            }
                            TextView tv_destDetail = (TextView) dptv.findViewById(R.id.origininfo);
                            tv_destDetail.setText(sb_dt.toString());
                            TextView tv_contactInfo = (TextView) dptv.findViewById(R.id.contactInfo);
                            tv_contactInfo.setText(dp.getString("contact") + "   " + dp.getString("phone"));
                            ll_destination.addView(dptv);
                        }
                        //多装点
                        LinearLayout ll_origin = (LinearLayout) findViewById(R.id.originll);
                        // Builds loading-place rows the same way, using origin_listview, a "装点："
                        // prefix and "loadDetails" instead of "downDetails".
                        for (int l = 0; l < onplaces.length(); l++) {
                            JSONObject op = (JSONObject) onplaces.get(l);
                            View optv = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.origin_listview, null);
                            TextView op_origin = (TextView) optv.findViewById(R.id.origintxt);
                            op_origin.setText("装点：(" + op.getString("place") + ")" + op.getString("addr"));
                            StringBuffer sb_dt = new StringBuffer();
                            JSONArray loadDetails = op.getJSONArray("loadDetails");
                            for (int kt = 0; kt < loadDetails.length(); kt++) {
                                JSONObject dd = (JSONObject) loadDetails.get(kt);
                                sb_dt.append(dd.getString("proName") + "   ");
                                sb_dt.append(dd.getString("proSpec") + "   ");
                                sb_dt.append(dd.getString("quantity") + dd.getString("unit"));
                                if (kt < loadDetails.length() - 1)
                                    sb_dt.append("\n");
                            }
                            TextView tv_originDetail = (TextView) optv.findViewById(R.id.origininfo);
                            tv_originDetail.setText(sb_dt.toString());
                            TextView tv_contactInfo = (TextView) optv.findViewById(R.id.contactInfo);
                            tv_contactInfo.setText(op.getString("contact") + "   " + op.getString("phone"));
                            ll_origin.addView(optv);
                        }
                        sb.delete(0, sb.length());
                        // sb, sb1 and sb2 collect plate, contact and phone per driver, with a
                        // newline before each driver after the first, so line n of each view
                        // belongs to the same driver; two drivers give "车辆：  P1\n车辆：  P2".
                        StringBuilder sb1 = new StringBuilder();
                        StringBuilder sb2 = new StringBuilder();
                        for (int m = 0; m < drivers.length(); m++) {
                            JSONObject d = (JSONObject) drivers.get(m);
                            if (m > 0) {
                                sb.append("\n");
                                sb1.append("\n");
                                sb2.append("\n");
                            }
                            sb.append("车辆：  " + d.getString("busno"));
                            sb1.append(d.getString("contact"));
                            sb2.append(d.getString("phone"));
                        }
                        tv_busno.setText(sb.toString());
                        tv_contact.setText(sb1.toString());
                        tv_phone.setText(sb2.toString());

                    } catch (Exception e) {
                        CommonUtil.alter(e.getMessage());
                    }
                }
                // The default handler runs after the views are filled, whether or not the status
                // was 200.
                super.onSuccess(statusCode, headers, ret);
            }
        });
    }
    /**
     * Grid adapter for data_list1, the second image grid; it differs from Proadapter only in the
     * list it reads.
     */
    @SuppressLint("ResourceAsColor")
    public class Proadapter1 extends SimpleAdapter {
        public Proadapter1(Context context,
                           List<? extends Map<String, ?>> data, int resource,
                           String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        private LayoutInflater mInflater;
        @SuppressLint({"NewApi", "ResourceAsColor"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                // Reuses a recycled row when one is given; otherwise inflates list_img, the same
                // layout passed to the constructor.
                if (convertView == null)
                    convertView = mInflater.inflate(R.layout.list_img, null);
                ImageView iv = (ImageView)convertView.findViewById(R.id.img_ad_filepath);
                // Loads the URL at this position from data_list1 rather than from the adapter's
                // own data reference, so the two must hold the same entries.
                XUtilsHelper.getInstance().bindCommonImage(iv,data_list1.get(position).get("src").toString(), true);
                // The listener is set again on every bind, so a recycled view opens the URL of its
                // current position.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(),ImageActivity.class);
                        intent.putExtra("url", data_list1.get(position).get("src").toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                // An exception during binding is logged under tag "PRO", and the row still goes
                // through the default binding below.
                Log.v("PRO", e.getMessage());
            }
            // SimpleAdapter reuses the non-null convertView, sets the "src" text into tv_title and
            // returns that same view.
            return super.getView(position, convertView, parent);
        }

    }
    /**
     * Grid adapter for data_list, the first image grid; its getView mirrors Proadapter1's.
     */
    @SuppressLint("ResourceAsColor")
    public class Proadapter extends SimpleAdapter {
        public Proadapter(Context context,
                          List<? extends Map<String, ?>> data, int resource,
                          String[] from, int[] to) {
            super(context, data, resource, from, to);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        private LayoutInflater mInflater;
        @SuppressLint({"NewApi", "ResourceAsColor"})
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
	
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.list_img, null);
                }
                ImageView iv = (ImageView)convertView.findViewById(R.id.img_ad_filepath);
                // Loads from data_list at this position, and tapping the image opens ImageActivity
                // with the same URL.
                XUtilsHelper.getInstance().bindCommonImage(iv,data_list.get(position).get("src").toString(), true);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getApplicationContext(),ImageActivity.class);
                        intent.putExtra("url", data_list.get(position).get("src").toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                Log.v("PRO", e.getMessage());
            }
            return super.getView(position, convertView, parent);
        }

    }
}
