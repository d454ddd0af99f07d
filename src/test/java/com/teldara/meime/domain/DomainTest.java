/*
 * Checks ResultUtils.getResult, which turns an answer's JSON into a result object chosen by its
 * ServiceMap type, and checks the tag list of PublishInfo. parse replaces single quotes with
 * double quotes so the fixtures can be written inside Java strings without escapes. One test gives
 * each type a minimal answer and reads back one field from the part that type uses. The other
 * covers absent optional parts, a type with no branch, a wrong shape and text that is not JSON.
 * All of these give null, except the home answer, whose missing parts are tolerated.
 */
package com.teldara.meime.domain;

import com.teldara.meime.AppHarness;
import com.teldara.meime.domain.response.CircleDetailResult;
import com.teldara.meime.domain.response.CircleResult;
import com.teldara.meime.domain.response.CommentResult;
import com.teldara.meime.domain.response.DoctorResult;
import com.teldara.meime.domain.response.FavorResult;
import com.teldara.meime.domain.response.HomeDetailResult;
import com.teldara.meime.domain.response.HomeResult;
import com.teldara.meime.domain.response.HotSearchResult;
import com.teldara.meime.domain.response.LoginResult;
import com.teldara.meime.domain.response.ProjectResult;
import com.teldara.meime.domain.response.PublishCircleResult;
import com.teldara.meime.domain.response.ResultUtils;
import com.teldara.meime.domain.response.ServiceMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DomainTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** Every branch of ResultUtils reads its own part of the answer. */
	@Test
	public void eachBranchReadsItsShape() {
		// One login answer fills both the user and err.
		LoginResult login = (LoginResult) parse(ServiceMap.LOGIN, "{'uid':7,'username':'u','error_msg':'e'}");
		assertEquals(7, login.user.uid);
		assertEquals("e", login.err);
		assertEquals(3, ((CircleResult) parse(ServiceMap.CIRCLE, "{'status_list':[{'status_id':3}]}")).circles.get(0).status_id);
		assertEquals(4, ((CommentResult) parse(ServiceMap.COMMENT_LIST, "{'comment_list':[{'comment_id':4}]}")).comments.get(0).comment_id);
		assertTrue(parse(ServiceMap.PUBLISH_CIRCLE, "{'result':true}") instanceof PublishCircleResult);
		assertEquals(5, ((CircleDetailResult) parse(ServiceMap.CIRCLE_DETAIL, "{'status_id':5}")).circle.status_id);
		assertEquals(6, ((HomeDetailResult) parse(ServiceMap.HOME_DETAIL, "{'status_id':6}")).home.status_id);
		// Projects come from item_list with nested item_tags, and category_list becomes
		// projectlists.
		ProjectResult project = (ProjectResult) parse(ServiceMap.PROJECT,
				"{'item_list':[{'item_id':1,'item_tags':[{'tag_id':2,'tag_type':1}]}],'category_list':[{'category_id':3}]}");
		assertEquals(2, project.projects.get(0).item_tags.get(0).tag_id);
		assertEquals(3, project.projectlists.get(0).category_id);
		assertEquals(Arrays.asList("a", "b"), ((HotSearchResult) parse(ServiceMap.HOT_QUERY, "{'hot_querys':['a','b']}")).hot_querys);
		assertEquals(8, ((FavorResult) parse(ServiceMap.FAVOR_LIST, "{'favor_list':[{'favor_id':8}]}")).favors.get(0).favor_id);
		assertEquals(9, ((DoctorResult) parse(ServiceMap.DOCTOR_LIST, "{'doctor_list':[{'doctor_id':9}]}")).doctors.get(0).doctor_id);
		// Home reads three parts: the choice statuses, the top pictures with their params, and a
		// recommend object whose item_list becomes recommend_items.
		HomeResult home = (HomeResult) parse(ServiceMap.HOME, "{'choice_status_list':[{'status_id':1}],"
				+ "'top_pic_list':[{'schema':1,'picurl':'p','params':{'show_url':'u'}}],"
				+ "'recommend_item_list':{'title':'T','item_list':[{'item_id':2}]}}");
		assertEquals(1, home.homes.get(0).status_id);
		assertEquals("u", home.toppics.get(0).params.show_url);
		assertEquals("T", home.recommend.title);
		assertEquals(2, home.recommend.recommend_items.get(0).item_id);
	}

	/** Home without extras, a type with no branch, a wrong shape and malformed text. */
	@Test
	public void missingPartsAndBadAnswers() {
		// Without top_pic_list the home result still has an empty toppics list, while a missing
		// recommend stays null.
		HomeResult home = (HomeResult) parse(ServiceMap.HOME, "{'choice_status_list':[]}");
		assertEquals(0, home.toppics.size());
		assertNull(home.recommend);
		// COMMENT has no branch, so getResult returns null for it.
		assertNull(parse(ServiceMap.COMMENT, "{'result':true}"));
		// A string where a list is expected, and malformed text, both give null rather than an
		// exception.
		assertNull(parse(ServiceMap.CIRCLE, "{'status_list':'x'}"));
		assertNull(parse(ServiceMap.CIRCLE, "{oops"));
	}

	/** Added tags go last; removing compares stored tags trimmed and takes only the first match. */
	@Test
	public void tagsAddAndRemove() {
		// setTags gives a known starting list whatever state the instance had before.
		PublishInfo info = PublishInfo.getInstance();
		info.setTags(new ArrayList<String>(Arrays.asList(" 双眼皮 ", "首尔", "首尔")));
		info.addTag("鼻子");
		// Removal trims each stored tag, so the padded first entry matches.
		info.removeTag("双眼皮");
		// Only the first of the two equal entries is removed, which leaves one of them followed by
		// the added tag.
		info.removeTag("首尔");
		assertEquals(Arrays.asList("首尔", "鼻子"), info.getTags());
	}

	private static Object parse(ServiceMap type, String json) {
		return ResultUtils.getResult(type, json.replace('\'', '"'));
	}
}
