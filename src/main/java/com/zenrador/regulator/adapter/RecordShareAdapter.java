/*
 * Binds a list of shared records to rows of `share_record_item`, each showing a time, a
 * three-column image grid, the text, a like count with the names of likers, and a comment thread.
 * `getView` rebuilds the dynamic parts on every bind, because recycled rows still hold views from
 * earlier records. Taps on the like button, the discuss button or a comment row either send a like
 * request or open a comment dialog, built with request parameters from `getDiscuss`. A successful
 * like changes the `RecordModel` in place and redraws the list through `notifyDataSetChanged`.
 */
package com.zenrador.regulator.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.util.AbStrUtil;
import com.ab.util.AbToastUtil;
import com.zenrador.regulator.R;
import com.zenrador.regulator.model.CommentModel;
import com.zenrador.regulator.model.ImageModel;
import com.zenrador.regulator.model.LikeModel;
import com.zenrador.regulator.model.RecordModel;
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

public class RecordShareAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Read once at construction; `isMe` and `praseItem` use this copy, while the comment code
	 * reads "uid" from preferences again each time.
	 */
	private String uid ;
	/**
	 * Name used for likes and comments made from this device; it comes from the "qname" preference
	 * unless the "flag" preference is true.
	 */
	private String uname;
	private List<RecordModel> resource;
	private Context context;
	private LinearLayout.LayoutParams params = null;
	private LinearLayout.LayoutParams contentParams;
	/**
	 * `addtime` must match this pattern for the time to be shown.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public RecordShareAdapter(Context context, List<RecordModel> data){
		this.context = context;
		this.resource = data;
		uid = FancSpUtil.getString(context, "uid");
		if (!FancSpUtil.getBoolean(context, "flag")) {
			uname = FancSpUtil.getString(context, "qname");
		} else {
			uname = FancSpUtil.getString(context, "uname");
		}
		// Width-filling parameters shared by every comment `TextView` created in `getContentText`.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Wrap-content parameters shared by every comment row from `getContent`.
		contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentParams.setMargins(0, 0, 0, 0);
	}
	@Override
	public int getCount() {
		return resource.size();
	}

	@Override
	public Object getItem(int position) {
		return resource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.share_record_item, null);
			holder = new ViewHolder();
			holder.time_text = (TextView) convertView.findViewById(R.id.time_text);
			holder.praise_person = (LinearLayout) convertView.findViewById(R.id.praise_person);
			holder.share_scroll_img = (LinearLayout) convertView
					.findViewById(R.id.share_scroll_img);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.discuss = (LinearLayout) convertView
					.findViewById(R.id.discuss);
			holder.praise_text = (TextView) convertView
					.findViewById(R.id.praise_text);
			holder.praise_person_text = (TextView) convertView
					.findViewById(R.id.praise_person_text);
			holder.praise = (LinearLayout) convertView
					.findViewById(R.id.praise);
			holder.line = (ImageView) convertView.findViewById(R.id.line);
			holder.root = (LinearLayout) convertView.findViewById(R.id.root);
			holder.comment = (LinearLayout) convertView
					.findViewById(R.id.comment);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Views are found only when a row is first inflated; the holder then travels with the
		// recycled view through its tag.
		final RecordModel item = (RecordModel) getItem(position);
		if (item.getAddtime() != null) {
			try {
				Date updatetime = format.parse(item.getAddtime());
				Calendar cal = Calendar.getInstance();
				cal.setTime(updatetime);
				// Calendar.MONTH is zero-based
				int month = cal.get(Calendar.MONTH) + 1;
				int day = cal.get(Calendar.DATE);
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);
				int second = cal.get(Calendar.SECOND);
				// Fields are not zero-padded, so minute 5 prints as "5" and the year is dropped.
				String local = month + "-" + day + " "
							+ hour + ":" + minute + ":" + second;
				holder.time_text.setText(local);
			} catch (ParseException e) {
		
			}
		} else {
			holder.time_text.setText("");
		}
		if (!check(item.getImage())) {
			// Cleared first because a recycled row still holds the grid of an earlier record.
			holder.share_scroll_img.removeAllViews();
			// This cast requires the adapter's context to be an `Activity` whenever a record has
			// images.
			DisplayMetrics metric = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metric);
			int lpadd = holder.root.getPaddingLeft();
			int rpadd = holder.root.getPaddingRight();
			int padd = lpadd + rpadd;
			int width = metric.widthPixels - padd;
			// Each cell is a third of the usable width minus 10, and its 5-pixel margins put the
			// 10 back: a usable width of 1080 gives 350-pixel squares taking 360 each, so three
			// fill a row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / 3 - 10, width / 3 - 10);
			lp.setMargins(5, 5, 5, 5);
			ViewGroup.LayoutParams lpp = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout lineLayout = null;
			// `i` is one-based so that `(i-1) % 3` starts a row at images 1, 4, 7, and so on;
			// seven images give rows of 3, 3 and 1.
			for (int i = 1, len = item.getImage().size(); i <= len ; i++) {
				ImageModel model = item.getImage().get(i-1);
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Passes the whole image list and this image's zero-based index to the dialog
				// helper.
				JohnUtil.showImgDialog(context, (ArrayList<ImageModel>) item.getImage(), image, i - 1, item.isFlag());
				image.setLayoutParams(lp);
				// When the record's flag is true, the image URL is treated as a local file path;
				// otherwise a 100-pixel thumbnail is loaded from the thumbnail service.
				if (item.isFlag()) {
					ImageLoader.getInstance().displayImage("file://"+model.getUrl(), image);
				} else {
					ImageLoader.getInstance().displayImage("http://thumbs.example/?m=Api&c=Index&a=displaythumb&size=100&src="+model.getUrl(), image);
				}
				// three images per row
				if ((i-1) % 3 == 0) {
					lineLayout = new LinearLayout(context);
					lineLayout.setLayoutParams(lpp);
					lineLayout.setOrientation(LinearLayout.HORIZONTAL);
					holder.share_scroll_img.addView(lineLayout);
				}
				lineLayout.addView(image);
			}
		} else {
				holder.share_scroll_img.removeAllViews();
		} 
		holder.content.setText(check(item.getContent()));
		// A count of zero shows as blank rather than "0".
		holder.praise_text.setText(item.getLike_num() == 0 ? "" : item
				.getLike_num() + "");
		// `check(List)` returns true for a null or empty list, so this branch runs only when likes
		// exist.
		if (!check(item.getLike())) {
			holder.praise_person.setVisibility(View.VISIBLE);
			StringBuffer sb = new StringBuffer();
			List<LikeModel> like = item.getLike();
			// Names are joined with "、", with none after the last one, and the viewer's own name
			// is replaced by "我": likers A, the viewer and B give "A、我、B".
			for (int i = 0; i < like.size(); i++) {
				if (i == like.size() - 1) {
					if (checkUname(like.get(i).getUsername())) {
						sb.append("我");
					} else {
						sb.append(like.get(i).getUsername());
					}
				} else {
					if (checkUname(like.get(i).getUsername())) {
						sb.append("我、");
					} else {
						sb.append(like.get(i).getUsername() + "、");
					}

				}
			}
			holder.praise_person_text.setText(check(sb.toString()));
		} else {
			holder.praise_person_text.setText("");
			holder.praise_person.setVisibility(View.GONE);
		}
		if (!check(item.getComment())) {
			holder.comment.setVisibility(View.VISIBLE);
			// Comment rows are rebuilt from scratch on every bind.
			holder.comment.removeAllViews();
			for (CommentModel c : item.getComment()) {
				LinearLayout content = getContent();
				TextView contentText;
				// A `parent_id` of "0" marks a top-level comment, shown as "name：text"; any other
				// value is a reply, shown as "name 回复 target：text".
				if (c.getParent_id().equals("0")) {
					contentText = getContentText();
					if (c.getUser_id() != null
							&& c.getUser_id().equals(
									FancSpUtil.getString(context, "uid"))) {
						contentText.setText(Html.fromHtml(HtmlUtil.getString("我")
								+ "："));
					} else {
						contentText.setText(Html.fromHtml(HtmlUtil.getString(c
								.getUsername()) + "："));
					}
					contentText.append(Html.fromHtml(c.getContent()));

					content.addView(contentText);
				} else {
					contentText = getContentText();
					if (c.getUser_id() != null
							&& c.getUser_id().equals(
									FancSpUtil.getString(context, "uid"))) {
						contentText.setText(Html.fromHtml(HtmlUtil
								.getString("我")));
					} else {
						contentText.setText(Html.fromHtml(HtmlUtil.getString(c
								.getUsername())));
					}
					contentText.append(" 回复 ");

					// The reply target is shown as "我" when parent_username is the user's own name.
					if (checkUname(c.getParent_username())) {
						contentText.append(Html.fromHtml(HtmlUtil.getString("我")
								+ "："));
					} else {
						contentText.append(Html.fromHtml(HtmlUtil.getString(c
								.getParent_username()) + "："));
					}
					contentText.append(Html.fromHtml(c.getContent()));

					content.addView(contentText);
				}
				// The plain tag holds the comment and `tag_first` holds the record; `onClick`
				// reads both back.
				content.setTag(c);
				content.setTag(R.id.tag_first,item);
				content.setOnClickListener(this);
				holder.comment.addView(content);
			}
		} else {
			holder.comment.setVisibility(View.GONE);
		}
		// The listener is set again on every bind so that it captures the record now shown in this
		// recycled row.
		holder.praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMe(item.getUser_id())) {
					AbToastUtil.showToast(context,
							R.string.cannot_praise_forme);
				} else {
					praseItem(item);
				}

			}
		});
		// The divider is shown only when the record has comments.
		if (check(item.getComment())) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}

		holder.discuss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new top-level comment is marked by `parent_id` "0"; the request parameters
				// leave out `parent_id` altogether.
				final CommentModel model = new CommentModel();
				model.setParent_id("0");
				model.setUsername(uname);
				model.setUser_id(FancSpUtil.getString(context, "uid"));
				AbRequestParams params = getDiscuss(item.getId() + "", FancSpUtil.getString(context, "uid"), uname);
				JohnUtil.getDialog(context, model, item, params, RecordShareAdapter.this);
			}
		});
		return convertView;
	}
	
	/**
	 * Builds the form fields for a top-level comment on a shared record, with keys in the
	 * `data[...]` form.
	 */
	private AbRequestParams getDiscuss(String infoID, String userID, String userName) {
		AbRequestParams params = new AbRequestParams();
		params.put("data[info_id]", infoID);
		params.put("data[user_id]", userID);
		params.put("data[username]", userName);
		params.put("data[info_type]", "share");
		return params;
	}

	/**
	 * Same as the overload above but adds `data[parent_id]`, for replies.
	 */
	private AbRequestParams getDiscuss(String infoID, String userID, String userName, String pID) {
		AbRequestParams params = new AbRequestParams();
		params.put("data[info_id]", infoID);
		params.put("data[user_id]", userID);
		params.put("data[username]", userName);
		params.put("data[parent_id]", pID);
		params.put("data[info_type]", "share");
		return params;
	}
	
	/**
	 * Sends a like for the record; the toast with the server's `statusMsg` is shown whether or not
	 * `status` is true.
	 */
	private void praseItem(final RecordModel item) {
		RecordUtil.praseItem(context, item.getId()+"", true,uid,
				new AbStringHttpResponseListener() {

					// 开始执行前
					public void onStart() {

					}

					// 失败，调用
					public void onFailure(int statusCode, String content,
							Throwable error) {

					}

					// 完成后调用，失败，成功
					public void onFinish() {

					}

					// 获取数据成功会调用这里
					public void onSuccess(int statusCode, String content) {
						Map<String, Object> map = GsonUtil.fromJson(content,
								Map.class);
						// Only on success is the like mirrored locally: the count goes up by one
						// and a `LikeModel` for this user is appended, creating the list if it was
						// null.
						if (map.get("status").equals(true)) {
							LikeModel model = new LikeModel();
							model.setUsername(uname);
							model.setId(uid);
							item.setLike_num(item.getLike_num() + 1);
							List<LikeModel> likeList = item.getLike();
							if (likeList == null) {
								likeList = new ArrayList<LikeModel>();
							}
							likeList.add(model);
							item.setLike(likeList);
							notifyDataSetChanged();
						}
						AbToastUtil.showToast(context, map.get("statusMsg").toString());
					};
				});
	}
	
	/**
	 * Maps a null or empty string to "".
	 */
	private String check(String string) {
		return AbStrUtil.isEmpty(string) ? "" : string;
	}

	/**
	 * True means the list is null or empty.
	 */
	private boolean check(List<?> list) {
		return list == null || list.size() <= 0 ;
	}

	private boolean isMe(String uid) {
		return this.uid.equals(uid);
	}

	private TextView getNameText() {
		TextView nameText = new TextView(context);
		nameText.setLayoutParams(params);
		nameText.setTextColor(Color.rgb(138, 33, 27));
		nameText.setTextSize(14);

		return nameText;
	}

	private TextView getContentText() {
		TextView contentText = new TextView(context);
		contentText.setLayoutParams(params);
		contentText.setTextColor(Color.BLACK);
		contentText.setTextSize(14);
		return contentText;
	}
	
	private LinearLayout getContent() {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		content.setPadding(10, 0, 0, 0);
		content.setLayoutParams(contentParams);
		return content;
	}
	
	/**
	 * False when either name is null, so a missing name is never shown as "我".
	 */
	private boolean checkUname(String name) {
		return (uname != null && name != null) ? uname.equals(name) : false;
	}


	/**
	 * Handles taps on comment rows built in `getView`, which are the only views given this
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof LinearLayout) {
			LinearLayout content = (LinearLayout)v;
			CommentModel cComment = (CommentModel) content.getTag();
			final RecordModel item = (RecordModel) content.getTag(R.id.tag_first);
			boolean isMe = cComment.getUser_id() != null && cComment.getUser_id().equals(FancSpUtil.getString(context, "uid"));
			boolean isParent = cComment.getParent_id().equals("0");
			String pID = null;
			String userName = null;
			// Own reply: the new reply goes to the same parent and is addressed to that reply's
			// target; someone else's comment: the new reply's parent is that comment and it is
			// addressed to its author.
			if (cComment != null && isMe) {
				// own top-level comment: no reply dialog
				if (isParent) {
					return;
				} else {
					pID = cComment.getParent_id();	
					userName = cComment.getParent_username();
				}
			} else if (cComment != null && !isMe) {
				pID = cComment.getId();
				userName = cComment.getUsername();
			}
			// `pID` stays null only for the viewer's own top-level comment, which opens no dialog.
			if (pID != null) {
				CommentModel model = new CommentModel();
				model.setParent_id(pID);
				model.setUsername(uname);
				model.setParent_username(userName);
				model.setUser_id(FancSpUtil.getString(context, "uid"));
				AbRequestParams params = getDiscuss(item.getId() + "", FancSpUtil.getString(context, "uid"), uname, pID);
				JohnUtil.getDialog(context, model, item, params, RecordShareAdapter.this);
			}
		}
	}

	
	
	/**
	 * Holds the child views looked up once per inflated row; inside this adapter it shadows the
	 * package-level `ViewHolder`.
	 */
	class ViewHolder {
		LinearLayout root;
		TextView content;
		TextView time_text;
		LinearLayout praise;
		LinearLayout praise_person;
		LinearLayout discuss;
		LinearLayout share_scroll_img;
		TextView praise_text;
		TextView praise_person_text;
		LinearLayout comment;
		ImageView line;
	}
}
