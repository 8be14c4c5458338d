/*
 * Screen for entering the actual picked-up quantity of one record, with a unit and up to nine
 * photos. onCreate reads the record id and list position from the Intent, then getData fetches the
 * saved quantity, unit, origin, destination and image URLs and fills the nine photo slots.
 * Touching a slot records which slot it is and offers camera or gallery. onActivityResult
 * compresses the chosen image into one shared temp file, shows it, uploads it and stores the
 * returned URL in that slot's imgN field. submitClick posts the quantity, unit and comma-joined
 * URLs, and on success hands the position back to the caller.
 */
package com.jy.wuliuc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jy.wuliuc.common.BaseConst;
import com.jy.wuliuc.util.CommonUtil;
import com.jy.wuliuc.util.FormatUtil;
import com.jy.wuliuc.util.HttpUtil;
import com.jy.wuliuc.util.ImageFactory;
import com.jy.wuliuc.util.XUtilsHelper;
import com.jy.wuliuc.view.MyConfirmDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*
 *实提量
 */
@ContentView(R.layout.activity_stl)
public class StlActivity extends UcenterActivity {
	/**
	 * Record id from the Intent; it is sent as "id" when loading and as "lid" when saving.
	 */
	private String id = "";
	/**
	 * Row position passed in by the caller and returned unchanged in the "ok" result; it is 0 when
	 * the extra is absent.
	 */
	private int position = 0;
	private String serverKey = "";
	/**
	 * Origin and destination are display only: getData fills them and submitClick never reads
	 * them.
	 */
	@ViewInject(R.id.origin)
	private TextView tv_origin;
	@ViewInject(R.id.destination)
	private TextView tv_destination;
	@ViewInject(R.id.et_truepick)
	private EditText et_truepick;
	/**
	 * Unit field; tapping it opens the fixed list built in onCreate, and getData falls back to 吨
	 * when the server sends an empty unit.
	 */
	@ViewInject(R.id.et_pickunit)
	private EditText et_pickunit;
	/**
	 * Photo slots 1 to 9 (url1..url9 with iv_del1..iv_del9) are driven by imgclick,
	 * onActivityResult and imgclickDel through fields with the same number; slots 4 to 9 keep
	 * their img and bitmap fields next to their views, slots 1 to 3 keep them further down.
	 */
	@ViewInject(R.id.url1)
	private ImageView iv_url1;
	@ViewInject(R.id.url2)
	private ImageView iv_url2;
	@ViewInject(R.id.url3)
	private ImageView iv_url3;
	@ViewInject(R.id.url4)
	private ImageView iv_url4;
	@ViewInject(R.id.iv_del1)
	private ImageView iv_del1;
	@ViewInject(R.id.iv_del2)
	private ImageView iv_del2;
	@ViewInject(R.id.iv_del3)
	private ImageView iv_del3;
	@ViewInject(R.id.iv_del4)
	private ImageView iv_del4;
	@ViewInject(R.id.btn_submit)
	private Button btn_submit;
	/**
	 * Server URL of slot 4's photo, or "" when the slot is empty; submitClick skips "" values.
	 */
	private String img4 = "";
	/**
	 * Preview decoded for slot 4; it is recycled before a new one replaces it.
	 */
	private Bitmap bitmap4 = null;
	@ViewInject(R.id.url5)
	private ImageView iv_url5;
	@ViewInject(R.id.iv_del5)
	private ImageView iv_del5;
	private String img5 = "";
	private Bitmap bitmap5 = null;
	@ViewInject(R.id.url6)
	private ImageView iv_url6;
	@ViewInject(R.id.iv_del6)
	private ImageView iv_del6;
	private String img6 = "";
	private Bitmap bitmap6 = null;
	@ViewInject(R.id.url7)
	private ImageView iv_url7;
	@ViewInject(R.id.iv_del7)
	private ImageView iv_del7;
	private String img7 = "";
	private Bitmap bitmap7 = null;
	@ViewInject(R.id.url8)
	private ImageView iv_url8;
	@ViewInject(R.id.iv_del8)
	private ImageView iv_del8;
	private String img8 = "";
	private Bitmap bitmap8 = null;
	@ViewInject(R.id.url9)
	private ImageView iv_url9;
	@ViewInject(R.id.iv_del9)
	private ImageView iv_del9;
	private String img9 = "";
	private Bitmap bitmap9 = null;

	/**
	 * Slot (1 to 9) of the delete button touched last; it is set on every touch event and read
	 * later by mcd2's confirm handler.
	 */
	private int delFlag;
	/**
	 * URLs for slots 1 to 3, same rule as img4: "" means no photo; set by getData or a successful
	 * upload and cleared by delete.
	 */
	private String img1 = "";
	private String img2 = "";
	private String img3 = "";
	/**
	 * Camera/gallery chooser, built on the first ACTION_UP on a slot and then reused; its handlers
	 * read cameraRequest and pickRequest when a button is pressed, so they follow the slot touched
	 * last.
	 */
	private MyConfirmDialog mcd1 = null;
	/**
	 * Delete confirmation; a new dialog replaces it on each ACTION_UP on a delete button.
	 */
	private MyConfirmDialog mcd2 = null;
	/**
	 * Single output file for every compressed image, whatever the slot. Each result is decoded
	 * into its slot's bitmap right after compression, and the file's name is sent as the upload
	 * name: a path ending in /temp1.png yields fileUploadeFileName temp1.png.
	 */
	private String TEMP_IMAGE_PATH1 = Environment.getExternalStorageDirectory().getPath() + "/temp1.png";
	/**
	 * Request codes for the slot touched last: 201..209 for the camera and 101..109 for the
	 * gallery, with the slot as the last digit. The defaults point at slot 1.
	 */
	private int cameraRequest = 201;

	private int pickRequest = 101;
	/**
	 * Previews for slots 1 to 3, recycled before being replaced.
	 */
	private Bitmap bitmap1 = null;
	private Bitmap bitmap2 = null;
	private Bitmap bitmap3 = null;

	/**
	 * Source of the image to compress: the camera's output file after a shot, or the path resolved
	 * from the gallery URI after a pick. It starts as the camera's file, so a shot still reaches
	 * onActivityResult when the screen was recreated while the camera was open.
	 */
	private String TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/temp.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Binds the @ViewInject fields and @Event handlers; it has to run before any injected view
		// is used below.
		x.view().inject(this);

		Intent i = this.getIntent();
		// getStringExtra gives null when the caller supplied no "id".
		this.id = i.getStringExtra("id");
		this.position = i.getIntExtra("position", 0);
		// A copy of the inherited key taken at creation. getData sends this copy, while
		// submitClick sends super.serverKey.
		this.serverKey = super.serverKey;

		// 返回
		ImageButton ib_back = (ImageButton) findViewById(R.id.back);
		// The toolbar back button and the hardware back key in onKeyDown return the same thing:
		// result code BaseConst.ZTLREQUESTCODE with result "back". A save uses the same result
		// code with "ok", so only the "result" extra tells the two apart.
		ib_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("result", "back");
				StlActivity.this.setResult(BaseConst.ZTLREQUESTCODE, i);
				finish();
			}

		});

		// Tapping the unit field opens a list dialog, and the chosen entry replaces the field
		// text.
		this.et_pickunit.setOnClickListener(new EditText.OnClickListener() {
			public void onClick(View v) {

				// 声明一个弹出框//
				AlertDialog.Builder builder = new AlertDialog.Builder(StlActivity.this);

				// 给对话框添加列表选项//
				final String[] units = { "吨", "千克", "克", "件", "个", "台", "桶", "双", "平方米", "平方厘米", "平方毫米", "米", "厘米",
						"毫米", "升", "毫升", "立方米", "立方厘米", "立方毫米" };

				builder.setItems(units, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// which is the index of the tapped item, so it always falls inside units.
						et_pickunit.setText(units[which]);
					}
				});
				builder.show();
			}
		});

		// Loading starts only after the views are injected and the listeners are set, because the
		// response handler writes into those views.
		this.getData();
	}

	/**
	 * Turns the back key into the same "back" result as the toolbar button; returning true marks
	 * the key as handled, and every other key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.putExtra("result", "back");
			StlActivity.this.setResult(BaseConst.ZTLREQUESTCODE, i);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the stored quantity, unit, route and photos for this.id, with type always "0". The
	 * progress dialog shown here is hidden in onSuccess and in the failure handler.
	 */
	private void getData() {
		this.progressDialog.show();
		RequestParams requestParams = new RequestParams();
		requestParams.put("id", this.id);
		requestParams.put("serverKey", this.serverKey);
		requestParams.put("type", "0");

		HttpUtil.get("getLogisticquoteImgJson.json", requestParams, new JsonHttpResponseHandler() {
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				CommonUtil.alter("服务器响应异常！");
				StlActivity.this.progressDialog.hide();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			// A body that is not JSON, such as an error page, arrives here.
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Routes the text-body failure into the JSON overload with a null body, so both
				// kinds of failure show the same alert and hide the progress dialog.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Hidden before parsing, so a parse error still leaves the screen usable.
				StlActivity.this.progressDialog.hide();
				// Only status 200 is parsed; any other success status just goes on to super.
				if (statusCode == 200) {
					try {
						// The key is stored before "d" is checked, so it is refreshed on both "Y"
						// and error replies; a missing serverKey throws and lands in the catch.
						StlActivity.this.setServerKey(response.getString("serverKey"));

						if (response.getString("d").equals("Y")) {
							String origin = response.getString("origin");
							String destination = response.getString("destination");

							JSONArray url = response.getJSONArray("img");
							String truepick = response.getString("truepick");
							String pickunit = response.getString("pickunit");
							// An empty unit becomes 吨, the first entry of the unit list in
							// onCreate.
							if (pickunit.equals("")) {
								pickunit = "吨";
							}

							StlActivity.this.tv_origin.setText(origin);
							StlActivity.this.tv_destination.setText(destination);
							StlActivity.this.et_truepick.setText(truepick);
							StlActivity.this.et_pickunit.setText(pickunit);

							// Entries fill slots in array order: entry 0 goes to slot 1, and so
							// on. With 3 entries, slots 1 to 3 get images and delete buttons and
							// slots 4 to 9 are untouched; entries past the ninth match no branch
							// and are skipped.
							int imgSize = url.length();
							for (int i = 1; i <= imgSize; i++) {
								JSONObject picUrl = (JSONObject) url.get(i - 1);
								if (i == 1) {
									// Each slot shows the remote image and also keeps its URL in
									// imgN, so a submit without changes sends the same URLs back.
									XUtilsHelper.getInstance().bindCommonImage(iv_url1, picUrl.getString("img"), true);
									img1 = picUrl.getString("img");
									iv_del1.setVisibility(View.VISIBLE);
								}
								if (i == 2) {
									XUtilsHelper.getInstance().bindCommonImage(iv_url2, picUrl.getString("img"), true);
									img2 = picUrl.getString("img");
									iv_del2.setVisibility(View.VISIBLE);
								}
								if (i == 3) {
									XUtilsHelper.getInstance().bindCommonImage(iv_url3, picUrl.getString("img"), true);
									img3 = picUrl.getString("img");
									iv_del3.setVisibility(View.VISIBLE);
								}
								if (i == 4) {
									XUtilsHelper.getInstance().bindCommonImage(iv_url4, picUrl.getString("img"), true);
									img4 = picUrl.getString("img");
									iv_del4.setVisibility(View.VISIBLE);
								}
								if (i == 5) {
									XUtilsHelper.getInstance().bindCommonImage(iv_url5, picUrl.getString("img"), true);
									img5 = picUrl.getString("img");
									iv_del5.setVisibility(View.VISIBLE);
								}
								if (i == 6) {
									XUtilsHelper.getInstance().bindCommonImage(iv_url6, picUrl.getString("img"), true);
									img6 = picUrl.getString("img");
									iv_del6.setVisibility(View.VISIBLE);
								}
								if (i == 7) {
									XUtilsHelper.getInstance().bindCommonImage(iv_url7, picUrl.getString("img"), true);
									img7 = picUrl.getString("img");
									iv_del7.setVisibility(View.VISIBLE);
								}
								if (i == 8) {
									XUtilsHelper.getInstance().bindCommonImage(iv_url8, picUrl.getString("img"), true);
									img8 = picUrl.getString("img");
									iv_del8.setVisibility(View.VISIBLE);
								}
								if (i == 9) {
									XUtilsHelper.getInstance().bindCommonImage(iv_url9, picUrl.getString("img"), true);
									img9 = picUrl.getString("img");
									iv_del9.setVisibility(View.VISIBLE);
								}
							}

						} else {
							// Any "d" other than "Y" shows the server's msg and leaves the form
							// empty.
							CommonUtil.alter(response.getString("msg"));
						}
					} catch (Exception e) {
						// Catches missing keys or wrong types in the JSON and an array entry that
						// is not an object, and shows the exception's message.
						CommonUtil.alter(e.getMessage());
					}
				}
				super.onSuccess(statusCode, headers, response);
			}

		});
	}

	/**
	 * Validates the quantity, joins the slot URLs and posts the save; the screen closes only when
	 * the server answers "d" = "Y".
	 */
	@Event(R.id.btn_submit)
	private void submitClick(View view) {
		double true_pick = FormatUtil.toDouble(this.et_truepick.getText());
		String pickunit = this.et_pickunit.getText().toString();

		// Only a converted value equal to 0 is blocked here; negative values pass.
		if (true_pick == 0) {
			CommonUtil.alter("实提量不能为空。");
			return;
		}

		// Builds the URL list in slot order with a leading comma before each non-empty URL, then
		// drops the first character. Example: img1 = "a", img3 = "c", all others "" gives ",a,c"
		// and then "a,c". With no photos it stays "" and is sent that way.
		String _img = "";
		if (!this.img1.equals("")) {
			_img += "," + this.img1;
		}
		if (!this.img2.equals("")) {
			_img += "," + this.img2;
		}
		if (!this.img3.equals("")) {
			_img += "," + this.img3;
		}
		if (!this.img4.equals("")) {
			_img += "," + this.img4;
		}
		if (!this.img5.equals("")) {
			_img += "," + this.img5;
		}
		if (!this.img6.equals("")) {
			_img += "," + this.img6;
		}
		if (!this.img7.equals("")) {
			_img += "," + this.img7;
		}
		if (!this.img8.equals("")) {
			_img += "," + this.img8;
		}
		if (!this.img9.equals("")) {
			_img += "," + this.img9;
		}
		if (_img.length() > 0) {
			_img = _img.substring(1);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("serverKey", super.serverKey);
		// num is the parsed double turned back into text, not the raw field text.
		map.put("num", FormatUtil.toString(true_pick));
		map.put("unit", FormatUtil.toString(pickunit));
		map.put("url", _img);
		// The record id goes out as lid here, while getData sends it as id.
		map.put("lid", this.id);

		// On "d" = "Y" the caller gets result "ok" and this row's position back. Otherwise the
		// server's "msg" is shown and the screen stays open. The response's serverKey goes to
		// setServerKey before "d" is checked. A reply that can't be read is reported as such.
		XUtilsHelper.getInstance().post("saveTruePickApp.htm", map, new XUtilsHelper.XCallBack() {
			@SuppressLint("NewApi")
			public void onResponse(String result) {
				progressDialog.hide();
				try {
					JSONObject response = new JSONObject(result);
					StlActivity.this.setServerKey(response.get("serverKey").toString());

					if (response.getString("d").equals("Y")) {
						Intent i = new Intent();
						i.putExtra("result", "ok");
						// The caller gets back the position it passed in, so it can update that
						// row.
						i.putExtra("position", StlActivity.this.position);
						StlActivity.this.setResult(BaseConst.ZTLREQUESTCODE, i);
						finish();
					} else {
						CommonUtil.alter(response.getString("msg"));
					}
				} catch (JSONException e) {
					// A missing serverKey, d or msg also throws JSONException and ends here, even
					// when the body itself is valid JSON.
					CommonUtil.alter("服务器响应异常！");
				}
			}
		});
	}

	/**
	 * Touch handler shared by all nine photo slots. On every event it points cameraRequest and
	 * pickRequest at the touched slot; a touch on url4, for example, gives 204 and 104.
	 */
	@Event(value = { R.id.url1, R.id.url2, R.id.url3, R.id.url4, R.id.url5, R.id.url6, R.id.url7, R.id.url8, R.id.url9 }, type = View.OnTouchListener.class)
	private boolean imgclick(View view, MotionEvent event) {
		if (view.getId() == R.id.url1) {
			this.cameraRequest = 201;
			this.pickRequest = 101;
		} else {
			if (view.getId() == R.id.url2) {
				this.cameraRequest = 202;
				this.pickRequest = 102;
			} else if (view.getId() == R.id.url3) {
				this.cameraRequest = 203;
				this.pickRequest = 103;
			} else if (view.getId() == R.id.url4) {
				this.cameraRequest = 204;
				this.pickRequest = 104;
			} else if (view.getId() == R.id.url5) {
				this.cameraRequest = 205;
				this.pickRequest = 105;
			} else if (view.getId() == R.id.url6) {
				this.cameraRequest = 206;
				this.pickRequest = 106;
			} else if (view.getId() == R.id.url7) {
				this.cameraRequest = 207;
				this.pickRequest = 107;
			} else if (view.getId() == R.id.url8) {
				this.cameraRequest = 208;
				this.pickRequest = 108;
			} else if (view.getId() == R.id.url9) {
				this.cameraRequest = 209;
				this.pickRequest = 109;
			}
		}

		// Only the finger lift opens the chooser, so one tap shows it once and not on both down
		// and up.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Reusing one dialog for every slot works because the listeners read cameraRequest and
			// pickRequest at click time, not when the dialog is built.
			if (mcd1 == null) {
				mcd1 = new MyConfirmDialog(this, "上传图片", "拍照上传", "本地上传");
				mcd1.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {
					public void doConfirm() {// 点击继续按钮
						// Reset to the camera's file because a gallery pick in onActivityResult
						// overwrites TEMP_IMAGE_PATH with the picked image's path.
						TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/temp.png";
						Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Uri imageUri = Uri.fromFile(new File(TEMP_IMAGE_PATH));
						// With EXTRA_OUTPUT the camera writes the full image to this file, which
						// the 2NN branches of onActivityResult read back.
						takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						// 拍照
						startActivityForResult(takePhotoIntent, cameraRequest);
					}

					public void doCancel() {
						Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
						pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						// 选择图片
						startActivityForResult(pickIntent, pickRequest);
					}
				});
			}
			mcd1.show();
			// Returning false on ACTION_UP lets the event fall through. Returning true on the
			// other actions, ACTION_DOWN included, keeps the rest of the gesture coming to this
			// listener, so ACTION_UP arrives.
			return false;
		}
		return true;

	}

	/**
	 * Touch handler for the nine delete buttons, built like imgclick: every event stores the slot
	 * in delFlag, and ACTION_UP asks for confirmation.
	 */
	@Event(value = { R.id.iv_del1, R.id.iv_del2, R.id.iv_del3, R.id.iv_del4, R.id.iv_del5, R.id.iv_del6, R.id.iv_del7,
			R.id.iv_del8, R.id.iv_del9 }, type = View.OnTouchListener.class)
	private boolean imgclickDel(View view, MotionEvent event) {

		if (view.getId() == R.id.iv_del1) {
			this.delFlag = 1;
		} else {
			if (view.getId() == R.id.iv_del2) {
				this.delFlag = 2;
			} else if (view.getId() == R.id.iv_del3) {
				this.delFlag = 3;
			} else if (view.getId() == R.id.iv_del4) {
				this.delFlag = 4;
			} else if (view.getId() == R.id.iv_del5) {
				this.delFlag = 5;
			} else if (view.getId() == R.id.iv_del6) {
				this.delFlag = 6;
			} else if (view.getId() == R.id.iv_del7) {
				this.delFlag = 7;
			} else if (view.getId() == R.id.iv_del8) {
				this.delFlag = 8;
			} else if (view.getId() == R.id.iv_del9) {
				this.delFlag = 9;
			}
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The confirm handler reads delFlag when pressed, which is the slot whose button was
			// lifted.
			mcd2 = new MyConfirmDialog(this, "提醒，你确定要删除吗？", "我确定", "不删了");
			mcd2.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {
				public void doConfirm() {// 点击继续按钮
					StlActivity.this.mcd2.dismiss();

					// Clearing puts back the R.drawable.tp placeholder, empties imgN so
					// submitClick leaves the slot out, and hides the delete button. Nothing is
					// sent to the server until the next submit.
					if (StlActivity.this.delFlag == 1) {
						StlActivity.this.iv_url1.setImageResource(R.drawable.tp);
						StlActivity.this.img1 = "";
						StlActivity.this.iv_del1.setVisibility(View.GONE);
					} else if (StlActivity.this.delFlag == 2) {
						StlActivity.this.iv_url2.setImageResource(R.drawable.tp);
						StlActivity.this.img2 = "";
						StlActivity.this.iv_del2.setVisibility(View.GONE);
					} else if (StlActivity.this.delFlag == 3) {
						StlActivity.this.iv_url3.setImageResource(R.drawable.tp);
						StlActivity.this.img3 = "";
						StlActivity.this.iv_del3.setVisibility(View.GONE);
					} else if (StlActivity.this.delFlag == 4) {
						StlActivity.this.iv_url4.setImageResource(R.drawable.tp);
						StlActivity.this.img4 = "";
						StlActivity.this.iv_del4.setVisibility(View.GONE);
					} else if (StlActivity.this.delFlag == 5) {
						StlActivity.this.iv_url5.setImageResource(R.drawable.tp);
						StlActivity.this.img5 = "";
						StlActivity.this.iv_del5.setVisibility(View.GONE);
					} else if (StlActivity.this.delFlag == 6) {
						StlActivity.this.iv_url6.setImageResource(R.drawable.tp);
						StlActivity.this.img6 = "";
						StlActivity.this.iv_del6.setVisibility(View.GONE);
					} else if (StlActivity.this.delFlag == 7) {
						StlActivity.this.iv_url7.setImageResource(R.drawable.tp);
						StlActivity.this.img7 = "";
						StlActivity.this.iv_del7.setVisibility(View.GONE);
					} else if (StlActivity.this.delFlag == 8) {
						StlActivity.this.iv_url8.setImageResource(R.drawable.tp);
						StlActivity.this.img8 = "";
						StlActivity.this.iv_del8.setVisibility(View.GONE);
					} else if (StlActivity.this.delFlag == 9) {
						StlActivity.this.iv_url9.setImageResource(R.drawable.tp);
						StlActivity.this.img9 = "";
						StlActivity.this.iv_del9.setVisibility(View.GONE);
					}

				}

				public void doCancel() {
					StlActivity.this.mcd2.dismiss();
				}

			});
			mcd2.show();
			return false;
		}
		// Same return rule as imgclick: true before the lift, so that ACTION_UP is delivered.
		return true;

	}

	/**
	 * Handles both image sources for all nine slots. 1NN is a gallery pick and 2NN a camera shot,
	 * with slot N. Each branch compresses into TEMP_IMAGE_PATH1, shows the decoded preview and
	 * uploads the file, and the upload reply fills the slot's imgN. Results other than RESULT_OK
	 * reach no branch, so the chooser is dismissed and an upload starts only after a successful
	 * shot or pick.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {

			// Gallery picks need data because the chosen image's URI comes from data.getData().
			if (requestCode == 101 && null != data) {
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				Uri uri = data.getData();
				// The old preview is recycled before it is replaced; the view gets the new bitmap
				// a few lines later.
				if (this.bitmap1 != null) {
					this.bitmap1.recycle();
				}
				// The resolved file path overwrites TEMP_IMAGE_PATH, which is why the camera
				// option resets it before each shot.
				this.TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);
				// Compress before decoding: the preview and the upload both use the compressed
				// copy in TEMP_IMAGE_PATH1.
				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap1 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url1.setImageBitmap(this.bitmap1);
				Map<String, String> params = new HashMap<String, String>();
				// The upload takes its name from TEMP_IMAGE_PATH1, so every slot uploads under the
				// same name, and the returned fileUrl is what tells the slots apart.
				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));

				// The progress dialog shown at the start of the branch is hidden when the upload
				// replies.
				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);
									// A null result from FormatUtil.toJSONObject leaves the slot's
									// URL unchanged and shows no message.
									if (response != null) {
										// Only "n" counts as failure; any other d value stores
										// fileUrl as this slot's URL and shows its delete button.
										// An error while reading the reply is caught and leaves
										// imgN as it was, while the preview already shows the new
										// picture.
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img1 = response.getString("fileUrl");
											iv_del1.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 201) {
				// Camera shot for slot 1. There is no data check, because the photo is read from
				// TEMP_IMAGE_PATH, where EXTRA_OUTPUT had the camera write it. The other steps
				// match 101.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				if (this.bitmap1 != null) {
					this.bitmap1.recycle();
				}
				// TEMP_IMAGE_PATH still holds the camera file set in doConfirm, or the field's
				// starting value.
				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);
				this.bitmap1 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);
				this.iv_url1.setImageBitmap(this.bitmap1);
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));
				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);
									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img1 = response.getString("fileUrl");
											iv_del1.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 102 && null != data) {
				// Gallery pick for slot 2; same steps as 101, writing bitmap2, iv_url2, img2 and
				// iv_del2.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				Uri uri = data.getData();

				if (this.bitmap2 != null) {
					this.bitmap2.recycle();
				}

				this.TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap2 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url2.setImageBitmap(this.bitmap2);
				Map<String, String> params = new HashMap<String, String>();

				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));
				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img2 = response.getString("fileUrl");
											iv_del2.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 202) {
				// Camera shot for slot 2, as in 201 but with slot 2's fields.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				if (this.bitmap2 != null) {
					this.bitmap2.recycle();
				}

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap2 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url2.setImageBitmap(this.bitmap2);
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));

				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img2 = response.getString("fileUrl");
											iv_del2.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 103 && null != data) {
				// Gallery pick for slot 3, as in 101 with bitmap3, iv_url3, img3 and iv_del3.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				Uri uri = data.getData();

				if (this.bitmap3 != null) {
					this.bitmap3.recycle();
				}

				this.TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap3 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url3.setImageBitmap(this.bitmap3);
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));

				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);
									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img3 = response.getString("fileUrl");
											iv_del3.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 203) {
				// Camera shot for slot 3, as in 201 with slot 3's fields.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				if (this.bitmap3 != null) {
					this.bitmap3.recycle();
				}

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap3 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url3.setImageBitmap(this.bitmap3);
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));

				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);
									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img3 = response.getString("fileUrl");
											iv_del3.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 104 && null != data) {
				// Gallery pick for slot 4, as in 101 with bitmap4, iv_url4, img4 and iv_del4.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				Uri uri = data.getData();

				if (this.bitmap4 != null) {
					this.bitmap4.recycle();
				}

				this.TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap4 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url4.setImageBitmap(this.bitmap4);
				Map<String, String> params = new HashMap<String, String>();

				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));
				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img4 = response.getString("fileUrl");
											iv_del4.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 204) {
				// Camera shot for slot 4, as in 201 with slot 4's fields.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				if (this.bitmap4 != null) {
					this.bitmap4.recycle();
				}

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap4 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url4.setImageBitmap(this.bitmap4);
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));

				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img4 = response.getString("fileUrl");
											iv_del4.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 105 && null != data) {
				// Gallery pick for slot 5, as in 101 with slot 5's fields.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				Uri uri = data.getData();

				if (this.bitmap5 != null) {
					this.bitmap5.recycle();
				}

				this.TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap5 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url5.setImageBitmap(this.bitmap5);
				Map<String, String> params = new HashMap<String, String>();

				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));
				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img5 = response.getString("fileUrl");
											iv_del5.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 205) {
				// Camera shot for slot 5, as in 201 with slot 5's fields.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				if (this.bitmap5 != null) {
					this.bitmap5.recycle();
				}

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap5 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url5.setImageBitmap(this.bitmap5);
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));

				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img5 = response.getString("fileUrl");
											iv_del5.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 106 && null != data) {
				// Gallery pick for slot 6, as in 101 with slot 6's fields.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				Uri uri = data.getData();

				if (this.bitmap6 != null) {
					this.bitmap6.recycle();
				}

				this.TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap6 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url6.setImageBitmap(this.bitmap6);
				Map<String, String> params = new HashMap<String, String>();

				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));
				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img6 = response.getString("fileUrl");
											iv_del6.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 206) {
				// Camera shot for slot 6, as in 201 with slot 6's fields.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				if (this.bitmap6 != null) {
					this.bitmap6.recycle();
				}

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap6 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url6.setImageBitmap(this.bitmap6);
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));

				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img6 = response.getString("fileUrl");
											iv_del6.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 107 && null != data) {
				// Gallery pick for slot 7, as in 101 with slot 7's fields.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				Uri uri = data.getData();

				if (this.bitmap7 != null) {
					this.bitmap7.recycle();
				}

				this.TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap7 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url7.setImageBitmap(this.bitmap7);
				Map<String, String> params = new HashMap<String, String>();

				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));
				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img7 = response.getString("fileUrl");
											iv_del7.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 207) {
				// Camera shot for slot 7, as in 201 with slot 7's fields.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				if (this.bitmap7 != null) {
					this.bitmap7.recycle();
				}

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap7 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url7.setImageBitmap(this.bitmap7);
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));

				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img7 = response.getString("fileUrl");
											iv_del7.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 108 && null != data) {
				// Gallery pick for slot 8, as in 101 with slot 8's fields.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				Uri uri = data.getData();

				if (this.bitmap8 != null) {
					this.bitmap8.recycle();
				}

				this.TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap8 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url8.setImageBitmap(this.bitmap8);
				Map<String, String> params = new HashMap<String, String>();

				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));
				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img8 = response.getString("fileUrl");
											iv_del8.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 208) {
				// Camera shot for slot 8, as in 201 with slot 8's fields.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				if (this.bitmap8 != null) {
					this.bitmap8.recycle();
				}

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap8 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url8.setImageBitmap(this.bitmap8);
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));

				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											StlActivity.this.img8 = response.getString("fileUrl");
											iv_del8.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 109 && null != data) {
				// Gallery pick for the last slot, 9, as in 101 with slot 9's fields.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				Uri uri = data.getData();
				if (this.bitmap9 != null) {
					this.bitmap9.recycle();
				}
				this.TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);
				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap9 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url9.setImageBitmap(this.bitmap9);
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));

				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											// A URL stored in slot 9 comes last in submitClick's
											// comma list.
											StlActivity.this.img9 = response.getString("fileUrl");
											iv_del9.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			} else if (requestCode == 209) {
				// Camera shot for slot 9, as in 201; it reads the same shared camera file as every
				// other camera branch.
				this.progressDialog.show();
				if (mcd1 != null) {
					mcd1.dismiss();
				}

				if (this.bitmap9 != null) {
					this.bitmap9.recycle();
				}

				ImageFactory.compressPicture(this.TEMP_IMAGE_PATH, this.TEMP_IMAGE_PATH1);

				this.bitmap9 = BitmapFactory.decodeFile(this.TEMP_IMAGE_PATH1);

				this.iv_url9.setImageBitmap(this.bitmap9);
				Map<String, String> params = new HashMap<String, String>();
				params.put("fileUploadeFileName",
						this.TEMP_IMAGE_PATH1.substring(this.TEMP_IMAGE_PATH1.lastIndexOf("/") + 1));
				params.put("pathType", "company");
				Map<String, File> uploadFiles = new HashMap<String, File>();
				uploadFiles.put("fileUploade", new File(this.TEMP_IMAGE_PATH1));

				XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, uploadFiles,
						new XUtilsHelper.XCallBack() {
							public void onResponse(String result) {
								StlActivity.this.progressDialog.hide();
								try {
									JSONObject response = FormatUtil.toJSONObject(result);

									if (response != null) {
										if (response.get("d").equals("n")) {
											CommonUtil.alter("图片上传失败");
										} else {
											// As for the gallery branch, a stored URL here ends up
											// last in the submitted list.
											StlActivity.this.img9 = response.getString("fileUrl");
											iv_del9.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception e) {

								}
							}
						});
			}
		}
	}

}
