/*
 * Shows a home screen with a looping banner, shortcut tiles, a bottom menu and a pull-to-refresh
 * list of freight quotes that the server sends one page at a time. getData fills the shared
 * dataMaps list, and IndexSimpleAdapter reads that list directly by position to set up each row's
 * goods text, icons and buttons. A row's claim button asks for confirmation first; sendData then
 * posts the claim with the stored serverKey and saves the key the server returns. Tapping a row
 * opens IndexDetailsActivity for a result. When the reply carries "ok" and a position,
 * onActivityResult marks that row's status as 3.
 */
package com.jy.wuliuc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jy.wuliuc.common.BaseConst;
import com.jy.wuliuc.common.MyApplication;
import com.jy.wuliuc.common.MySharePreferences;
import com.jy.wuliuc.util.CommonUtil;
import com.jy.wuliuc.util.DateStyle;
import com.jy.wuliuc.util.DateUtil;
import com.jy.wuliuc.util.FormatUtil;
import com.jy.wuliuc.util.HttpUtil;
import com.jy.wuliuc.util.UpdateApp;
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

public class IndexActivity extends UcenterActivity implements XListView.IXListViewListener {
    /**
     * Banner images. ImageAdapter picks one by position modulo the array length, so with a single
     * entry every gallery cell shows the same banner.
     */
    private int[] picture =new int[] { R.drawable.banner};  
    /**
     * Page number sent to the server. onRefresh resets it to 1 and onLoadMore increments it before
     * requesting, so the first load-more asks for page 2.
     */
    private int start = 1;// 列表第一页
    private SimpleAdapter sap;
    /**
     * Created in onCreate. onRefresh and onLoadMore use it to run their reload 2000 ms later on
     * the main thread.
     */
    private Handler mHandler;
    /**
     * Backing rows for the list, indexed by list position everywhere. getData fills it,
     * IndexSimpleAdapter reads it and onActivityResult edits single entries.
     */
    public List<Map<String, Object>> dataMaps = new ArrayList<Map<String, Object>>();
    
    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.index);   
        new UpdateApp("driverVersionCheckNL.json",this);
		 textViewTitle = (TextView) findViewById(R.id.top_title);
        textViewTitle.setText(R.string.xjlb);     
         
        Gallery g = (Gallery) findViewById(R.id.gallery);  
        g.setAdapter(new ImageAdapter(this));     
        
        RelativeLayout vehicle = (RelativeLayout)findViewById(R.id.vehicle);
        vehicle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				startActivity(new Intent(getApplicationContext(),VehicleActivity.class));
			}
		});
        RelativeLayout logisticSet = (RelativeLayout)findViewById(R.id.logisticSet);
        logisticSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.alter("此功能暂未开放！");				
			}
		});
        // listViewAll, progressDialog and the menu fields are not declared in this class; they are
        // inherited and assigned here and in parentControl.
        listViewAll = (XListView) findViewById(R.id.xListView);        
        listViewAll.setPullLoadEnable(true);
        // SimpleAdapter's own mapping binds crtcomp, origin and destination; the goods text,
        // buttons and icons are set by hand in IndexSimpleAdapter.getView.
        sap = new IndexSimpleAdapter(IndexActivity.this, dataMaps, R.layout.index_listview,new String[] {"crtcomp", "origin", "destination" }, new int[] { R.id.crtcomp, R.id.origin,R.id.destination });
        listViewAll.setAdapter(sap);
        listViewAll.setXListViewListener(this);
        // The first page is loaded with the progress dialog shown and the list cleared.
        getData(true,true);
        mHandler = new Handler();
        parentControl();
    }
    
    /**
     * Requests page start of the quotes near the stored coordinates. isShow controls the blocking
     * dialog, and clearList decides whether the page replaces or extends dataMaps. Refresh passes
     * (false, true) and load-more passes (false, false), so paging appends rows in server order.
     */
    private void getData(final boolean isShow,final boolean clearList){
    	
    	if (isShow)progressDialog.show();
    	RequestParams params = new RequestParams();
        params.put("page", start);
        params.put("sqlType", "qd");
        params.put("xpoint",BaseConst.BD_longitude);
        params.put("ypoint", BaseConst.BD_latitude);
       
      	HttpUtil.get("selectLogisticquoteQdJsonNL.json", params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					JSONObject arg3) {
				try {
					CommonUtil.alter(
							"服务器响应异常！");
				} catch (Exception e) {
					CommonUtil.alter(e.getMessage());
				}
				// Unlike onSuccess, this hides the dialog whatever isShow was.
				progressDialog.hide();
				super.onFailure(arg0, arg1, arg2, arg3);
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				if (isShow){
					progressDialog.hide();
				}
				// Only status 200 touches the list; any other success code leaves dataMaps and the
				// adapter as they were.
				if(arg0==200){
					if (clearList)dataMaps.clear();					
					try {
						// Rows are read only when "d" equals "Y". A reply without "d" makes get
						// throw a JSONException, which shows the error alert.
						if(arg2.get("d").equals("Y")){
							JSONArray jsonArray = arg2.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("origin", jsonArray.getJSONObject(i).get("origin"));
								map.put("destination", jsonArray.getJSONObject(i).get("destination"));
								// Every row gets the same fixed carrier label instead of a value
								// from the response.
								map.put("crtcomp","星河货运");
								// Example: goods "Coal", quantity 30, unit "t" and unittrueFee
								// "50" give "Coal   30t   50元/t".
								map.put("goods",jsonArray.getJSONObject(i).get("goods") + "   "
										+ jsonArray.getJSONObject(i).get("quantity")
										+ jsonArray.getJSONObject(i).getString("unit")
										+ "   "
										+ jsonArray.getJSONObject(i).getString("unittrueFee")
										+ "元/"
										+ jsonArray.getJSONObject(i).getString("unit"));
								
								map.put("goodstxt",jsonArray.getJSONObject(i).get("goods"));
								// isTimeOut and status decide the button state in getView:
								// isTimeOut "1" shows the row as finished, otherwise a status
								// above 2 shows it as already taken.
								map.put("isTimeOut", jsonArray.getJSONObject(i).get("isTimeOut"));
								map.put("id", jsonArray.getJSONObject(i).get("id"));
								map.put("status", jsonArray.getJSONObject(i).get("status"));
								// Stored as strings through FormatUtil.toString. getView hides the
								// call button when hotline is the empty string and picks the
								// transport icon from transporttype.
								map.put("hotline", FormatUtil.toString(jsonArray.getJSONObject(i).get("hotline")));
								map.put("transporttype", FormatUtil.toString(jsonArray.getJSONObject(i).get("transportType")));
								dataMaps.add(map);
							}
						}
					} catch (JSONException e) {
						CommonUtil.alter("服务器响应异常！");
					}
					// The list may have been cleared or partly filled above, whatever "d" said.
					sap.notifyDataSetChanged();
				}
				super.onSuccess(arg0, arg1, arg2);
			}
		});
    } 
    
    /**
     * Feeds the banner Gallery an endless strip: getCount reports Integer.MAX_VALUE and getView
     * wraps the position onto picture. Each call builds a new ImageView rather than reusing
     * convertView.
     */
    class ImageAdapter extends BaseAdapter {
		 private int mGalleryItemBackground;
		 private Context context;		 


		public ImageAdapter(Context c) {  
		  context = c;  
		 }
		 @Override
		 public Object getItem(int position) {
			 return position;
		 }

		 public long getItemId(int position) {
			 return position;
		 }

		 public View getView(int position, View convertView, ViewGroup parent) {
			 ImageView img = new ImageView(context);
			 // With one image, positions 0, 1 and 5000 all map to index 0. With three images,
			 // position 4 would map to index 1.
			 img.setImageResource(picture[position%picture.length]);
			 img.setScaleType(ImageView.ScaleType.FIT_XY);  
	         img.setLayoutParams(new Gallery.LayoutParams(
	           ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));  
			 return img;
			}

		 public int getCount() {
			 return Integer.MAX_VALUE;
		 }
	} 
   
    // 返回参数
 	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
 		// Reacts only to the details screen's request code when the result extra is "ok". The back
 		// paths there return "back", so they fall through to the super call.
 		if(requestCode==BaseConst.REQUESTCODE&&data.getStringExtra("result").equals("ok")){
 			    // This is the list index given to IndexDetailsActivity when the row was opened, so
 			    // the row is expected to still sit at that index in dataMaps.
 			    int position = data.getIntExtra("position", 0);
 				// Status 3 is above 2, so on the next getView this row's button shows as already
 				// taken.
 				dataMaps.get(position).put("status", 3);
 				sap.notifyDataSetChanged();
 				CommonUtil.alter("你抢单成功！！！");
 		}
 		super.onActivityResult(requestCode, resultCode, data);
 	}

    @Override
    protected void onStop() {
        super.onStop();
         
    }
    /**
     * Marks the home tab as active with the green icon and text colour, and attaches the inherited
     * touch listeners to the four bottom-menu tabs.
     */
    private void parentControl() {
        linearLayoutHome = (LinearLayout) findViewById(R.id.menu_home);
        linearLayoutHome.setOnTouchListener(linearLayoutHomet);
        imageViewHome = (ImageView) findViewById(R.id.menu_home_img);
        imageViewHome.setImageResource(R.drawable.foot_green2);
        textViewHome = (TextView) findViewById(R.id.menu_home_text);
        textViewHome.setTextColor(Color.parseColor("#00a99d"));
         
        linearLayoutRenwu = (LinearLayout) findViewById(R.id.menu_renwu);
        linearLayoutRenwu.setOnTouchListener(linearLayoutRenwut);
        linearLayoutUser = (LinearLayout) findViewById(R.id.menu_user);
        linearLayoutUser.setOnTouchListener(linearLayoutUsert);

        linearLayoutKefu = (LinearLayout) findViewById(R.id.menu_kefu);
        linearLayoutKefu.setOnTouchListener(linearLayoutKefut);
    }
    /**
     * Asks before leaving. The positive button calls MyApplication's AppExit; the negative one
     * only dismisses the dialog.
     */
    private void openQuitDialog(){
        new AlertDialog.Builder(this)
        .setTitle("星河运输")
        .setMessage("是否退出星河运输？")
        .setPositiveButton("确定",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	MyApplication.getInstance().AppExit();
            }
        })
        .setNegativeButton("取消",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                  
            }
        })
        .show();
    }
    /**
     * Back is consumed here so that it opens the quit dialog instead of finishing the activity;
     * other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openQuitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Runs right after getData starts, so the refresh spinner stops before the response arrives.
     */
    private void onLoad() {
        listViewAll.stopRefresh();
        listViewAll.stopLoadMore();
        listViewAll.setRefreshTime(DateUtil.DateToString(
                new Date(), DateStyle.HH_MM_SS));
    }
    @Override
    public void onRefresh() {
        // After 2000 ms, reloads page 1 without the progress dialog and replaces the whole list.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                start = 1;
                getData(false,true);
                onLoad();
            }
        }, 2000);
    }
 
    @Override
    public void onLoadMore() {
        // After 2000 ms, advances start and appends that page's rows to the existing list.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                start++;
                getData(false,false);
                onLoad();
            }
        }, 2000);
    }
    
    /**
     * Leaves the text binding of crtcomp, origin and destination to SimpleAdapter while getView
     * wires up each row's buttons and icons. It reads dataMaps directly; that is the same list
     * object passed to its constructor in onCreate.
     */
    public class IndexSimpleAdapter extends SimpleAdapter    
    {   
        private LayoutInflater mInflater;   
        public IndexSimpleAdapter(Context context,  
                List<? extends Map<String, ?>> data, int resource, String[] from,  
                int[] to)    
        {  
            super(context, data, resource, from, to);  
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
        }  
        @Override 
        public View getView(final int position, View convertView, ViewGroup parent) { 
        	// Views are recycled, so each listener, text and visibility below is set again on
        	// every call to keep an earlier row's state from showing.
        	if (convertView == null)
				convertView = mInflater.inflate(R.layout.index_listview, null);
        	final Button qdButton = (Button) convertView.findViewById(R.id.qdbtn);
        	ImageButton hotLine = (ImageButton)convertView.findViewById(R.id.kftel);
        	ImageButton ibTrans = (ImageButton)convertView.findViewById(R.id.img_transporttype);
        	// A value of 0 selects luyun and 1 selects shuiyun; any other value keeps whatever
        	// background the recycled view already had.
        	int ibval  = FormatUtil.toInt(dataMaps.get(position).get("transporttype").toString());
        	if(ibval==0)
        		ibTrans.setBackgroundResource(R.drawable.luyun);
        	else if(ibval==1)
        		ibTrans.setBackgroundResource(R.drawable.shuiyun);
        	final TextView tGoods = (TextView)convertView.findViewById(R.id.goods);
        	if(dataMaps.get(position).get("hotline").toString().equals("")){
        		hotLine.setVisibility(View.GONE);
        	}else{
        		hotLine.setVisibility(View.VISIBLE);
        		hotLine.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which requires the call-phone permission.
						Intent intent = new Intent(Intent.ACTION_CALL,  
			                    Uri.parse("tel:" + dataMaps.get(position).get("hotline").toString()));  
			            startActivity(intent);   
					}
				});
        	}
        	RelativeLayout toDetails = (RelativeLayout)convertView.findViewById(R.id.toInfo); 
        	tGoods.setText(dataMaps.get(position).get("goods").toString());
        	toDetails.setTag(dataMaps.get(position).get("id"));
        	// Opens the details only on ACTION_UP. Returning true for every event consumes the
        	// whole touch sequence. The row id goes in the view tag and the position goes as an
        	// extra, so onActivityResult can update this same row.
        	toDetails.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent action) {
					if(action.getAction()==MotionEvent.ACTION_UP){
						Intent in = new Intent(getApplicationContext(),IndexDetailsActivity.class);
						in.putExtra("id",arg0.getTag().toString());
						in.putExtra("position", position);						
						startActivityForResult(in,BaseConst.REQUESTCODE);
					}
					return true;
				}				
			});
        	// Order matters: a timed-out quote shows as finished even if its status would also
        	// count as taken.
        	if(dataMaps.get(position).get("isTimeOut").toString().equals("1")){
        		qdButton.setText("已完成");
            	qdButton.setBackgroundDrawable(CommonUtil.getDrawable(R.drawable.icon_gray_btn));
            	qdButton.setOnClickListener(null);
            }else if((FormatUtil.toInt(dataMaps.get(position).get("status").toString())>2)){
            	qdButton.setText("已抢");
            	qdButton.setBackgroundDrawable(CommonUtil.getDrawable(R.drawable.icon_gray_btn));
            	qdButton.setOnClickListener(null);
            }else{
            	qdButton.setText("抢单");
            	qdButton.setBackgroundDrawable(CommonUtil.getDrawable(R.drawable.icon_green_btn));
            	// The id is stored as the tag so the confirm dialog's callback can read it back
            	// from the clicked view.
            	qdButton.setTag(dataMaps.get(position).get("id"));
            	qdButton.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(final View v) {  
    					 new AlertDialog.Builder(IndexActivity.this).setTitle("星河运输")  
    					      .setMessage("是否确定要抢此订单？" + dataMaps.get(position).get("goods"))  
    					      .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
    					          public void onClick(DialogInterface dialog, int which) {  
    					        	  sendData(v.getTag().toString(),position); 	  
    					          } 
    					      })  
    					      .setNegativeButton("取消", new DialogInterface.OnClickListener() {  
    					          public void onClick(DialogInterface dialog, int which) {  
    					        	 
    					          }
    					    })  
    					    .show();  
    				}
    			});
            }
        	// super.getView binds the mapped text fields into the view inflated above; because
        	// convertView is not null, the base class reuses it instead of inflating another.
        	return super.getView(position, convertView, parent);  
    	}   
    }
    
    /**
     * Claims quote id using the stored serverKey and the current coordinates. On a 200 reply it
     * first saves the returned serverKey. If "d" is "Y" it opens RenwuActivity with falgtap 2;
     * otherwise it shows the server's msg.
     */
    private void sendData(String id,final int position){
    	progressDialog.show();
    	RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("serverKey", serverKey);
        params.put("latitude", BaseConst.BD_latitude);
        params.put("lontitude", BaseConst.BD_longitude);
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
						// The key is saved before "d" is checked, so it is also updated when a
						// claim is rejected. A reply without serverKey throws, and the catch shows
						// the exception message.
						msp.putString("serverKey", arg2.getString("serverKey"));						
						msp.commit();		
						if(arg2.getString("d").equals("Y")){
							Intent intent=new Intent(getApplicationContext(),RenwuActivity.class);
							intent.putExtra("falgtap", 2);
							startActivity(intent);
							CommonUtil.alter("抢单成功，去尽快安排司机。");
						}
						else{
							CommonUtil.alter(arg2.getString("msg"));
						}
					} catch (Exception e) {
						CommonUtil.alter(e.getMessage());
					}
				}
			}
		});
    }
    
    @Override
    protected void onResume() {
    	JPushInterface.onResume(this);
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	JPushInterface.onPause(this);
    	super.onPause();
    }
}
