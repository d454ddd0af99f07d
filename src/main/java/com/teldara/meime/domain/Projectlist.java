/*
 * Serializable category record holding an id, a picture string and a name.
 */
package com.teldara.meime.domain;

import java.io.Serializable;

public class Projectlist implements Serializable {
	/**
	 * 项目列表
	 */
	private static final long serialVersionUID = 1L;
	public long category_id;
	public String category_pic;
	public String category_name;
}
