/*
 * Sends every request through one static AsyncHttpClient, configured once with a form-encoded
 * content type and a 10-second timeout. Each helper prefixes a path with a base URL from string
 * resources: site_url for the get overloads, site_jyurl for getjy and site_dwurl for getDw.
 * Despite the get names, every helper issues a POST. The client subclass puts a fresh HttpContext
 * on each request, so concurrent calls do not share context state.
 */
package com.jy.wuliuc.util;

import android.content.Context;

import com.jy.wuliuc.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 封装httpclilent
 * 
 */
public class HttpUtil {
	//创建AsyncHttpClient实例；每个请求用自己的HttpContext，并发请求不会互相取走连接
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient c, HttpContext ctx, HttpUriRequest r, String type, ResponseHandlerInterface h, Context context) {
			// The ctx argument from the base client is discarded here.
			return super.newAsyncHttpRequest(c, new BasicHttpContext(), r, type, h, context);
		}
	};
	static{
		client.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		// setTimeout applies 10000 ms to the client's connection and response timeouts.
		client.setTimeout(10000);
	}

	public static void get(String urlString, AsyncHttpResponseHandler res)  
    {  
        // This variant posts without request parameters.
        client.post(CommonUtil.getStrings(R.string.site_url) + urlString, res);  
    }  
      
    public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler res)  
    {  
        client.post(CommonUtil.getStrings(R.string.site_url) + urlString, params, res);  
    }  
  
    /**
     * The overload is chosen by the handler's static type: a JsonHttpResponseHandler picks this
     * one over the AsyncHttpResponseHandler version, though both make the same call.
     */
    public static void get(String urlString, JsonHttpResponseHandler res)  
    {  
        client.post(CommonUtil.getStrings(R.string.site_url) + urlString, res);  
    }  
    
    public static void get(String urlString, RequestParams params, JsonHttpResponseHandler res)  
    {  
        client.post(CommonUtil.getStrings(R.string.site_url) + urlString, params, res);  
    }
    
    /**
     * 移动平台访问网络  带JsonHandlerResponse
     * @param urlString
     * @param params
     * @param res
     */
    public static void getjy(String urlString, RequestParams params, JsonHttpResponseHandler res)  
    {  
        client.post(CommonUtil.getStrings(R.string.site_jyurl) + urlString, params, res);  
    }
    /**
     * 调用定位访问
     * @param urlString
     * @param params
     * @param res
     */
    public static void getDw(String urlString, RequestParams params, JsonHttpResponseHandler res)  
    {  
        // Example: getDw("logistic/saveLogisticPoint.json", ...) posts to the site_dwurl value
        // followed directly by that path; no separator is added, so any slash has to come from the
        // resource value or the path.
        client.post(CommonUtil.getStrings(R.string.site_dwurl) + urlString, params, res);  
    }
  
    public static void get(String urlString, BinaryHttpResponseHandler res)  
    {  
        client.post(CommonUtil.getStrings(R.string.site_url) + urlString, res);  
    }  
  
    /**
     * Exposes the shared client, so header or timeout changes made by callers affect every later
     * request.
     */
    public static AsyncHttpClient getClient()  
    {  
        return client;  
    }  
}
