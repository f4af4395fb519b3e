/*
 * A record's picture, stored through LitePal and Parcelable so that image lists can travel between
 * screens.
 */
package com.zenrador.regulator.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * 记录的图片: 本地记录为文件路径, 服务器记录为图片地址
 */
public class ImageModel extends DataSupport implements Parcelable {

	private String url;
	
	public ImageModel() {
	}
	public ImageModel(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only url is written. createFromParcel reads it back through the one-argument
		// constructor, so any new field must be added on both sides in the same order.
		dest.writeString(url);
	}
	public static final Parcelable.Creator<ImageModel> CREATOR = new Parcelable.Creator<ImageModel>() {
		@Override
		public ImageModel createFromParcel(Parcel source) {
			return new ImageModel(source.readString());
		}
		@Override
		public ImageModel[] newArray(int size) {
			return new ImageModel[size];
		}
	};
	
}
