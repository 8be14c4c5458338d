/*
 * Lets the user view and edit the lift fee of one logistics quote and attach up to three pictures
 * to it, then saves both to the server. onCreate reads the quote id and list position from the
 * launching intent, and getData fills origin, destination, the current fee and any existing
 * picture URLs into three slots. Touching a slot picks a picture by camera or gallery;
 * onActivityResult compresses it into one shared temp file, shows it, uploads it and keeps the
 * returned URL in img1, img2 or img3, while the delete icons empty a slot again. submitClick sends
 * the fee with the joined URLs and, on success, finishes with result "ok" and the position for the
 * caller.
 */
package com.jy.wuliuc;

import android.annotation.SuppressLint;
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

/**
 * 设置吊费
 */
@ContentView(R.layout.activity_zdf)
public class ZdfActivity extends UcenterActivity {

    /**
     * Views are filled by x.view().inject in onCreate, so none of these may be touched before that
     * call.
     */
    @ViewInject(R.id.origin)
    private TextView            tv_origin;
    @ViewInject(R.id.destination)
    private TextView            tv_destination;
    @ViewInject(R.id.et_liftfee)
    private EditText            et_liftfee;

    /**
     * Picture slots; touching one runs imgclick, which opens the camera-or-gallery dialog for that
     * slot.
     */
    @ViewInject(R.id.url1)
    private ImageView           iv_url1;
    @ViewInject(R.id.url2)
    private ImageView           iv_url2;
    @ViewInject(R.id.url3)
    private ImageView           iv_url3;

    /**
     * Delete icons, made visible when a slot receives a server URL, either from getData or from a
     * successful upload, and hidden again by the delete dialog.
     */
    @ViewInject(R.id.iv_del1)
    private ImageView           iv_del1;
    @ViewInject(R.id.iv_del2)
    private ImageView           iv_del2;
    @ViewInject(R.id.iv_del3)
    private ImageView           iv_del3;

    @ViewInject(R.id.btn_submit)
    private Button              btn_submit;
    /**
     * Quote id from the launching intent; it is sent as "id" when loading and as "lid" when
     * saving.
     */
    private String              id              = "";
    /**
     * List position from the intent, 0 if absent, handed back unchanged in the success result so
     * the caller can find the edited entry.
     */
    private int                 position        = 0;
    /**
     * Copy of the parent's key taken in onCreate; getData sends this copy, while submitClick reads
     * super.serverKey.
     */
    private String              serverKey       = "";
    /**
     * Server URLs of the three slots. An empty string marks an empty slot, and submitClick leaves
     * such slots out of the list it sends.
     */
    private String              img1            = "";
    private String              img2            = "";
    private String              img3            = "";
    /**
     * mcd1 is the picture-source dialog, built once and reused; mcd2 is the delete dialog, rebuilt
     * on every delete tap.
     */
    private MyConfirmDialog     mcd1            = null;
    private MyConfirmDialog     mcd2            = null;
    /**
     * Starts as the camera's file, so a shot still reaches onActivityResult when the screen was
     * recreated while the camera was open.
     */
    private String              TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/temp.png";
    /**
     * Every picture, from either source, is compressed into this single file before display and
     * upload, so each new pick overwrites the compressed copy of the previous one.
     */
    private String              TEMP_IMAGE_PATH1 = Environment.getExternalStorageDirectory().getPath() + "/temp1.png";
    /**
     * Slot number (1 to 3) from the latest delete-icon touch, read by the delete dialog's confirm
     * callback to know which slot to empty.
     */
    private int                 delFlag;
    /**
     * Request codes for the slot being filled: camera 201 to 203 and gallery 101 to 103, the last
     * digit being the slot. onActivityResult branches on these numbers to pick the slot; the
     * defaults point at slot 1.
     */
    private int                 cameraRequest   = 201;
    private int                 pickRequest     = 101;
    /** 压缩 */
    private Bitmap              bitmap1         = null;
    /**
     * One bitmap per slot, so a new picture recycles only the previous picture of the same slot.
     */
    private Bitmap              bitmap2         = null;
    private Bitmap              bitmap3         = null;

    /**
     * 捕捉返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The hardware back key returns "back" under ZDFREQUESTCODE and returns true to consume
        // the event, so the default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent data = new Intent();
            data.putExtra("result", "back");
            setResult(BaseConst.ZDFREQUESTCODE, data);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Order matters: views are injected before any is used, and id is read before getData, which
     * sends it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册控件
        x.view().inject(this);
        Intent intent = this.getIntent();
        id = intent.getStringExtra("id");
        position = intent.getIntExtra("position", 0);
        serverKey = super.serverKey;

        // The on-screen back button also returns "back", but under BaseConst.REQUESTCODE rather
        // than the ZDFREQUESTCODE that onKeyDown uses.
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent data = new Intent();
                data.putExtra("result", "back");
                setResult(BaseConst.REQUESTCODE, data);
                finish();
            }
        });
        this.getData();
    }

    /**
     * Loads the quote with a GET to getLogisticquoteImgJson.json carrying id, the key and type
     * "1"; the progress dialog stays up until the success or failure callback hides it.
     */
    private void getData() {
        progressDialog.show();
        RequestParams pa = new RequestParams();
        pa.put("id", id);
        pa.put("serverKey", serverKey);
        pa.put("type", "1");
        HttpUtil.get("getLogisticquoteImgJson.json", pa, new JsonHttpResponseHandler() {
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                CommonUtil.alter("服务器响应异常！");
                progressDialog.hide();
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            public void onSuccess(int statusCode, Header[] headers, JSONObject responses) {
                progressDialog.hide();
                // Only a 200 response is read; for any other status the success callback just
                // hides the progress dialog.
                if (statusCode == 200) {
                    try {
                        // The returned key is stored before "d" is checked, so it is kept even
                        // when the server refuses the request.
                        ZdfActivity.this.setServerKey(responses.getString("serverKey"));
                        if (responses.getString("d").equals("Y")) {
                            String origin = responses.getString("origin");
                            String destination = responses.getString("destination");
                            JSONArray imgs = responses.getJSONArray("img");
                            String liftfee = responses.getString("liftfee");
                            tv_origin.setText(origin);
                            tv_destination.setText(destination);
                            et_liftfee.setText(liftfee);
                            // The counter starts at 1 to match the slot numbers, so entry i-1
                            // fills slot i. Entries after the third match no branch and are
                            // ignored; with two entries, slots 1 and 2 get pictures, URLs and
                            // delete icons while slot 3 keeps its placeholder.
                            for (int i = 1; i <= imgs.length(); i++) {
                                JSONObject obj = (JSONObject) imgs.get(i - 1);
                                if (i == 1) {
                                    XUtilsHelper.getInstance().bindCommonImage(iv_url1, obj.getString("img"), true);
                                    img1 = obj.getString("img");
                                    iv_del1.setVisibility(View.VISIBLE);
                                }
                                if (i == 2) {
                                    XUtilsHelper.getInstance().bindCommonImage(iv_url2, obj.getString("img"), true);
                                    img2 = obj.getString("img");
                                    iv_del2.setVisibility(View.VISIBLE);
                                }
                                if (i == 3) {
                                    XUtilsHelper.getInstance().bindCommonImage(iv_url3, obj.getString("img"), true);
                                    img3 = obj.getString("img");
                                    iv_del3.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            CommonUtil.alter(responses.getString("msg"));
                        }

                    } catch (Exception e) {
                        // A missing key or an entry that is not an object stops filling at that
                        // point and shows the exception's message; fields already set stay set.
                        CommonUtil.alter(e.getMessage());
                    }
                }
                super.onSuccess(statusCode, headers, responses);
            }

        });

    }

    /**
     * 点击事件处理
     * 
     * @param view
     */

    @Event(R.id.btn_submit)
    private void submitClick(View view) {
        double liftfee = FormatUtil.toDouble(et_liftfee.getText());
        if (liftfee == 0) {
            CommonUtil.alter("总吊费不能为空。");
            return;
        }
        // Each non-empty URL is appended with a leading comma and the first comma is cut
        // afterwards, so empty slots leave no gaps: img1 "a", img2 "", img3 "c" builds ",a,c" and
        // sends "a,c". With all slots empty, an empty string is sent.
        String imgURL = "";
        if (!img1.equals("")) {
            imgURL = "," + img1;
        }
        if (!img2.equals("")) {
            imgURL = imgURL + "," + img2;
        }
        if (!img3.equals("")) {
            imgURL = imgURL + "," + img3;
        }
        if (imgURL.length() > 0) {
            imgURL = imgURL.substring(1);
        }
        Map<String, String> param = new HashMap<String, String>();
        param.put("serverKey", super.serverKey);
        // The fee is sent as FormatUtil.toString of the parsed number, not as the raw text from
        // the field.
        param.put("liftfee", FormatUtil.toString(liftfee));
        param.put("url", imgURL);
        param.put("lid", id);
        // POSTs to saveLiftFeeApp.htm; the reply's key is passed to setServerKey before "d" is
        // checked, so it is kept whatever the outcome.
        XUtilsHelper.getInstance().post("saveLiftFeeApp.htm", param, new XUtilsHelper.XCallBack() {
            @SuppressLint("NewApi")
            @Override
            public void onResponse(String response) {
                progressDialog.hide(); // 隐藏动画
                try {
                    JSONObject obj = new JSONObject(response);
                    ZdfActivity.this.setServerKey(obj.get("serverKey").toString());
                    // On "Y" the caller receives "ok" plus the original position under
                    // ZDFREQUESTCODE and the screen closes; otherwise the server's message is
                    // shown and the screen stays open. A reply that is not JSON or lacks
                    // "serverKey" or "d" raises JSONException and shows the generic error.
                    if (obj.getString("d").equals("Y")) {
                        Intent data = new Intent();
                        data.putExtra("result", "ok");
                        data.putExtra("position", position);
                        setResult(BaseConst.ZDFREQUESTCODE, data);
                        finish();
                    } else {
                        CommonUtil.alter(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    CommonUtil.alter("服务器响应异常！");
                }
            }
        });

    }

    /**
     * 上传图片
     * 
     * @param view
     * @param e
     */
    @Event(value = { R.id.url1, R.id.url2, R.id.url3 }, type = View.OnTouchListener.class)
    private boolean imgclick(View view, MotionEvent e) {

        // Runs on every touch event of a slot, not only taps. Returning true for ACTION_DOWN and
        // moves keeps this view receiving the gesture so that ACTION_UP arrives; ACTION_UP opens
        // the dialog and returns false. The request codes are set on each event before that check.
        if (view.getId() == R.id.url1) {
            cameraRequest = 201;
            pickRequest = 101;
        } else if (view.getId() == R.id.url2) {
            cameraRequest = 202;
            pickRequest = 102;
        } else if (view.getId() == R.id.url3) {
            cameraRequest = 203;
            pickRequest = 103;
        }
        if (e.getAction() == MotionEvent.ACTION_UP) {
            // The dialog is built once and reused. Its listener reads cameraRequest and pickRequest when a
            // button is pressed, so it uses the slot from the latest touch.
            if (mcd1 == null) {
                mcd1 = new MyConfirmDialog(ZdfActivity.this, "上传图片", "拍照上传", "本地上传");
                mcd1.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {
                    @Override
                    public void doConfirm() {
                        // A gallery pick overwrites TEMP_IMAGE_PATH with the picked file's path,
                        // so it is reset here before the camera is told where to write.
                        TEMP_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath() + "/temp.png";
                        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // With EXTRA_OUTPUT the camera writes its picture to this file, and the
                        // 201 to 203 branches of onActivityResult compress from it.
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_IMAGE_PATH)));
                        startActivityForResult(getImageByCamera, cameraRequest);
                    }

                    @Override
                    public void doCancel() {
                        Intent getImage = new Intent(Intent.ACTION_PICK, null);
                        getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(getImage, pickRequest);
                    }

                });

            }
            mcd1.show();
        } else {
            return true;
        }

        return false;
    }

    /**
     * 删除图片
     * 
     * @param view
     * @param e
     */
    @Event(value = { R.id.iv_del1, R.id.iv_del2, R.id.iv_del3 }, type = View.OnTouchListener.class)
    private boolean imgclickDel(View view, MotionEvent e) {
        // Like imgclick, consumes events until ACTION_UP so the lift arrives, recording the
        // touched icon's slot on every event.
        if (view.getId() == R.id.iv_del1) {
            delFlag = 1;
        } else if (view.getId() == R.id.iv_del2) {
            delFlag = 2;
        } else if (view.getId() == R.id.iv_del3) {
            delFlag = 3;
        }

        if (e.getAction() == MotionEvent.ACTION_UP) {
            // The callbacks below dismiss through the mcd2 field, which holds this dialog until
            // another delete tap replaces it.
            mcd2 = new MyConfirmDialog(this, "提醒，你确定要删除吗？", "我确定", "不删了");
            mcd2.setClicklistener(new MyConfirmDialog.ClickListenerInterface() {

                public void doConfirm() {

                    mcd2.dismiss();
                    // Confirm puts back the placeholder drawable, empties the slot's URL so
                    // submitClick leaves it out, and hides the icon.
                    if (delFlag == 1) {
                        iv_url1.setImageResource(R.drawable.tp);
                        img1 = "";
                        iv_del1.setVisibility(View.GONE);
                    } else if (delFlag == 2) {
                        iv_url2.setImageResource(R.drawable.tp);
                        img2 = "";
                        iv_del2.setVisibility(View.GONE);
                    } else if (delFlag == 3) {
                        iv_url3.setImageResource(R.drawable.tp);
                        img3 = "";
                        iv_del3.setVisibility(View.GONE);
                    }

                }

                public void doCancel() {
                    mcd2.dismiss();
                }
            });

            mcd2.show();
        } else {
            return true;
        }

        return false;
    }

    /**
     * Handles the six picture requests; any result other than RESULT_OK, such as a cancelled
     * camera or gallery, is ignored. Gallery branches need data for the URI and do nothing when it
     * is null; camera branches never read data, since the picture is already in TEMP_IMAGE_PATH.
     * Each branch dismisses the source dialog if it exists, recycles the slot's old bitmap,
     * compresses into TEMP_IMAGE_PATH1, shows the result and uploads it.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == 101 && data != null) {
                progressDialog.show();
                // mcd1 is null when the screen was recreated while the gallery or camera was open.
                if (mcd1 != null) {
                    mcd1.dismiss();
                }
                Uri uri = data.getData();
                if (bitmap1 != null) {
                    bitmap1.recycle();
                }
                // ImageFactory.getPath turns the gallery URI into a file path, which becomes the
                // compression source.
                TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);
                ImageFactory.compressPicture(TEMP_IMAGE_PATH, TEMP_IMAGE_PATH1);
                bitmap1 = BitmapFactory.decodeFile(TEMP_IMAGE_PATH1);
                iv_url1.setImageBitmap(bitmap1);
                // 上传文件
                Map<String, String> params = new HashMap<String, String>();
                // The uploaded name is the text after the last slash, here "temp1.png" for every
                // pick.
                String fileName = TEMP_IMAGE_PATH1.substring(TEMP_IMAGE_PATH1.lastIndexOf("/") + 1);
                params.put("fileUploadeFileName", fileName);
                params.put("pathType", "company");
                Map<String, File> file = new HashMap<String, File>();
                file.put("fileUploade", new File(TEMP_IMAGE_PATH1));
                // Uploads the compressed file under "fileUploade" to fileUploadOkJson.htm with
                // pathType "company"; the slot's URL changes only when the reply parses and "d" is
                // not "n".
                XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, file, new XUtilsHelper.XCallBack() {

                    @Override
                    public void onResponse(String response) {
                        // The progress dialog is hidden first, so it closes even when the reply is
                        // unreadable. A null parse result or any exception leaves img1 as it was
                        // without an alert, while the new picture is already showing.
                        progressDialog.hide(); // 隐藏动画
                        try {
                            JSONObject obj = FormatUtil.toJSONObject(response);
                            if (obj != null) {
                                if (obj.get("d").equals("n")) {
                                    CommonUtil.alter("图片上传失败");
                                } else {
                                    img1 = obj.getString("fileUrl");
                                    iv_del1.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else if (requestCode == 201) {
                // Camera result for slot 1; same steps as the gallery branch, but compressing
                // straight from the camera's file.
                progressDialog.show();
                if (mcd1 != null) {
                    mcd1.dismiss();
                }
                if (bitmap1 != null) {
                    bitmap1.recycle();
                }
                ImageFactory.compressPicture(TEMP_IMAGE_PATH, TEMP_IMAGE_PATH1);
                bitmap1 = BitmapFactory.decodeFile(TEMP_IMAGE_PATH1);
                iv_url1.setImageBitmap(bitmap1);
                // 上传文件
                Map<String, String> params = new HashMap<String, String>();
                String fileName = TEMP_IMAGE_PATH1.substring(TEMP_IMAGE_PATH1.lastIndexOf("/") + 1);
                params.put("fileUploadeFileName", fileName);
                params.put("pathType", "company");
                Map<String, File> file = new HashMap<String, File>();
                file.put("fileUploade", new File(TEMP_IMAGE_PATH1));
                XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, file, new XUtilsHelper.XCallBack() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.hide(); // 隐藏动画
                        try {
                            JSONObject obj = FormatUtil.toJSONObject(response);
                            if (obj != null) {
                                if (obj.get("d").equals("n")) {
                                    CommonUtil.alter("图片上传失败");
                                } else {
                                    img1 = obj.getString("fileUrl");
                                    iv_del1.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else if (requestCode == 102 && data != null) {
                // Gallery result for slot 2; same steps as slot 1, with bitmap2, iv_url2, img2 and
                // iv_del2.
                progressDialog.show();
                if (mcd1 != null) {
                    mcd1.dismiss();
                }
                Uri uri = data.getData();
                if (bitmap2 != null) {
                    bitmap2.recycle();
                }
                TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);
                ImageFactory.compressPicture(TEMP_IMAGE_PATH, TEMP_IMAGE_PATH1);
                bitmap2 = BitmapFactory.decodeFile(TEMP_IMAGE_PATH1);
                iv_url2.setImageBitmap(bitmap2);
                // 上传文件
                Map<String, String> params = new HashMap<String, String>();
                String fileName = TEMP_IMAGE_PATH1.substring(TEMP_IMAGE_PATH1.lastIndexOf("/") + 1);
                params.put("fileUploadeFileName", fileName);
                params.put("pathType", "company");
                Map<String, File> file = new HashMap<String, File>();
                file.put("fileUploade", new File(TEMP_IMAGE_PATH1));
                XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, file, new XUtilsHelper.XCallBack() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.hide(); // 隐藏动画
                        try {
                            JSONObject obj = FormatUtil.toJSONObject(response);
                            if (obj != null) {
                                if (obj.get("d").equals("n")) {
                                    CommonUtil.alter("图片上传失败");
                                } else {
                                    img2 = obj.getString("fileUrl");
                                    iv_del2.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else if (requestCode == 202) {
                // Camera result for slot 2, compressing from the camera's file into the shared
                // temp file.
                progressDialog.show();
                if (mcd1 != null) {
                    mcd1.dismiss();
                }
                if (bitmap2 != null) {
                    bitmap2.recycle();
                }
                ImageFactory.compressPicture(TEMP_IMAGE_PATH, TEMP_IMAGE_PATH1);
                bitmap2 = BitmapFactory.decodeFile(TEMP_IMAGE_PATH1);
                iv_url2.setImageBitmap(bitmap2);
                // 上传文件
                Map<String, String> params = new HashMap<String, String>();
                String fileName = TEMP_IMAGE_PATH1.substring(TEMP_IMAGE_PATH1.lastIndexOf("/") + 1);
                params.put("fileUploadeFileName", fileName);
                params.put("pathType", "company");
                Map<String, File> file = new HashMap<String, File>();
                file.put("fileUploade", new File(TEMP_IMAGE_PATH1));
                XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, file, new XUtilsHelper.XCallBack() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.hide(); // 隐藏动画
                        try {
                            JSONObject obj = FormatUtil.toJSONObject(response);
                            if (obj != null) {
                                if (obj.get("d").equals("n")) {
                                    CommonUtil.alter("图片上传失败");
                                } else {
                                    img2 = obj.getString("fileUrl");
                                    iv_del2.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else if (requestCode == 103 && data != null) {
                // Gallery result for slot 3; same steps, with bitmap3, iv_url3, img3 and iv_del3.
                progressDialog.show();
                if (mcd1 != null) {
                    mcd1.dismiss();
                }
                Uri uri = data.getData();
                if (bitmap3 != null) {
                    bitmap3.recycle();
                }
                TEMP_IMAGE_PATH = ImageFactory.getPath(getApplicationContext(), uri);
                ImageFactory.compressPicture(TEMP_IMAGE_PATH, TEMP_IMAGE_PATH1);
                bitmap3 = BitmapFactory.decodeFile(TEMP_IMAGE_PATH1);
                iv_url3.setImageBitmap(bitmap3);
                // 上传文件
                Map<String, String> params = new HashMap<String, String>();
                String fileName = TEMP_IMAGE_PATH1.substring(TEMP_IMAGE_PATH1.lastIndexOf("/") + 1);
                params.put("fileUploadeFileName", fileName);
                params.put("pathType", "company");
                Map<String, File> file = new HashMap<String, File>();
                file.put("fileUploade", new File(TEMP_IMAGE_PATH1));
                XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, file, new XUtilsHelper.XCallBack() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.hide(); // 隐藏动画
                        try {
                            JSONObject obj = FormatUtil.toJSONObject(response);
                            if (obj != null) {
                                if (obj.get("d").equals("n")) {
                                    CommonUtil.alter("图片上传失败");
                                } else {
                                    img3 = obj.getString("fileUrl");
                                    iv_del3.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else if (requestCode == 203) {
                // Camera result for slot 3, compressing from the camera's file into the shared
                // temp file.
                progressDialog.show();
                if (mcd1 != null) {
                    mcd1.dismiss();
                }
                if (bitmap3 != null) {
                    bitmap3.recycle();
                }
                ImageFactory.compressPicture(TEMP_IMAGE_PATH, TEMP_IMAGE_PATH1);
                bitmap3 = BitmapFactory.decodeFile(TEMP_IMAGE_PATH1);
                iv_url3.setImageBitmap(bitmap3);
                // 上传文件
                Map<String, String> params = new HashMap<String, String>();
                String fileName = TEMP_IMAGE_PATH1.substring(TEMP_IMAGE_PATH1.lastIndexOf("/") + 1);
                params.put("fileUploadeFileName", fileName);
                params.put("pathType", "company");
                Map<String, File> file = new HashMap<String, File>();
                file.put("fileUploade", new File(TEMP_IMAGE_PATH1));
                XUtilsHelper.getInstance().upLoadFile("fileUploadOkJson.htm", params, file, new XUtilsHelper.XCallBack() {

                    @Override
                    public void onResponse(String response) {
                        progressDialog.hide(); // 隐藏动画
                        try {
                            JSONObject obj = FormatUtil.toJSONObject(response);
                            if (obj != null) {
                                if (obj.get("d").equals("n")) {
                                    CommonUtil.alter("图片上传失败");
                                } else {
                                    // Only a successful upload sets img3 and shows its delete
                                    // icon, making this slot part of the next submit.
                                    img3 = obj.getString("fileUrl");
                                    iv_del3.setVisibility(View.VISIBLE);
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
