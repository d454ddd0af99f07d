/*
 * Contract for views that report whether a pull-down may start.
 */
package com.teldara.meime.view;

public interface Pullable {
	/**
	 * 判断是否可以下拉
	 * 
	 */
	boolean canPullDown();



}
