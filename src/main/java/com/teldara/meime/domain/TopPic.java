/*
 * Serializable record: an int schema, a picture string and a Params holding one show URL.
 */
package com.teldara.meime.domain;

import java.io.Serializable;

public class TopPic implements Serializable {

	private static final long serialVersionUID = 1L;

	public class Params implements Serializable
	{
		public String show_url;
		
	}
	
	public int schema;
	public Params params ;
	public String picurl;
	

}
