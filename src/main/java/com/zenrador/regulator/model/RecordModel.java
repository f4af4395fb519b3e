/*
 * A site record that LitePal can store locally and that is also parsed from the server's record
 * list. RegulatorRecordActivity loads every local row with findAll and places those rows before
 * the server pages. Counts, ids and timestamps are held mostly as strings, while the related
 * likes, comments, images, spaces and stages are held as lists.
 */
package com.zenrador.regulator.model;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 工地记录; flag 为 true 表示保存在本地尚未上传
 */
public class RecordModel extends DataSupport {

	/**
	 * A numeric id with a getter only; the user, project, stage and space ids below are strings.
	 */
	private int id;
	private String user_id;
	private String username;
	private String project_id;
	private String project_name;
	private String stage_model_id;
	private String space_model_id;
	/**
	 * The image count is kept as a string and can only be set. getImage gives the actual list.
	 */
	private String img_num;
	private String content;
	private String updatetime;
	private String addtime;
	private String share_count;
	/**
	 * Unlike share_count this is an int, so it can be changed by arithmetic without parsing.
	 */
	private int like_num;
	/**
	 * Java's default makes this false for any record whose source never sets it.
	 */
	private boolean flag;
	/**
	 * The related lists are null until they are set or filled in. comment has no setter, so it
	 * only comes in from parsing.
	 */
	private List<LikeModel> like;
	private List<CommentModel> comment;
	private List<ImageModel> image;
	private List<SpaceModel> space;
	private List<StageModel> stage_model;
	
	public int getId() {
		return id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getUsername() {
		return username;
	}
	public String getProject_id() {
		return project_id;
	}
	public void setProject_id(String project_id) {
		this.project_id = project_id;
	}
	public String getProject_name() {
		return project_name;
	}
	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}
	public String getStage_model_id() {
		return stage_model_id;
	}
	public void setStage_model_id(String stage_model_id) {
		this.stage_model_id = stage_model_id;
	}
	public String getSpace_model_id() {
		return space_model_id;
	}
	public void setSpace_model_id(String space_model_id) {
		this.space_model_id = space_model_id;
	}
	public void setImg_num(String img_num) {
		this.img_num = img_num;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getAddtime() {
		return addtime;
	}
	public String getShare_count() {
		return share_count;
	}
	public void setShare_count(String share_count) {
		this.share_count = share_count;
	}
	public int getLike_num() {
		return like_num;
	}
	public void setLike_num(int like_num) {
		this.like_num = like_num;
	}
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	public List<LikeModel> getLike() {
		return like;
	}
	public void setLike(List<LikeModel> like) {
		this.like = like;
	}
	public List<CommentModel> getComment() {
		return comment;
	}
	public List<ImageModel> getImage() {
		return image;
	}
	public void setImage(List<ImageModel> image) {
		this.image = image;
	}
	public List<SpaceModel> getSpace() {
		return space;
	}
	public void setSpace(List<SpaceModel> space) {
		this.space = space;
	}
	public List<StageModel> getStage_model() {
		return stage_model;
	}
	public void setStage_model(List<StageModel> stage_model) {
		this.stage_model = stage_model;
	}
	
}
