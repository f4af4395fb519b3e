/*
 * Shows a paged list of share records from the server, with pull-down refresh and pull-up
 * load-more. A header refresh empties the list and resets the page to 1, and a footer load moves
 * to the next page. Both then call onLoad, which requests share_list with userId() and page and
 * appends each non-empty result to the one list the adapter wraps. The adapter is built on the
 * first non-empty page and only notified after that. When a request finishes, both pull indicators
 * are stopped.
 */
package com.zenrador.regulator.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ab.fragment.AbFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.pullview.AbPullToRefreshView;
import com.zenrador.regulator.R;
import com.zenrador.regulator.adapter.RecordShareAdapter;
import com.zenrador.regulator.model.RecordModel;
import com.zenrador.regulator.util.FancSpUtil;
import com.zenrador.regulator.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OneSelfShareFragment extends AbFragment implements
		AbPullToRefreshView.OnFooterLoadListener, AbFragment.AbFragmentOnLoadListener,
		AbPullToRefreshView.OnHeaderRefreshListener {

	private ListView mListView;
	private Context context;
	private RecordShareAdapter recordAdapter;
	private AbPullToRefreshView mAbPullToRefreshView;
	/**
	 * resource builds up rows across pages and is the very list given to the adapter, so appending
	 * to it and notifying shows new rows; newResource holds only the last parsed page.
	 */
	private List<RecordModel> resource,newResource;
	/**
	 * Page number sent with each request; it starts at 1 and is set back to 1 by a header refresh.
	 */
	private int page = 1;
	/**
	 * Stays true until the first non-empty page creates the adapter, which picks between building
	 * the adapter and notifying it.
	 */
	private boolean flag = true;
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.regulator_record_main, null);
		init(view);
		return view;
	}
	
	private void init(View view) {
		context = getActivity();
		resource=new ArrayList<RecordModel>();
		// Registers this fragment as the base fragment's load listener, the hook through which
		// onLoad is called.
		setAbFragmentOnLoadListener(this);
		mAbPullToRefreshView = (AbPullToRefreshView)view.findViewById(R.id.mPullRefreshView);
        mListView = (ListView)view.findViewById(R.id.mListView);
        mAbPullToRefreshView.setOnFooterLoadListener(this);
        mAbPullToRefreshView.setOnHeaderRefreshListener(this);
        mAbPullToRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_loading));
        mAbPullToRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_loading));
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The page goes up before the request, so after page 1 a pull-up asks for page 2.
		page++;
		onLoad();
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		// The list is cleared and the adapter notified before reloading, so rows from the old
		// pages never sit above the fresh page 1.
		resource.clear();
		if (recordAdapter != null) {
			recordAdapter.notifyDataSetChanged();
		}
		page = 1;
		onLoad();
	}

	@Override
	public void onLoad() {
		AbRequestParams params = new AbRequestParams();
		params.put("user_id", userId());
		params.put("page",page+"");
		AbHttpUtil.getInstance(context).get("http://api.regulator.example/index.php/?m=Api&c=Bookthing&a=share_list&",params,new AbStringHttpResponseListener() {

                        //获取数据成功会调用这里
                        @Override
                        public void onSuccess(int statusCode, String content) {
                        	// The body is parsed into a generic map, so the JSON boolean status
                        	// arrives as a Boolean and is compared with true.
                        	Map<String,Object> map = GsonUtil.fromJson(content, Map.class);
                            if(map.get("status").equals(true)){
                            	// The result value is turned back into JSON and parsed again as a
                            	// typed list of RecordModel.
                            	newResource = (List<RecordModel>) AbJsonUtil.fromJson(AbJsonUtil.toJson(map.get("result")), new TypeToken<ArrayList<RecordModel>>(){});
                            	if (newResource != null && newResource.size() > 0) { 
	        						resource.addAll(newResource); 
	        						// On the first non-empty page the adapter is made around
	        						// resource itself, and the content view is shown.
	        						if(flag){
	        							recordAdapter = new RecordShareAdapter(context, resource);
	        							mListView.setAdapter(recordAdapter);
	        							flag = false;
	        							refreshUI();
	        						} else {
	        							recordAdapter.notifyDataSetChanged();
	        						}
	        						// Clearing newResource does not affect resource, because
	        						// addAll has already copied the references.
	        						newResource.clear();
	        					} else if(flag == false && newResource == null){
	        						AbToastUtil.showToast(context, R.string.null_data);
	        					} else {
	                                setLoadMessage("没有数据");
	                            }
                            } else {
                                AbToastUtil.showToast(context, map.get("statusMsg").toString());
                            }
                        }

                        //开始执行前
                        @Override
                        public void onStart() {

                        }

                        //执行完毕后
                        @Override
                        public void onFinish() { 
                            // Both indicators are stopped here whichever pull started the request,
                            // including after a failure.
                            mAbPullToRefreshView.onHeaderRefreshFinish();
                            mAbPullToRefreshView.onFooterLoadFinish();
                            
                        }

                        //当执行失败时执行
                        @Override
                        public void onFailure(int statusCode, String content,
                                Throwable error) {
                        	showRefreshView();
                        }
                    });
	}
	/**
	 * 请求的 user_id: 自己的分享 (未登录时为 "-1"); AllShareFragment 传空取所有人的分享
	 */
	protected String userId() {
		// A missing "uid" preference becomes "-1"; otherwise the stored value is read a second
		// time and returned.
		return FancSpUtil.getString(context, "uid") == null? "-1" : FancSpUtil.getString(context, "uid");
	}
	private void refreshUI() {
		showContentView();
	}
}
