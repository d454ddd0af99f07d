/*
 * Serializable user record: age, uid, username, profile picture, gender, creation time, oid with
 * oid_type, and is_exist.
 */
package com.teldara.meime.domain;

import java.io.Serializable;

public class User implements Serializable {
	/** 用户信息*/
	public int age;
	public long uid;
	public String username;
	public String user_profile_pic;
	public int gender;
	public long created_at;
	public String oid;
	public int oid_type;
	public boolean is_exist;
	
}
