/*
 * Response holding a list of circles beside the inherited bstatus field.
 */
package com.teldara.meime.domain.response;

import com.teldara.meime.domain.Circle;

import java.util.List;

public class HomePagerResult extends BaseResult{

	private static final long serialVersionUID = 1L;
	
	public List<Circle> circles;
}
