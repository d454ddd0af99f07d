/*
 * Empty serializable type with a fixed version id; it holds no fields.
 */
package com.teldara.meime.domain;

import java.io.Serializable;

/**
 * The "bstatus" part of a response; nothing reads its contents.
 */
public class ClientBStatus implements Serializable {
	private static final long serialVersionUID = 1L;

}
