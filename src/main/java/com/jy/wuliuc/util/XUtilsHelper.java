/*
 * Shared wrapper over xUtils. getInstance lazily creates one object. post, postjy and upLoadFile
 * prefix a base URL from string resources and hand off to send, and bindCommonImage loads images
 * with optional placeholders. send builds the request, skips null values, switches to multipart
 * when files are given and posts it.
 */
package com.jy.wuliuc.util;

import android.widget.ImageView;

import com.jy.wuliuc.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

import java.io.File;
import java.util.Map;

/**
 * 封装xUtils的网络请求和图片加载
 */
public class XUtilsHelper {
	private static XUtilsHelper instance;

	/**
	 * synchronized so that two threads cannot both create an instance on first use.
	 */
	public static synchronized XUtilsHelper getInstance() {
		if (instance == null) {
			instance = new XUtilsHelper();
		}
		return instance;
	}

	/**
	 * 请求结果回调（主线程）
	 */
	public interface XCallBack {
		void onResponse(String result);
	}

	/**
	 * POST 表单，地址为 site_url + url
	 */
	public void post(String url, Map<String, String> params, XCallBack callBack) {
		send(CommonUtil.getStrings(R.string.site_url) + url, params, null, callBack);
	}

	/**
	 * 移动平台 POST，地址为 site_jyurl + url
	 */
	public void postjy(String url, Map<String, String> params, XCallBack callBack) {
		send(CommonUtil.getStrings(R.string.site_jyurl) + url, params, null, callBack);
	}

	/**
	 * 上传文件（multipart），地址为 site_url + url
	 */
	public void upLoadFile(String url, Map<String, String> params, Map<String, File> files, XCallBack callBack) {
		send(CommonUtil.getStrings(R.string.site_url) + url, params, files, callBack);
	}

	/**
	 * 加载网络图片
	 * @param placeholder 加载中和失败时显示默认图片，并淡入
	 */
	public void bindCommonImage(ImageView iv, String url, boolean placeholder) {
		ImageOptions.Builder builder = new ImageOptions.Builder();
		if (placeholder) {
			builder.setLoadingDrawableId(R.drawable.tp).setFailureDrawableId(R.drawable.tp).setFadeIn(true);
		}
		// With placeholder false, default options apply and no loading or failure image is set.
		x.image().bind(iv, url, builder.build());
	}

	/**
	 * Every call is sent as a POST.
	 */
	private void send(String url, Map<String, String> params, Map<String, File> files, final XCallBack callBack) {
		RequestParams rp = new RequestParams(url);
		if (params != null) {
			// 空值不发送
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Keys whose value is null are dropped.
				if (e.getValue() != null) {
					rp.addBodyParameter(e.getKey(), e.getValue());
				}
			}
		}
		if (files != null) {
			// Multipart is used only when a files map is passed; the form-only methods pass null.
			rp.setMultipart(true);
			for (Map.Entry<String, File> e : files.entrySet()) {
				rp.addBodyParameter(e.getKey(), e.getValue());
			}
		}
		x.http().post(rp, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				// callBack may be null when the caller ignores the result.
				if (callBack != null) {
					callBack.onResponse(result);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On error only a toast is shown and the callback is not called, so callers get no
				// signal for a failed request.
				CommonUtil.alter("服务器响应异常！");
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}
}
