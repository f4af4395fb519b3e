/*
 * Builds the request for each record action: delete a record, like a record (optionally marked as
 * a share), and share a record with a description. Each method fills AbRequestParams, takes the
 * shared AbHttpUtil instance and passes the caller's listener straight through. All response
 * handling therefore belongs to the caller, and each method returns before the request finishes.
 */
package com.zenrador.regulator.util;

import android.content.Context;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;

public class RecordUtil {
	/***
	 * ================================================
	 * 
	 *              删除一条记录
	 * 
	 * ================================================
	 */
	public static void deleteItem(Context context,String id,AbStringHttpResponseListener listener){
		AbRequestParams params = new AbRequestParams();
        // Delete sends a plain thing_id key by GET, while the other actions POST keys in data[...]
        // form.
        params.put("thing_id", id);
        AbHttpUtil httpUtil = AbHttpUtil.getInstance(context);
		String url = "http://api.backend.example/index.php/?m=Api&c=Bookthing&a=thing_del&";
		httpUtil.get(url, params, listener);
	}
	/***
	 * ================================================
	 * 
	 *              喜欢一条记录
	 * 
	 * ================================================
	 */
	public static void praseItem(Context context,String thingID,String uid,AbStringHttpResponseListener listener){
		// This overload never sends data[info_type], so it acts like the flagged overload called
		// with false.
		AbRequestParams params = new AbRequestParams();
        params.put("data[info_id]", thingID);
        params.put("data[user_id]", uid);
        AbHttpUtil httpUtil = AbHttpUtil.getInstance(context);
		String url = "http://api.backend.example/index.php/?m=Api&c=Bookthing&a=like&";
		httpUtil.post(url, params, listener);
	}
	/***
	 * ================================================
	 * 
	 *              喜欢一条记录
	 * 
	 * ================================================
	 */
	public static void praseItem(Context context,String thingID,boolean flag,String uid,AbStringHttpResponseListener listener){
		AbRequestParams params = new AbRequestParams();
        params.put("data[info_id]", thingID);
        params.put("data[user_id]", uid);
        // When flag is true, data[info_type]=share is added. When it is false, the request is the
        // same as the three-argument overload.
        if(flag){
        	params.put("data[info_type]", "share");
        }
        AbHttpUtil httpUtil = AbHttpUtil.getInstance(context);
		String url = "http://api.backend.example/index.php/?m=Api&c=Bookthing&a=like&";
		httpUtil.post(url, params, listener);
	}
	
	
	/***
	 * ================================================
	 * 
	 *              分享一条评论
	 * 
	 * ================================================
	 */
	public static void shareItem(Context context,String thingID,String uid,AbStringHttpResponseListener listener,String desc){
		AbRequestParams params = new AbRequestParams();
        params.put("data[thing_id]", thingID);
        params.put("data[user_id]", uid);
        // desc is sent as data[content] exactly as given, with no empty check.
        params.put("data[content]", desc);
        AbHttpUtil httpUtil = AbHttpUtil.getInstance(context);
		String url = "http://api.backend.example/index.php/?m=Api&c=Bookthing&a=share";
		httpUtil.post(url, params, listener);
	}
	
	
	
	
}
