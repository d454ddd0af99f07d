/*
 * Holds one comment between two users: its id, each side's uid, roster name and int picture value,
 * the comment text, a like count and an int is_liked value. Every field is public and has a
 * matching getter and setter that reads or writes it with no checks or conversion, so both access
 * styles see the same value.
 */
package com.teldara.meime.domain;

import java.io.Serializable;

public class Comment implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized Comment objects readable across compatible field
	 * changes; changing it makes old serialized data fail to load.
	 */
	private static final long serialVersionUID = 1L;

	public long comment_id;
	public long from_uid;
	public String from_roster_name;
	public int from_roster_pic;
	public long to_uid;
	public String to_roster_name;
	public int to_roster_pic;
	public String comment;
	public int like_count;
	public int is_liked;

	public long getComment_id() {
		return comment_id;
	}

	public void setComment_id(long comment_id) {
		this.comment_id = comment_id;
	}

	public long getFrom_uid() {
		return from_uid;
	}

	public void setFrom_uid(long from_uid) {
		this.from_uid = from_uid;
	}

	public String getFrom_roster_name() {
		return from_roster_name;
	}

	public void setFrom_roster_name(String from_roster_name) {
		this.from_roster_name = from_roster_name;
	}

	public int getFrom_roster_pic() {
		return from_roster_pic;
	}

	public void setFrom_roster_pic(int from_roster_pic) {
		this.from_roster_pic = from_roster_pic;
	}

	public long getTo_uid() {
		return to_uid;
	}

	public void setTo_uid(long to_uid) {
		this.to_uid = to_uid;
	}

	public String getTo_roster_name() {
		return to_roster_name;
	}

	public void setTo_roster_name(String to_roster_name) {
		this.to_roster_name = to_roster_name;
	}

	public int getTo_roster_pic() {
		return to_roster_pic;
	}

	public void setTo_roster_pic(int to_roster_pic) {
		this.to_roster_pic = to_roster_pic;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public int getIs_liked() {
		return is_liked;
	}

	public void setIs_liked(int is_liked) {
		this.is_liked = is_liked;
	}

}
