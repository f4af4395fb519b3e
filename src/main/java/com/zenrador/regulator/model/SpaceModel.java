/*
 * A space name with its area, both strings. It is Serializable so it can be passed in an Intent,
 * and it is displayed as name, space, area and ㎡.
 */
package com.zenrador.regulator.model;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 空间 (户型房间) 及面积
 */
public class SpaceModel extends DataSupport implements Serializable {

	private String id;
	private String space_name;
	private String area;
	
	public String getId() {
		return id;
	}
	public String getSpace_name() {
		return space_name;
	}
	public String getArea() {
		return area;
	}
	
}
