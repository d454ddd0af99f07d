package com.teldara.meime.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A status of the home feed, with the same fields as Circle. is_liked is 1 when the user liked it,
 * 0 otherwise.
 */
public class Home implements Serializable {
	private static final long serialVersionUID = 1L;

	public long status_id;
	public String roster_name;
	public String text;
	public List<String> tags;
	public ArrayList<String> picurls;
	public ArrayList<String> watermark_picurls;
	public int view_count;
	public int comment_count;
	public int like_count;
	public int is_liked;

	public ArrayList<String> getPicurls() {
		return picurls;
	}

	public String getText() {
		return text;
	}

}
