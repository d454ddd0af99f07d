/*
 * Circle subtype that adds nothing but its own serial version id.
 */
package com.teldara.meime.domain;

/**
 * A status of the home feed: the same fields as a circle status.
 */
public class Home extends Circle {
	private static final long serialVersionUID = 1L;
}
