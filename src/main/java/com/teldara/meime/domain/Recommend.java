/*
 * Serializable group of Recommenditem entries under one title string.
 */
package com.teldara.meime.domain;

import java.io.Serializable;
import java.util.List;

public class Recommend implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public List<Recommenditem> recommend_items;
}
