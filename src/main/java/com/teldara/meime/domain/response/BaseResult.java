/*
 * Serializable base of every response result; subclasses add payload fields beside the shared
 * bstatus object.
 */
package com.teldara.meime.domain.response;

import com.teldara.meime.domain.ClientBStatus;

import java.io.Serializable;

public class BaseResult implements Serializable {
	public static final String TAG = BaseResult.class.getSimpleName();
	private static final long serialVersionUID = 1L;
	public static interface BaseData extends Serializable {
    }
	public ClientBStatus bstatus;
}
