/*
 * Lets the user compose a site record (project, decoration stage, optional space, text and photos)
 * and either post it to a server or store it locally. Project, stage and space are picked in other
 * screens and come back through onActivityResult. Photos come from the camera or the gallery, are
 * re-saved as compressed copies, and are listed in a grid rebuilt by initImg. The publish button
 * runs the same validation in toUpload, upload and save. On mobile data a confirm dialog lets the
 * user choose between uploading now and saving with LitePal.
 */
package com.zenrador.regulator.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.fragment.AbProgressDialogFragment;
import com.ab.util.AbAppUtil;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbFileUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.ab.view.ioc.AbIocView;
import com.zenrador.regulator.R;
import com.zenrador.regulator.model.ImageModel;
import com.zenrador.regulator.model.ProjectBean;
import com.zenrador.regulator.model.RecordModel;
import com.zenrador.regulator.model.SpaceModel;
import com.zenrador.regulator.model.StageModel;
import com.zenrador.regulator.util.FancSpUtil;
import com.zenrador.regulator.util.GsonUtil;
import com.zenrador.regulator.util.ImageUtil;
import com.zenrador.regulator.util.IntentUtil;
import com.zenrador.regulator.util.JohnUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.litepal.crud.DataSupport;

/**
 * One click listener serves the toolbar, the picker rows, the photo-source popup buttons and the
 * confirm dialog buttons, routed by view id.
 */
public class WriteRecordActivity extends BaseActivity implements
		View.OnClickListener {
	@AbIocView(id = R.id.title)
	TextView title;
	@AbIocView(id = R.id.toolbar_right)
	Button right;
	@AbIocView(click = "onClick", id = R.id.toolbar_right_frame)
	LinearLayout logo_right;
	@AbIocView(click = "onClick", id = R.id.decorate_progress)
	LinearLayout decorate_progress;
	@AbIocView(click = "onClick", id = R.id.house_type)
	LinearLayout house_type;
	@AbIocView(click = "onClick", id = R.id.select_project)
	LinearLayout select_project;
	@AbIocView(click = "onClick", id = R.id.toolbar_left_image)
	FrameLayout logo;
	@AbIocView(id = R.id.share_scroll_img)
	LinearLayout share_scroll_img;
	@AbIocView(id = R.id.select_project_text)
	TextView select_project_text;
	@AbIocView(id = R.id.decorate_progress_text)
	TextView decorate_progress_text;
	@AbIocView(id = R.id.house_type_text)
	TextView house_type_text;
	@AbIocView(id = R.id.depict)
	EditText depict;
	private AsyncHttpClient abHttpUtil;
	ViewHolder holder;
	private View inflate;
	private WriteRecordActivity context;
	private PopupWindow pop;
	// 头像视图
	private View mAvatarView = null;

	// 全局文件夹
	private File PHOTO_DIR = null;

	// 拍照原图图片路径
	private File mCurrentPhotoFile;// 照相机拍照得到的图片

	// 拍照图片路径
	private String mFileName;

	/**
	 * Holds the grid entries in display order: real file paths, plus one placeholder entry that is
	 * the add_icon resource id as a string. The placeholder has no "/" in it, which is how every
	 * method tells it apart, and initImg keeps it last.
	 */
	private ArrayList<String> mPhotoList = null;

	/**
	 * Request codes are distinct so onActivityResult can tell which screen or picker is returning.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;

	private static final int CAMERA_WITH_DATA = 3023;

	private static final int REQUEST_PROJECT_CODE = 3091;
	private static final int REQUEST_DECORATE_PROGRESS_CODE = 3092;
	private static final int REQUEST_SPACE_MODEL_CODE = 3093;

	private int selectIndex = 0;

	private int camIndex = 0;

	/**
	 * Optional for a record; a null value just leaves out the space field when saving or
	 * uploading.
	 */
	private SpaceModel space;

	/**
	 * Filled together with stage from the decorate-progress screen; only its name is used, as the
	 * stage's parent label and in the summary text.
	 */
	private StageModel progress;

	private StageModel stage;

	private ProjectBean project;

	private AbAlertDialogFragment dialog;

	/**
	 * Paths of compressed copies made by adapterAddPhoto, without the placeholder; these are the
	 * files that get uploaded or saved.
	 */
	private List<String> uploadPic;
	private String sdCardPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.write_record);
		context = this;
		// initView must run first because it creates mPhotoList, which initImg inside initData
		// reads.
		initView();
		initData();
	}

	/**
	 * The popup view is inflated once and reused by every PopupWindow that showPopuWoindow
	 * creates.
	 */
	private void initData() {
		uploadPic = new ArrayList<String>();
		mAvatarView = mInflater.inflate(R.layout.choose_avatar, null);
		String photo_dir = AbFileUtil.getImageDownFullDir();
		// With no image directory, PHOTO_DIR stays null and camera files get no parent directory.
		if (AbStrUtil.isEmpty(photo_dir)) {
			AbToastUtil.showToast(context, "存储卡不存在");
		} else {
			PHOTO_DIR = new File(photo_dir);
		}
		Button albumButton = (Button) mAvatarView
				.findViewById(R.id.choose_album);
		Button camButton = (Button) mAvatarView.findViewById(R.id.choose_cam);
		Button cancelButton = (Button) mAvatarView
				.findViewById(R.id.choose_cancel);
		albumButton.setOnClickListener(this);
		camButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		initImg();
	}

	/**
	 * Builds ImageModel objects for the real photos only; an entry without "/" is the add
	 * placeholder and is skipped.
	 */
	public ArrayList<ImageModel> getImagePath() {
		ArrayList<ImageModel> image = new ArrayList<ImageModel>();
		for (String path : mPhotoList) {
			if (path.indexOf("/") != -1) {
				ImageModel model = new ImageModel(path);
				image.add(model);
			}
		}
		return image;
	}

	/**
	 * Rebuilds the whole photo grid from mPhotoList. It runs after every add or delete, so the
	 * views always match the list.
	 */
	private void initImg() {
		share_scroll_img.removeAllViews();
		// Taking the placeholder out and appending it again keeps exactly one add cell, always at
		// the end, even after photos were added behind it.
		mPhotoList.remove(String.valueOf(R.drawable.add_icon));
		mPhotoList.add(mPhotoList.size(), String.valueOf(R.drawable.add_icon));
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int rootPadding = share_scroll_img.getPaddingLeft()
				+ share_scroll_img.getPaddingRight();
		// Each cell is a quarter of the usable width less 23 px. For example, 1080 px wide with 40
		// px padding gives 1040 / 4 − 23 = 237 px square.
		int width = metric.widthPixels - rootPadding;
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
				width / 4 - 23, width / 4 - 23);
		imageParams.setMargins(5, 5, 5, 5);
		ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		LinearLayout lineLayout = null;
		int index = 0;
		int size = mPhotoList.size();
		for (int i = 1; i <= size; i++) {
			holder = new ViewHolder();
			inflate = mInflater.inflate(R.layout.image_item, null);
			holder.mImageView1 = (ImageView) inflate
					.findViewById(R.id.mImageView1);
			holder.mImageView2 = (ImageView) inflate
					.findViewById(R.id.mImageView2);
			// Final copy so the delete listener removes this exact entry even after the list has
			// shifted.
			final String path = mPhotoList.get(i - 1);
			holder.mImageView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The path is dropped from both the display list and the upload list, so a
					// deleted photo is neither shown nor sent.
					mPhotoList.remove(path);
					uploadPic.remove(path);
					initImg();
				}
			});
			holder.mImageView1.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.mImageView1.setLayoutParams(imageParams);
			// For the placeholder the delete badge is hidden and a tap opens the photo-source
			// popup instead.
			if (path.indexOf("/") == -1) {
				holder.mImageView2.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.add_icon,
						holder.mImageView1);
				holder.mImageView1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showPopuWoindow();
					}
				});
			} else {
				// The bitmap is decoded at cell size; if decoding fails, a fallback image is shown
				// and no delete badge appears.
				Bitmap mBitmap = AbFileUtil.getBitmapFromSD(new File(path), 0,
						width / 4 - 23, width / 4 - 23);
				if (mBitmap != null) {
					holder.mImageView1.setImageBitmap(mBitmap);
					holder.mImageView2.setVisibility(View.VISIBLE);
					holder.mImageView2.setImageResource(R.drawable.delete);
					// index is the cell's position in mPhotoList, which includes the placeholder
					// at the end, so it matches the order of getImagePath for real photos.
					JohnUtil.showImgDialog(context, getImagePath(),
							holder.mImageView1, index, true);
				} else {
					holder.mImageView1.setImageResource(R.drawable.image_no);
				}
			}
			// A new horizontal row starts at cells 0, 4, 8 and so on, giving four cells per row.
			if (index % 4 == 0) {
				lineLayout = new LinearLayout(context);
				lineLayout.setLayoutParams(linearParams);
				lineLayout.setOrientation(LinearLayout.HORIZONTAL);
				share_scroll_img.addView(lineLayout);
			}
			lineLayout.addView(inflate);
			index++;
		}
	}

	private class ViewHolder {
		public ImageView mImageView1;
		public ImageView mImageView2;
	}

	private void initView() {
		title.setText(R.string.write_record);
		right.setText(R.string.write_publish);
		mPhotoList = new ArrayList<String>();
		mPhotoList.add(mPhotoList.size(), String.valueOf(R.drawable.add_icon));
	}

	@Override
	public void onClick(View view) {
		// Any dialog shown through AbDialogUtil is removed before the click is handled.
		AbDialogUtil.removeDialog(view.getContext());
		switch (view.getId()) {
		case R.id.toolbar_left_image:
			onBackPressed();
			break;
		case R.id.toolbar_right_frame:
			toUpload();
			break;
		case R.id.choose_album:
			selectPicFromAlbum();
			if ((this.pop != null) && this.pop.isShowing()) {
				this.pop.dismiss();
			}
			break;
		case R.id.choose_cam:
			selectPicFromCam();
			if ((this.pop != null) && this.pop.isShowing()) {
				this.pop.dismiss();
			}
			break;
		case R.id.choose_cancel:
			if ((this.pop != null) && this.pop.isShowing()) {
				this.pop.dismiss();
			}
			break;
		// ok and cancel exist only in the confirm dialog built by toUpload, so dialog is set
		// whenever these ids arrive. ok uploads now; cancel keeps the record locally.
		case R.id.ok:
			dialog.dismiss();
			upload();
			break;
		case R.id.cancel:
			dialog.dismiss();
			save();
			break;
		// Stage and space lists depend on the chosen project, so these pickers refuse to open
		// until one is selected.
		case R.id.decorate_progress:
			if (checkProject()) {
				AbToastUtil.showToast(this, R.string.please_select_project_next);
			} else {
				Intent intent = putProject(SelectDecorateProgressActivity.class);
				IntentUtil.startActivityForResult(this, intent,
						REQUEST_DECORATE_PROGRESS_CODE);
			}
			break;
		case R.id.house_type:
			AbAppUtil.closeSoftInput(this);
			if (checkProject()) {
				AbToastUtil.showToast(this, R.string.please_select_project_next);
			} else {
				Intent intent = putProject(SelectSpaceModelActivity.class);
				IntentUtil.startActivityForResult(this, intent,
						REQUEST_SPACE_MODEL_CODE);
			}
			break;
		case R.id.select_project:
			AbAppUtil.closeSoftInput(this);
			IntentUtil.startActivityForResult(this,
					SelectProjectActivity.class, REQUEST_PROJECT_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the current project under the key "project" so the picker can show choices for it.
	 */
	private Intent putProject(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		Bundle extras = new Bundle();
		extras.putSerializable("project", project);
		intent.putExtras(extras);
		return intent;
	}

	/**
	 * Returns true when no project is selected yet; callers show a toast in that case.
	 */
	private boolean checkProject() {
		return project == null;
	}

	/**
	 * Stores the record locally. Validation order: project, then both progress and stage, then
	 * content. Content needs text or at least one photo; a list size of 1 means only the
	 * placeholder is left.
	 */
	private void save() {
		if (project == null) {
			AbToastUtil.showToast(this, R.string.please_select_project);
		} else if (progress == null || stage == null) {
			AbToastUtil.showToast(this, R.string.please_select_progress);
		} else if (AbStrUtil.isEmpty(depict.getText().toString())
				&& mPhotoList.size() <= 1) {
			AbToastUtil.showToast(this, R.string.please_select_content);
		} else {
			RecordModel model = new RecordModel();
			model.setUser_id(FancSpUtil.getString(this, "uid"));
			model.setProject_id(project.getId());
			model.setStage_model_id(stage.getId() + "");
			if (space != null) {
				model.setSpace_model_id(space.getId() + "");
			}
			// "1" when at least one real photo exists beside the placeholder.
			model.setImg_num(mPhotoList.size() > 1 ? "1" : "0");
			if (!AbStrUtil.isEmpty(depict.getText().toString())) {
				model.setContent(depict.getText().toString());
			}
			// Starts with an empty image list, so a record with no photos still has a non-null
			// list.
			model.setImage(new ArrayList<ImageModel>());
			if (uploadPic.size() > 0) {
				List<ImageModel> image = new ArrayList<ImageModel>();
				for (String filePath : uploadPic) {
					ImageModel imgModel = new ImageModel(filePath);
					image.add(imgModel);
				}

				// Image, space and stage rows are saved before model.save(), the order LitePal
				// needs so the record can link to them.
				DataSupport.saveAll(image);
				model.setImage(image);
			}
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			model.setUpdatetime(format.format(new Date()));
			model.setProject_name(project.getProject_name());
			if (space != null) {
				List<SpaceModel> spaces = new ArrayList<SpaceModel>();
				spaces.add(space);
				model.setSpace(spaces);
				DataSupport.saveAll(spaces);
			}
			List<StageModel> stages = new ArrayList<StageModel>();
			// The stage stores its parent progress name, so the saved record keeps the full
			// "progress-stage" label.
			stage.setParent_stage(progress.getName());
			stages.add(stage);
			model.setStage_model(stages);
			// Flag is set only on records saved here, not on uploads.
			model.setFlag(true);
			DataSupport.saveAll(stages);
			model.save();
			// The record list screen is opened and this one finished, so the form is not revisited
			// with stale state.
			IntentUtil.startActivity(context, RegulatorRecordActivity.class);
			finish();
		}
	}

	/**
	 * Sends the record as a multipart POST with the same checks as save. The success callback
	 * leaves the screen; any other result keeps the form so the user can retry.
	 */
	private void upload() {
		if (project == null) {
			AbToastUtil.showToast(this, R.string.please_select_project);
		} else if (progress == null || stage == null) {
			AbToastUtil.showToast(this, R.string.please_select_progress);
		} else if (AbStrUtil.isEmpty(depict.getText().toString())
				&& mPhotoList.size() <= 1) {
			AbToastUtil.showToast(this, R.string.please_select_content);
		} else {
			abHttpUtil = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.put("data[user_id]",
					FancSpUtil.getString(this, "uid"));
			params.put("data[project_id]", project.getId());
			params.put("data[stage_model_id]", stage.getId());
			params.put("data[username]",
					FancSpUtil.getString(this, "uname"));
			if (space != null) {
				params.put("data[space_model_id]", space.getId());
			}
			// Same photo check as save: more than the single placeholder means the record has
			// images.
			params.put("data[has_img]", mPhotoList.size() > 1 ? "1" : "0");
			if (uploadPic.size() > 0) {
				for (String filePath : uploadPic) {
					File file = new File(filePath);
					try {
						if (file.exists()) {
							// Each photo is a separate part keyed by its own file name. Files that
							// no longer exist are skipped.
							params.put(file.getName(), file);
						}
					} catch (FileNotFoundException e) {
					}
				}
			}
			if (!AbStrUtil.isEmpty(depict.getText().toString())) {
				params.put("data[content]", depict.getText().toString());
			}
			abHttpUtil.post("http://api.example/index.php/?m=Api&c=Bookthing&a=thing_add", params,
					new TextHttpResponseHandler() {
						private AbProgressDialogFragment mAlertDialog;

						@Override
						public void onStart() {
							mAlertDialog = AbDialogUtil.showProgressDialog(
									context, 0, getString(R.string.uploading));
							// The progress dialog cannot be cancelled, so the user waits for
							// onFinish, which dismisses it on success and on failure.
							mAlertDialog.setCancelable(false);
						}

						@Override
						public void onFinish() {
							if (mAlertDialog != null) {
								mAlertDialog.dismiss();
								mAlertDialog = null;
							}
						}

						@SuppressWarnings({ "unchecked", "rawtypes" })
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String responseBody) {
							// The body is parsed as a generic map. Gson turns a JSON true into
							// Boolean.TRUE, which is what equals(true) compares against.
							Map<String, Object> result = GsonUtil.fromJson(
									responseBody, Map.class);
							if (result.get("status").equals(true)) {
								AbToastUtil.showToast(context,
										R.string.upload_success);
								IntentUtil.startActivity(context,
										RegulatorRecordActivity.class);
								finish();
							} else {
								// On a rejected upload the server's statusMsg text is shown as is.
								AbToastUtil.showToast(context, result.get(
										"statusMsg").toString());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							AbToastUtil.showToast(context,
									throwable.getMessage());
						}
					});
		}
	}

	/**
	 * Entry point of the publish button: validates, then picks a path by connection type.
	 */
	private void toUpload() {
		if (project == null) {
			AbToastUtil.showToast(this, R.string.please_select_project);
		} else if (progress == null || stage == null) {
			AbToastUtil.showToast(this, R.string.please_select_progress);
		} else if (AbStrUtil.isEmpty(depict.getText().toString())
				&& mPhotoList.size() <= 1) {
			AbToastUtil.showToast(this, R.string.please_select_content);
		} else {
			boolean mobile = AbAppUtil.isMobile(this);
			boolean isActivities = AbAppUtil.isNetworkAvailable(this);
			// On a mobile connection the user confirms first, and the answer arrives in onClick as
			// ok or cancel. On any other available network the upload starts directly, and with no
			// network only a toast appears.
			if (mobile && isActivities) {
				View inflate = mInflater.inflate(
						R.layout.confirm_isupload_dialog, null);
				Button btnOk = (Button) inflate.findViewById(R.id.ok);
				Button btnCancel = (Button) inflate.findViewById(R.id.cancel);
				btnOk.setOnClickListener(this);
				btnCancel.setOnClickListener(this);
				dialog = AbDialogUtil.showAlertDialog(inflate);
			} else if (isActivities) {
				upload();
			} else {
				AbToastUtil.showToast(this, R.string.check_network_state);
			}
		}
	}

	/**
	 * 描述：拍照选择图片.
	 */
	private void selectPicFromCam() {
		// 判断是否挂载了SD卡
		String storageState = Environment.getExternalStorageState();
		// The photo file is created before the camera starts, and its path lives in
		// mCurrentPhotoFile so CAMERA_WITH_DATA can find it later.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// The current time in milliseconds gives each shot a fresh name, e.g.
				// 1700000000000.jpg.
				mFileName = System.currentTimeMillis() + ".jpg";
				mCurrentPhotoFile = new File(PHOTO_DIR, mFileName);
				if (!mCurrentPhotoFile.exists()) {
					mCurrentPhotoFile.createNewFile();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(mCurrentPhotoFile));
				// Any exception, including a missing camera app, ends in a toast instead of a
				// crash.
				startActivityForResult(intent, CAMERA_WITH_DATA);
			} catch (Exception e) {
				AbToastUtil.showToast(context, "未找到系统相机程序");
			}

		} else {
			AbToastUtil.showToast(context, "没有可用的存储卡");
		}
	}

	/**
	 * 描述：从相册选择图片.
	 */
	private void selectPicFromAlbum() {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			AbToastUtil.showToast(context, "没有找到照片");
		}
	}

	/**
	 * 点击添加图片弹出菜单选中头像
	 */
	private void showPopuWoindow() {
		// A new focusable popup is built on each tap. The transparent background drawable lets
		// touches outside dismiss it.
		pop = new PopupWindow(mAvatarView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		pop.setOutsideTouchable(true);

		pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		pop.setAnimationStyle(R.style.popStyle);

		pop.showAtLocation(share_scroll_img.getRootView().getRootView(),
				Gravity.BOTTOM, 0, 0);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent mIntent) {
		// Cancelled or failed results are ignored, so earlier selections and photos stay.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:// 如果是直接从相册获取
			if (mIntent != null) {
				Uri uri = mIntent.getData();
				// The gallery URI is turned into a file path; a null or empty result means the
				// image is not a local file and is rejected with a toast.
				String currentFilePath = getPath(uri);
				if (!AbStrUtil.isEmpty(currentFilePath)) {
					adapterAddPhoto(currentFilePath);
				} else {
					AbToastUtil.showToast(context, "未在存储卡中找到这个文件");
				}
			}
			break;
		case CAMERA_WITH_DATA:// 照相机程序返回的
			// The camera returns no data with EXTRA_OUTPUT, so the file prepared in
			// selectPicFromCam is used.
			if (mCurrentPhotoFile != null) {
				String currentFilePath = mCurrentPhotoFile.getPath();
				adapterAddPhoto(currentFilePath);
			}
			break;
		case REQUEST_PROJECT_CODE:
			// The project arrives under "data". A null value leaves project null, which again
			// blocks the stage and space pickers.
			project = (ProjectBean) mIntent.getExtras()
					.getSerializable("data");
			if (project != null) {
				select_project_text.setText(project.getProject_name());
			}
			break;
		case REQUEST_DECORATE_PROGRESS_CODE:
			stage = (StageModel) mIntent.getExtras()
					.getSerializable("stage");
			progress = (StageModel) mIntent.getExtras()
					.getSerializable("progress");
			// The label updates only when both values came back; the fields take whatever was
			// returned, even null.
			if (stage != null && progress != null) {
				decorate_progress_text.setText(progress.getName() + "-"
						+ stage.getName());
			}
			break;
		case REQUEST_SPACE_MODEL_CODE:
			space = (SpaceModel) mIntent.getExtras().getSerializable("space");
			if (space != null) {
				// Shown as space name, a space, area and a square-metre sign.
				house_type_text.setText(space.getSpace_name() + " "
						+ space.getArea() + "㎡");
			}
			break;
		}
	}

	/**
	 * Compresses the picked image into a new file named by the current time and adds that copy,
	 * not the original, to both lists. If the save fails, nothing is added and the grid is not
	 * rebuilt.
	 */
	private void adapterAddPhoto(String path) {
		String timeInMillis = Calendar.getInstance().getTimeInMillis() + ".jpg";
		Bitmap getimage = ImageUtil.getimage(path);
		boolean status = ImageUtil.saveBitmap2file(getimage, timeInMillis);
		if (status) {
			uploadPic.add(AbFileUtil.getImageDownFullDir() + "/" + timeInMillis);
			mPhotoList.add(AbFileUtil.getImageDownFullDir() + "/" + timeInMillis);
			initImg();
		}
		camIndex++;
	}

	/**
	 * Resolves a content URI to a file path by reading the Media.DATA column. A URI without an
	 * authority, such as a plain file URI, returns null.
	 */
	private String getPath(Uri uri) {
		String path = null;
		if (!AbStrUtil.isEmpty(uri.getAuthority())) {
			String[] projection = { Media.DATA };
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor == null ? -1 : cursor.getColumnIndex(Media.DATA);
			// A missing column or an empty cursor leaves path null, which the caller treats as not
			// found.
			if (column_index != -1 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}
		}

		return path;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides the keyboard each time the screen returns, e.g. after a picker activity closes.
		AbAppUtil.closeSoftInput(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
