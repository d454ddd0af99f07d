/*
 * Serializable entry record: id, picture, text, title, discount and origin price strings, show
 * URL, creation time and active flag.
 */
package com.teldara.meime.domain;

import java.io.Serializable;

public class Recommenditem implements Serializable { 
	private static final long serialVersionUID = 1L;
	public long item_id;
	public String picurl;
	public String text;
	public String title;
	public String discount_price;
	public String origin_price;
	public String show_url;
	public long created_at;
	public boolean active;
}
