/*
 * Holds one home, parsed by getResult from a whole HOME_DETAIL body.
 */
package com.teldara.meime.domain.response;

import com.teldara.meime.domain.Home;

public class HomeDetailResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public Home home;
}
