/*
 * Pairs the parsed user with the body's error_msg text, if any.
 */
package com.teldara.meime.domain.response;

import com.teldara.meime.domain.User;

public class LoginResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	
	public User user;
	
	public String err;

}
