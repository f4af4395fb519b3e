/*
 * Binds a list of record entries to list rows and handles the actions on each row: upload, delete,
 * like, share and comment. getView fills a recycled row from a RecordModel: publisher, time,
 * project, space and stage labels, a three-column image grid, the likers line and the comment
 * rows. The row's buttons call the private helpers, which send requests through RecordUtil. When
 * the server answers with status true, the helpers change the shared list or record and call
 * notifyDataSetChanged so the rows are bound again. Comment rows carry their CommentModel and
 * owning record as tags, and the adapter's own onClick turns a tap on one into a reply dialog
 * through JohnUtil.getDialog.
 */
package com.zenrador.regulator.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.fragment.AbAlertDialogFragment;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.zenrador.regulator.R;
import com.zenrador.regulator.model.CommentModel;
import com.zenrador.regulator.model.ImageModel;
import com.zenrador.regulator.model.LikeModel;
import com.zenrador.regulator.model.RecordModel;
import com.zenrador.regulator.model.SpaceModel;
import com.zenrador.regulator.model.StageModel;
import com.zenrador.regulator.util.FancSpUtil;
import com.zenrador.regulator.util.GsonUtil;
import com.zenrador.regulator.util.HtmlUtil;
import com.zenrador.regulator.util.JohnUtil;
import com.zenrador.regulator.util.RecordUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so that every comment row built in getView can share this one
 * listener instance.
 */
public class RecordAdapter extends BaseAdapter implements OnClickListener{
	private Context context;
	private List<RecordModel> resource;
	/**
	 * The user id read once at construction; it decides own-record behaviour (publish label, like,
	 * share and delete buttons).
	 */
	private String uid;
	/**
	 * The display name used for new likes and replies, and matched against liker and parent names
	 * to print them as "我".
	 */
	private String uname;
	private LinearLayout.LayoutParams params = null;
	private LinearLayout.LayoutParams contentParams = null;
	
	/**
	 * One parser shared by all getView calls; updatetime strings must match this pattern or
	 * parsing fails.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public RecordAdapter(Context context,List<RecordModel> resource){
		this.context = context;
		this.resource = resource;
		this.uid = FancSpUtil.getString(context, "uid");
		// When the stored boolean "flag" is false the name comes from "qname", otherwise from
		// "uname".
		if(!FancSpUtil.getBoolean(context, "flag")){
			this.uname = FancSpUtil.getString(context, "qname");
		}else{
			this.uname = FancSpUtil.getString(context, "uname");
		}
		// Both objects are shared by every comment row this adapter builds.
		this.params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		this.contentParams.setMargins(0, 0, 0, 0);
	}
	@Override
	public int getCount() {
		return this.resource.size();
	}

	@Override
	public Object getItem(int position) {
		return this.resource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up child views only when no recycled row is given. Because rows are
		// reused, each branch below sets both states of every visibility and text; otherwise the
		// previous record's state would stay on the row.
		if(convertView == null){
			convertView = LayoutInflater.from(this.context).inflate(R.layout.regulator_record_item, null);
			holder = new ViewHolder();
			holder.time_text = (TextView)convertView.findViewById(R.id.time_text);
			holder.upload = (TextView)convertView.findViewById(R.id.upload);
			holder.ascription_project = (TextView)convertView.findViewById(R.id.ascription_project);
			holder.house_type = (TextView)convertView.findViewById(R.id.house_type);
			holder.decorate_grate = (TextView)convertView.findViewById(R.id.decorate_grate);
			holder.decorate_progress = (TextView)convertView.findViewById(R.id.decorate_progress);
			holder.share_scroll_img = (LinearLayout)convertView.findViewById(R.id.share_scroll_img);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.discuss = (LinearLayout)convertView.findViewById(R.id.discuss);
			holder.share = (LinearLayout)convertView.findViewById(R.id.share);
			holder.delete = (LinearLayout)convertView.findViewById(R.id.delete);
			holder.praise_text = (TextView)convertView.findViewById(R.id.praise_text);
			holder.praise_person_text = (TextView)convertView.findViewById(R.id.praise_person_text);
			holder.praise = (LinearLayout)convertView.findViewById(R.id.praise);
			holder.line = (ImageView)convertView.findViewById(R.id.line);
			holder.comment = (LinearLayout)convertView.findViewById(R.id.comment);
			holder.praise_person = (LinearLayout)convertView.findViewById(R.id.praise_person);
			holder.actions = (LinearLayout)convertView.findViewById(R.id.actions);
			holder.publish_text = (TextView)convertView.findViewById(R.id.publish_text);
			holder.share_text = (TextView)convertView.findViewById(R.id.share_text);
			holder.root = (LinearLayout)convertView.findViewById(R.id.root);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		final RecordModel item = (RecordModel)getItem(position);
		// For flagged items only the upload button is shown, and its click hands the record to
		// JohnUtil.upload. Other items show praise_person/actions and the share label instead.
		if(item.isFlag()){
			holder.actions.setVisibility(View.GONE);
			holder.praise_person.setVisibility(View.GONE);
			holder.upload.setVisibility(View.VISIBLE);
			// Copies the holder into a final variable so the anonymous listener can capture it.
			final ViewHolder holder1 = holder;
			holder.upload.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JohnUtil.upload(holder1.upload,item.getId(), context, item.getProject_id(), item.getStage_model_id(), 
							item.getSpace_model_id(), item.getContent(), item.getImage());
				}
			});
		}else{
			holder.actions.setVisibility(View.VISIBLE);
			holder.praise_person.setVisibility(View.VISIBLE);
			holder.upload.setVisibility(View.GONE);
			// A share_count of "0" means not yet shared; shareItem sets it to "1" after a
			// successful share.
			if(item.getShare_count().equals("0")){
				holder.share_text.setText("分享");
			}else{
				holder.share_text.setText("已分享");
			}
		}

		if(item.getUser_id().equals(uid)){
			holder.publish_text.setText("我发布了记录");
			holder.praise.setVisibility(View.GONE);  // 如果是自己 不能点赞 此按钮不显示
		}else{
			holder.praise.setVisibility(View.VISIBLE);
			holder.publish_text.setText(item.getUsername()+"发布了记录");
		}
		// Fields are printed without zero padding, so a time of 08:07:09 is shown as 8:7:9 after
		// the month-day part.
		if(item.getUpdatetime() != null){
			try {
				Date date = format.parse(item.getUpdatetime());
				Calendar ca = Calendar.getInstance();
				ca.setTime(date); //用指定日期初始化
				int month = ca.get(Calendar.MONTH) + 1; // Calendar.MONTH 从 0 开始
				int day = ca.get(Calendar.DATE);
				int hour = ca.get(Calendar.HOUR_OF_DAY);
				int minute = ca.get(Calendar.MINUTE);
				int second = ca.get(Calendar.SECOND);
				String time = month+"-"+day+" "+hour+":"+minute+":"+second;
				holder.time_text.setText(time);
			} catch (ParseException e) {
			}
		}else{
			holder.time_text.setText("");
		}
		// check(String) turns an empty value into "", so a missing project name leaves just the
		// label prefix.
		holder.ascription_project.setText(getString(R.string.ownership_project) +
				check(item.getProject_name()));
		// check(List) returns true for a null or empty list. Only the first space entry is shown,
		// as its name followed by its area and the ㎡ sign.
		if(!check(item.getSpace())){
			holder.house_type.setText(getString(R.string.house_type_none) +
					check(item.getSpace().get(0).getSpace_name()+item.getSpace().get(0).getArea()+"㎡"));
		}else{
			holder.house_type.setText(getString(R.string.house_type_none));
		}
		// The first stage entry supplies both the progress name and its parent stage.
		if(!check(item.getStage_model())){
			holder.decorate_progress.setText(getString(R.string.decorate_progress_none)+
					check(item.getStage_model().get(0).getName()));
			holder.decorate_grate.setText(getString(R.string.decorate_stage_none)+
					check(item.getStage_model().get(0).getParent_stage()));
		}else{
			holder.decorate_progress.setText(getString(R.string.decorate_progress_none));
			holder.decorate_grate.setText(getString(R.string.decorate_stage_none));
		}
		// Builds a grid with three square images per row. For example, a 1080 px screen with 30 px
		// of root padding gives width 1050, and each cell is 340 px plus 5 px margins on every
		// side: 350 px per cell, 1050 px per row.
		if(!check(item.getImage())){
			holder.share_scroll_img.removeAllViews(); // 清空 然后重新加载
			DisplayMetrics metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
			int padding = holder.root.getPaddingLeft() + holder.root.getPaddingRight();
			int width = metric.widthPixels - padding;
			LinearLayout.LayoutParams imageParams = 
					new LinearLayout.LayoutParams(width/3-10, width/3-10);
			imageParams.setMargins(5, 5, 5, 5);
			ViewGroup.LayoutParams linearParams = 
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			LinearLayout lineLayout = null;
			int index = 0;
			for(int i=1; i<=item.getImage().size(); i++){
				ImageModel model = item.getImage().get(i - 1);
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Passes the whole image list and this image's zero-based index; the cast requires
				// the record's list to be an ArrayList.
				JohnUtil.showImgDialog(context, (ArrayList<ImageModel>) item.getImage(), image, i-1, 
						item.isFlag());
				image.setLayoutParams(imageParams);
				// Flagged records point at local files and load through a file scheme; the others
				// load a 100-size thumbnail from the remote image service using the model's url.
				if(item.isFlag()){
					ImageLoader.getInstance().displayImage("file://"+ model.getUrl(), image);
				}else{
					ImageLoader.getInstance().displayImage("http://images.example/?m=Api&c=Index&a=displaythumb&size=100&src="+model.getUrl(), image);
				}
				// A new horizontal row starts at index 0, 3, 6 and so on, so seven images give
				// rows of 3, 3 and 1.
				if(index % 3 == 0){
					lineLayout = new LinearLayout(context);
					lineLayout.setLayoutParams(linearParams);
					lineLayout.setOrientation(LinearLayout.HORIZONTAL);
					holder.share_scroll_img.addView(lineLayout);
				}
				lineLayout.addView(image);
				index++;
			}
		}else{
			holder.share_scroll_img.removeAllViews(); // 清空 然后重新加载
		}
		holder.content.setText(check(item.getContent()));
		// A like count of zero shows an empty label instead of "0".
		holder.praise_text.setText(item.getLike_num()==0?"":item.getLike_num()+"");
		// 描述点赞的人
		if(!check(item.getLike())){
			holder.praise_person.setVisibility(View.VISIBLE);
			StringBuffer buffer = new StringBuffer();
			List<LikeModel> like = item.getLike();
			for(int i=0;i<like.size();i++){
				if(i == like.size()-1){
					if(checkUname(like.get(i).getUsername())){
						buffer.append("我");
					}else{
						buffer.append(like.get(i).getUsername());
					}
				}else{
					if(checkUname(like.get(i).getUsername())){
						buffer.append("我、");
					}else{
						buffer.append(like.get(i).getUsername()+"、");
					}
				}
			}
			holder.praise_person_text.setText(check(buffer.toString()));
		}else{
			holder.praise_person_text.setText("");
			holder.praise_person.setVisibility(View.GONE);
		}
		// 评论
		if(check(item.getComment())){
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		// 不是自己的记录 隐藏分享按钮
		if(!isMe(item.getUser_id())){
			holder.share.setVisibility(View.GONE);
		}else{
			holder.share.setVisibility(View.VISIBLE);
		}
		if(!check(item.getComment())){
			holder.comment.setVisibility(View.VISIBLE);
			holder.comment.removeAllViews();
			List<CommentModel> comment = item.getComment();
			// 加载评论
			for(CommentModel model:comment){
				LinearLayout content = getContent();
				TextView contentText = null;
				// A parent_id of "0" marks a direct comment, shown as "name：content". Any other
				// value is a reply, shown as "name 回复 parentname：content". The current user is
				// shown as "我" in both forms.
				if(model.getParent_id().equals("0")){	// 直接评论这个记录
					contentText = getContentText();
					if(model.getUser_id() != null && model.getUser_id().equals(FancSpUtil.getString(context, "uid"))){
						contentText.setText(Html.fromHtml(HtmlUtil.getString("我")+"："));
					}else{
						contentText.setText(Html.fromHtml(HtmlUtil.getString(model.getUsername())+"："));
					}
					contentText.append(Html.fromHtml(model.getContent()));
					content.addView(contentText);
				}else{
					contentText = getContentText();
					if(model.getUser_id() != null && model.getUser_id().equals(FancSpUtil.getString(context, "uid"))){
						contentText.setText(Html.fromHtml(HtmlUtil.getString("我")));
					}else{
						contentText.setText(Html.fromHtml(HtmlUtil.getString(model.getUsername())));
					}
					contentText.append(" 回复 ");
					if(checkUname(model.getParent_username())){
						contentText.append(Html.fromHtml(HtmlUtil.getString("我")+"："));
					}else{
						contentText.append(Html.fromHtml(HtmlUtil.getString(model.getParent_username())+"："));
					}
					contentText.append(Html.fromHtml(model.getContent()));
					content.addView(contentText);
				}
				// onClick reads the comment from the default tag and the owning record from
				// tag_first; both must be set on every row.
				content.setTag(model);
				content.setTag(R.id.tag_first, item);
				content.setOnClickListener(this);
				holder.comment.addView(content);
			}
		}else{
			holder.comment.setVisibility(View.GONE);
		}
		
		// The delete button appears only on the current user's records and asks for confirmation
		// before deleteItem runs.
		if(!item.getUser_id().equals(uid)){
			holder.delete.setVisibility(View.GONE);
		}else{
			holder.delete.setVisibility(View.VISIBLE);
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AbDialogUtil.showAlertDialog(context, "提示", "确认删除这条记录？", 
					new AbAlertDialogFragment.AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							deleteItem(item);
						}
						@Override
						public void onNegativeClick() {
						}
					});
				}
			});
		}
		// 点赞事件
		holder.praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1、不给自己点赞
				if(isMe(item.getUser_id())){
					AbToastUtil.showToast(context, R.string.cannot_praise_forme);
					return;
				}else{
					praseItem(item);
				}
			}
		});
		// 分享事件
		holder.share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares only while share_count is "0"; after that a toast reports that the record
				// is already shared.
				if(item.getShare_count().equals("0")){
					AbDialogUtil.showAlertDialog(context, "提示", "是否分享这条记录？", 
					new AbAlertDialogFragment.AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							shareItem(item);
						}
						@Override
						public void onNegativeClick() {}
					});
				}else{
					AbToastUtil.showToast(context, R.string.shared);
				}
			}
		});
		// 评论
		holder.discuss.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A direct comment on the record uses parent_id "0" and the params built without
				// parent_id; JohnUtil.getDialog also receives this adapter.
				CommentModel model = new CommentModel();
				model.setParent_id("0");	// 直接评论记录 需要
				model.setUsername("我");		// 我发起的评论
				AbRequestParams params = getDiscuss(item.getId()+"", 
						FancSpUtil.getString(context, "uid"), uname);
				JohnUtil.getDialog(context, model, item, params, RecordAdapter.this);
			}
		});
		return convertView;
	}
	/**
	 * onStart, onFinish and onFailure do nothing, so the user only gets feedback when an HTTP
	 * response succeeds.
	 */
	private void deleteItem(final RecordModel item){
		RecordUtil.deleteItem(context, item.getId()+"", new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Map<String, Object> maps = GsonUtil.fromJson(content, Map.class);
				// Gson maps a JSON boolean to Boolean, so only a true boolean status, not the
				// string "true", removes the record from the shared list and refreshes the rows.
				// statusMsg is shown for either outcome.
				if(maps.get("status").equals(true)){
					resource.remove(item);
					notifyDataSetChanged();
				}
				AbToastUtil.showToast(context, maps.get("statusMsg").toString());
			}
		});
	}
	
	/**
	 * Updates the record locally rather than reloading it: the count goes up by one and a
	 * LikeModel with the current uname is added. checkUname then renders that new liker as "我".
	 */
	private void praseItem(final RecordModel item){
		RecordUtil.praseItem(context, item.getId()+"", uid, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Map<String, Object> maps = GsonUtil.fromJson(content, Map.class);
				if(maps.get("status").equals(true)){
					LikeModel model = new LikeModel();
					model.setUsername(uname);
					model.setId(uid);
					item.setLike_num(item.getLike_num()+1);
					List<LikeModel> like = item.getLike();
					// Creates the list when the record has none; setLike stores it back so the new
					// entry is kept.
					if(like == null)
						like = new ArrayList<LikeModel>();
					like.add(model);
					item.setLike(like);
					notifyDataSetChanged();
				}
				AbToastUtil.showToast(context, maps.get("statusMsg").toString());
			}
		});
	}
	
	/**
	 * The record's content is sent along with the share request.
	 */
	private void shareItem(final RecordModel item){
		RecordUtil.shareItem(context, item.getId()+"", uid, new AbStringHttpResponseListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Map<String, Object> maps = GsonUtil.fromJson(content, Map.class);
				if(maps.get("status").equals(true)){
					// Setting share_count to "1" makes the rebound row show "已分享", and later share
					// taps only show a toast.
					item.setShare_count("1");
					notifyDataSetChanged();
					AbToastUtil.showToast(context, maps.get("statusMsg").toString());
				}else{
					// A false status always shows the fixed already-shared message instead of
					// statusMsg.
					AbToastUtil.showToast(context, "这条记录已经被分享过.");
				}
			}
		}, item.getContent());
	}
	
	private String getString(int id){
		return context.getString(id);
	}
	private String check(String string){
		return AbStrUtil.isEmpty(string)?"":string;
	}
	/**
	 * Returns true when there is nothing to show, that is for a null or empty list.
	 */
	private boolean check(List<?> list){
		if(list == null || list.size()<=0){
			return true;
		}else{
			return false;
		}
	}
	private boolean isMe(String uid){
		// Compares with the stored uid as the receiver, so that uid must not be null.
		return this.uid.equals(uid);
	}
	private boolean checkUname(String uname){
		// A null on either side counts as not the current user.
		if(this.uname == null || uname == null)
			return false;
		return this.uname.equals(uname);
	}
	/**
	 * Each call makes a new black 14sp TextView that shares the params object with all other
	 * comment texts.
	 */
	private TextView getContentText(){
		TextView contentText = new TextView(context);
		contentText.setLayoutParams(params);
		contentText.setTextColor(Color.BLACK);
		contentText.setTextSize(14);
		return contentText;
	}
	private LinearLayout getContent(){
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setLayoutParams(contentParams);
		// 10 px left padding indents each comment row.
		content.setPadding(10, 0, 0, 0);
		return content;
	}
	private AbRequestParams getDiscuss(String infoID,String userID,String userName){
		AbRequestParams params = new AbRequestParams();
		params.put("data[info_id]",infoID);
		params.put("data[user_id]", userID);
		params.put("data[username]", userName);
		return params;
	}
	/**
	 * The reply variant adds parent_id to the same three fields used for a direct comment.
	 */
	private AbRequestParams getDiscuss(String infoID,String userID,String userName,String pID){
		AbRequestParams params = new AbRequestParams();
		params.put("data[info_id]",infoID);
		params.put("data[user_id]", userID);
		params.put("data[username]", userName);
		params.put("data[parent_id]", pID);
		return params;
	}

	/**
	 * Handles taps on comment rows only. Tapping your own direct comment does nothing. Tapping
	 * your own reply answers the same parent comment, so pID is its parent_id and the name is its
	 * parent_username. Tapping someone else's comment replies to that comment's id and name.
	 */
	@Override
	public void onClick(View v) {
		if(v instanceof LinearLayout){
			LinearLayout linear = (LinearLayout) v;
			CommentModel model = (CommentModel) linear.getTag();
			final RecordModel item = (RecordModel)linear.getTag(R.id.tag_first);
			boolean isMe = model.getUser_id() != null && model.getUser_id().equals(FancSpUtil.getString(context, "uid"));
			boolean isParent = model.getParent_id().equals("0");
			String pID = null;
			String username = null;
			// 自己的评论：直接评论记录时不处理，否则回复上一级
			if(model!=null && isMe){
				if(isParent)
					return;
				else{
					pID = model.getParent_id();
					username = model.getParent_username();
				}
			}
			// 别人的评论：回复这条评论
			else if(model!=null && !isMe){
				pID = model.getId();
				username = model.getUsername();
			}
			
			// When no reply target was set, no dialog is opened.
			if(pID != null){
				CommentModel rModel = new CommentModel();
				rModel.setParent_id(pID);
				rModel.setUsername(uname);
				rModel.setParent_username(username);
				// The reply model carries the current user's id, so it is treated as the user's
				// own comment when shown.
				rModel.setUser_id(FancSpUtil.getString(context, "uid"));
				AbRequestParams params = 
						getDiscuss(item.getId()+"", FancSpUtil.getString(context, "uid"),
								uname, pID);
				JohnUtil.getDialog(context, rModel, item, params, this);
			}
		}
	}
}
