/*
 * Lists site records in one ListView: local records first, then pages fetched from the server for
 * the stored user id. reload empties the shared list, refills it from the local table and asks for
 * page 1, while pulling up asks for the next page and appends it. When a later page fails or comes
 * back empty, the page counter moves back, so the next pull asks for the same page again. Every
 * request ends by closing the progress dialog and both pull animations.
 */
package com.zenrador.regulator.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.fragment.AbProgressDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbJsonUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.ab.view.pullview.AbPullToRefreshView;
import com.zenrador.regulator.R;
import com.zenrador.regulator.adapter.RecordAdapter;
import com.zenrador.regulator.model.RecordModel;
import com.zenrador.regulator.util.FancSpUtil;
import com.zenrador.regulator.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 工地记录: 先显示本地保存的记录, 再分页显示服务器上的记录
 */
public class RegulatorRecordActivity extends BaseActivity implements
		AbPullToRefreshView.OnHeaderRefreshListener, AbPullToRefreshView.OnFooterLoadListener {

	@AbIocView(id = R.id.title)
	TextView title;
	@AbIocView(id = R.id.toolbar_left_image, click = "onClick")
	FrameLayout logo;
	@AbIocView(id = R.id.mPullRefreshView)
	AbPullToRefreshView mPullRefreshView;
	@AbIocView(id = R.id.mListView)
	ListView mListView;

	/**
	 * The adapter holds this same list instance. Changes must be made in place and followed by
	 * notifyDataSetChanged, and the field must never be reassigned.
	 */
	private List<RecordModel> resource = new ArrayList<RecordModel>();
	private RecordAdapter recordAdapter;
	/**
	 * The last page requested, counted from 1.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.regulator_record);
		init();
		// init must run first, because reload notifies the adapter that init creates.
		reload();
	}

	/**
	 * 初始化
	 */
	private void init() {
		title.setText(R.string.reg_record);
		mPullRefreshView.setOnHeaderRefreshListener(this);
		mPullRefreshView.setOnFooterLoadListener(this);
		mPullRefreshView.getHeaderView().setHeaderProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_loading));
		mPullRefreshView.getFooterView().setFooterProgressBarDrawable(this.getResources().getDrawable(R.drawable.progress_loading));
		recordAdapter = new RecordAdapter(this, resource);
		mListView.setAdapter(recordAdapter);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.toolbar_left_image:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHeaderRefresh(AbPullToRefreshView view) {
		reload();
	}

	@Override
	public void onFooterLoad(AbPullToRefreshView view) {
		// The page is raised before the request, and the listener lowers it again on failure or on
		// an empty page.
		page++;
		loadData();
	}

	/**
	 * 从第一页重新加载, 本地保存的记录在前
	 */
	private void reload() {
		page = 1;
		resource.clear();
		// Local rows go in first, so server pages always come after every local record.
		resource.addAll(DataSupport.findAll(RecordModel.class));
		// Local rows are notified before the network call so they appear without waiting for the
		// server.
		recordAdapter.notifyDataSetChanged();
		loadData();
	}

	private void loadData() {
		AbRequestParams params = new AbRequestParams();
		// When no uid is stored, "-1" is sent instead.
		params.put("user_id", FancSpUtil.getString(this, "uid") == null ? "-1" : FancSpUtil.getString(this, "uid"));
		params.put("page", page + "");
		AbHttpUtil.getInstance(this).get("http://api.backend.example/index.php/?m=Api&c=Bookthing&a=thing_list&", params, new AbStringHttpResponseListener() {
			private AbProgressDialogFragment dialog;

			//开始执行前
			@Override
			public void onStart() {
				dialog = AbDialogUtil.showProgressDialog(RegulatorRecordActivity.this, 0, getString(R.string.global_loading));
			}

			//执行完毕后
			@Override
			public void onFinish() {
				// Both pull views are finished after every request, because header refresh and
				// footer load share this one listener.
				dialog.dismiss();
				mPullRefreshView.onHeaderRefreshFinish();
				mPullRefreshView.onFooterLoadFinish();
			}

			//当执行失败时执行
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Example: page 3 fails, page drops to 2, and the next pull-up asks for 3 again;
				// page never goes below 1.
				if (page > 1) {
					page--;
				}
				AbToastUtil.showToast(RegulatorRecordActivity.this, error.getMessage());
			}

			//获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				Map<String, Object> map = GsonUtil.fromJson(content, Map.class);
				if (map.get("status").equals(true)) {
					// The TypeToken keeps the element type, so the entries come back as
					// RecordModel rather than maps.
					List<RecordModel> newResource = (List<RecordModel>) AbJsonUtil.fromJson(AbJsonUtil.toJson(map.get("result")), new TypeToken<ArrayList<RecordModel>>(){});
					if (newResource != null && newResource.size() > 0) {
						resource.addAll(newResource);
						recordAdapter.notifyDataSetChanged();
					} else {
						//没有更多数据, 下次仍加载这一页
						if (page > 1) {
							page--;
						}
						AbToastUtil.showToast(RegulatorRecordActivity.this, R.string.null_data);
					}
				} else {
					AbToastUtil.showToast(RegulatorRecordActivity.this, map.get("statusMsg").toString());
				}
			}
		});
	}
}
