/*
 * Holds the circles getResult reads from the status_list array for CIRCLE.
 */
package com.teldara.meime.domain.response;

import com.teldara.meime.domain.Circle;

import java.util.List;

public class CircleResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public List<Circle> circles;
	
}
