/*
 * Lists the space models of the project received in the "project" extra, and returns the one the
 * user taps. init reads the extras and prepares the result Intent. requestData then issues a
 * delayed GET whose success handler fills resource and the SpaceModelAdapter. A tap puts the
 * chosen SpaceModel into the Intent under "space", sets RESULT_OK and finishes.
 */
package com.zenrador.regulator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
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
import com.zenrador.regulator.R;
import com.zenrador.regulator.adapter.SpaceModelAdapter;
import com.zenrador.regulator.model.ProjectBean;
import com.zenrador.regulator.model.SpaceModel;
import com.zenrador.regulator.util.FancSpUtil;
import com.zenrador.regulator.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectSpaceModelActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@AbIocView(id = R.id.title)
	TextView title;
	@AbIocView(id = R.id.project_data_list)
	ListView list;
	@AbIocView(id = R.id.item_title)
	TextView item_title;
	@AbIocView(id = R.id.toolbar_left_image, click = "onClick")
	FrameLayout logo;

	private AbHttpUtil abInstance;
	/**
	 * Only carries the result extras through setResult. Its WriteRecordActivity target is not
	 * launched here.
	 */
	private Intent data;
	/**
	 * Null until the request succeeds. onItemClick uses the tapped position as an index into it.
	 */
	private List<SpaceModel> resource;
	private ProjectBean project;
	private String uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.select_item);
		init();
		// init runs before requestData, because the request reads project and abInstance.
		requestData();
	}

	private void requestData() {
		// The request is delayed by 500 ms and dropped if the activity is finishing when it fires.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				AbRequestParams params = new AbRequestParams();
				// project_id is the only parameter; "-1" stands for an absent project extra.
				params.put("project_id",
						project == null ? "-1" : project.getId());
				abInstance.get("http://zx.decor.example/index.php/?m=Api&c=Project&a=space_list&", params,
						new AbStringHttpResponseListener() {
							private AbProgressDialogFragment dialog;

							@Override
							public void onStart() {
								dialog = AbDialogUtil.showProgressDialog(
										SelectSpaceModelActivity.this, 0,
										getString(R.string.global_loading));
							}

							@Override
							public void onFinish() {
								dialog.dismiss();
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								AbToastUtil.showToast(
										SelectSpaceModelActivity.this,
										error.getMessage());
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								Map<String, Object> mapResult = GsonUtil
										.fromJson(content, Map.class);
								// Only a JSON boolean true in "status" counts as success.
								// Otherwise statusMsg is toasted.
								if (mapResult.get("status").equals(
										true)) {
									// Round-trips "result" through JSON with a TypeToken so that
									// each entry becomes a SpaceModel.
									resource = (List<SpaceModel>) AbJsonUtil
											.fromJson(
													AbJsonUtil
															.toJson(mapResult
																	.get("result")),
													new TypeToken<ArrayList<SpaceModel>>() {
													});
									// A null or empty list shows no_data and sets no adapter.
									if (resource != null && resource.size() > 0) {
										list.setAdapter(new SpaceModelAdapter(
												SelectSpaceModelActivity.this,
												resource));
									} else {
										AbToastUtil.showToast(
												SelectSpaceModelActivity.this,
												R.string.no_data);
									}
								} else
									AbToastUtil.showToast(
											SelectSpaceModelActivity.this,
											mapResult.get("statusMsg")
													.toString());
							}
						});
			}
		}, 500);
	}

	private void init() {
		uid = FancSpUtil.getString(SelectSpaceModelActivity.this,
				"uid");
		title.setText(R.string.select_house_type);
		abInstance = AbHttpUtil.getInstance(this);
		list.setOnItemClickListener(this);
		data = new Intent(SelectSpaceModelActivity.this, WriteRecordActivity.class);
		item_title.setText(R.string.please_select_house_type);
		// Left null if the extra is absent, which makes the request send "-1".
		project = (ProjectBean) getIntent().getExtras().getSerializable(
				"project");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_image:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SpaceModel progressBean = resource.get(position);
		Bundle bundle = new Bundle();
		// The caller reads the chosen model back under the key "space".
		bundle.putSerializable("space", progressBean);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		this.finish();
	}
	
}
