/*
 * Holds one circle, parsed by getResult from a whole CIRCLE_DETAIL body.
 */
package com.teldara.meime.domain.response;

import com.teldara.meime.domain.Circle;

public class CircleDetailResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public Circle circle;
}
