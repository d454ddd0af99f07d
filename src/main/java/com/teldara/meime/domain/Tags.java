/*
 * Serializable tag record with an int id, an int type and a name.
 */
package com.teldara.meime.domain;

import java.io.Serializable;

public class Tags implements Serializable {
	/**
	 * 项目列表的里面
	 */
	private static final long serialVersionUID = 1L;

	public int tag_id;
	public int tag_type;
	public String tag_name;

}
