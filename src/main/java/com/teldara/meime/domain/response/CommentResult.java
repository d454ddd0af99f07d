/*
 * Holds comments getResult reads from the comment_list array for COMMENT_LIST.
 */
package com.teldara.meime.domain.response;

import com.teldara.meime.domain.Comment;

import java.util.List;

public class CommentResult extends BaseResult {
	private static final long serialVersionUID = 1L;

	public List<Comment> comments;
	
}
