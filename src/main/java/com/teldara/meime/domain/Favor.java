/*
 * Serializable favourite record with public fields.
 */
package com.teldara.meime.domain;

import java.io.Serializable;

/**
 * A collected page: a row shows its title and time, and a tap opens show_url.
 */
public class Favor implements Serializable {
	private static final long serialVersionUID = 1L;

	public long favor_id;
	public String title;
	public String show_url;
	public String image_url;
	/**
	 * In seconds, since CollectAdapter multiplies it by 1000 for display.
	 */
	public long created_at;

}
