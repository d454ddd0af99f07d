/*
 * Holds items from item_list and categories from category_list, both read from one PROJECT
 * response body.
 */
package com.teldara.meime.domain.response;

import com.teldara.meime.domain.Project;
import com.teldara.meime.domain.Projectlist;

import java.util.List;

public class ProjectResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	
	public List<Project> projects;
	
	public List<Projectlist> projectlists;

}
