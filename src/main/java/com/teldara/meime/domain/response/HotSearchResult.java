/*
 * Holds the hot query strings getResult reads for HOT_QUERY.
 */
package com.teldara.meime.domain.response;

import java.util.List;

public class HotSearchResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public List<String> hot_querys;
}
