/*
 * Response kinds getResult switches on; COMMENT has no branch, yielding null.
 */
package com.teldara.meime.domain.response;

public enum ServiceMap {
	
	CIRCLE,
	LOGIN,
	COMMENT_LIST,
	PUBLISH_CIRCLE,
	COMMENT,
	HOME,
	CIRCLE_DETAIL,
	HOME_DETAIL,
	PROJECT,
	HOT_QUERY,
	FAVOR_LIST,
	DOCTOR_LIST;
	
}
