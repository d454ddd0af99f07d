/*
 * Home response: homes come from choice_status_list, toppics default to empty, and recommend stays
 * null when the body has none.
 */
package com.teldara.meime.domain.response;

import com.teldara.meime.domain.Home;
import com.teldara.meime.domain.Recommend;
import com.teldara.meime.domain.TopPic;

import java.util.List;

public class HomeResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	
	public List<Home> homes;
	
	public List<TopPic> toppics;
	
	public Recommend recommend;

}
