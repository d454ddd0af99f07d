/*
 * Serializable item record: id, price, name, two picture strings, a show URL and a list of Tags.
 */
package com.teldara.meime.domain;

import java.io.Serializable;
import java.util.List;

public class Project implements Serializable {
	/**
	 * 项目列表的里面
	 */
	private static final long serialVersionUID = 1L;
	
	public long item_id;
	public String item_price;
	public String item_pic0;
	public String item_pic1;
	public String item_name;
	public List<Tags> item_tags;
	public String show_url;

}
