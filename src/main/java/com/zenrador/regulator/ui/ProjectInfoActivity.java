/*
 * Shows one project's details after the user picks it. onCreate at once starts
 * SelectProjectActivity for a result, and onActivityResult either closes this screen on cancel or
 * fetches the chosen project from the server. A successful reply becomes a ProjectDetail, and show
 * fills three text blocks for members, spaces and stages. Each block begins with its heading
 * string, followed by one line per entry. Until a reply arrives, the text views keep what the
 * layout gave them.
 */
package com.zenrador.regulator.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ab.fragment.AbProgressDialogFragment;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.zenrador.regulator.R;
import com.zenrador.regulator.model.ProjectBean;
import com.zenrador.regulator.model.ProjectDetail;
import com.zenrador.regulator.model.ProjectUserModel;
import com.zenrador.regulator.model.SpaceModel;
import com.zenrador.regulator.model.StageModel;
import com.zenrador.regulator.util.GsonUtil;
import com.zenrador.regulator.util.IntentUtil;

import java.util.Map;

/**
 * 项目信息: 先选择项目, 再显示项目详情
 */
public class ProjectInfoActivity extends BaseActivity {

	/**
	 * The value only has to match the check in onActivityResult.
	 */
	private static final int REQUEST_PROJECT_CODE = 3091;

	@AbIocView(id = R.id.title)
	TextView title;
	@AbIocView(id = R.id.toolbar_left_image, click = "onClick")
	FrameLayout logo;
	@AbIocView(id = R.id.project_name)
	TextView project_name;
	@AbIocView(id = R.id.project_members)
	TextView project_members;
	@AbIocView(id = R.id.project_spaces)
	TextView project_spaces;
	@AbIocView(id = R.id.project_stages)
	TextView project_stages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.project_detail);
		title.setText(R.string.project_info);
		// The selection screen opens before anything is loaded, so this screen shows no details
		// until a project comes back.
		IntentUtil.startActivityForResult(this, SelectProjectActivity.class, REQUEST_PROJECT_CODE);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes are ignored here.
		if (requestCode != REQUEST_PROJECT_CODE) {
			return;
		}
		// Backing out of the selection closes this screen as well, so details are never requested
		// without a project.
		if (resultCode != RESULT_OK) {
			//没有选择项目
			finish();
			return;
		}
		// The selection screen must put a ProjectBean under the key "data", or this cast fails.
		ProjectBean project = (ProjectBean) data.getExtras().getSerializable("data");
		AbRequestParams params = new AbRequestParams();
		params.put("project_id", project.getId());
		AbHttpUtil.getInstance(this).get("http://api.regulator.example/index.php/?m=Api&c=Project&a=project_info&", params, new AbStringHttpResponseListener() {
			private AbProgressDialogFragment dialog;

			//开始执行前
			@Override
			public void onStart() {
				// onFinish dismisses this dialog, so it relies on onStart having run first.
				dialog = AbDialogUtil.showProgressDialog(ProjectInfoActivity.this, 0, getString(R.string.global_loading));
			}

			//执行完毕后
			@Override
			public void onFinish() {
				dialog.dismiss();
			}

			//当执行失败时执行
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(ProjectInfoActivity.this, error.getMessage());
			}

			//获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {
				Map<String, Object> map = GsonUtil.fromJson(content, Map.class);
				if (map.get("status").equals(true)) {
					// The result is converted into ProjectDetail by a JSON round trip through
					// GsonUtil.
					show(GsonUtil.fromJson(GsonUtil.toJson(map.get("result")), ProjectDetail.class));
				} else {
					AbToastUtil.showToast(ProjectInfoActivity.this, map.get("statusMsg").toString());
				}
			}
		});
	}

	/**
	 * 显示项目详情
	 */
	private void show(ProjectDetail detail) {
		ProjectBean info = detail.getInfo();
		// Without info, the project name keeps its layout text while the other three blocks are
		// still filled.
		if (info != null) {
			project_name.setText(info.getProject_name());
		}
		//项目成员
		StringBuilder members = new StringBuilder(getString(R.string.project_members));
		if (detail.getUser() != null) {
			for (ProjectUserModel user : detail.getUser()) {
				// For example, a member with an empty full name, username u1 and no mobile gets
				// the line "u1".
				members.append("\n").append(AbStrUtil.isEmpty(user.getFullname()) ? user.getUsername() : user.getFullname());
				if (!AbStrUtil.isEmpty(user.getMobile())) {
					members.append(" ").append(user.getMobile());
				}
			}
		}
		project_members.setText(members);
		//房间
		StringBuilder spaces = new StringBuilder(getString(R.string.project_spaces));
		if (detail.getSpace() != null) {
			for (SpaceModel space : detail.getSpace()) {
				// Each space adds a line such as "Kitchen 12㎡". A null area prints as "null".
				spaces.append("\n").append(space.getSpace_name()).append(" ").append(space.getArea()).append("㎡");
			}
		}
		project_spaces.setText(spaces);
		//装修阶段: 上级阶段-阶段, 顶级阶段只显示名称
		StringBuilder stages = new StringBuilder(getString(R.string.project_stages));
		if (detail.getStage() != null) {
			for (StageModel stage : detail.getStage()) {
				stages.append("\n");
				// For example, parent "A" with name "B" gives "A-B", and an empty parent gives
				// just "B".
				if (!AbStrUtil.isEmpty(stage.getParent_stage())) {
					stages.append(stage.getParent_stage()).append("-");
				}
				stages.append(stage.getName());
			}
		}
		project_stages.setText(stages);
	}
}
