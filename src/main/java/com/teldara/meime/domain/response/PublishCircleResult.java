/*
 * BaseResult subtype that adds no fields, only its own serial version id.
 */
package com.teldara.meime.domain.response;

/**
 * Reply to PUBLISH_CIRCLE; the caller reads nothing from it.
 */
public class PublishCircleResult extends BaseResult {
	private static final long serialVersionUID = 1L;

}
