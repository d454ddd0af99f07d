package com.teldara.meime.utils;

import java.util.Collection;

public class QArrays {

	/** True for a null or empty collection. */
	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}
}
