/*
 * Holds favors getResult reads from the favor_list array for FAVOR_LIST.
 */
package com.teldara.meime.domain.response;

import com.teldara.meime.domain.Favor;

import java.util.List;

public class FavorResult  extends BaseResult {
	private static final long serialVersionUID = 1L;
	public List<Favor> favors;
}
