/*
 * Turns a raw JSON response body into a typed BaseResult subclass, picking the parser by a
 * ServiceMap value. Most branches parse the body once into a JSONObject and pull a named array or
 * object out of it; LOGIN, PUBLISH_CIRCLE, CIRCLE_DETAIL and HOME_DETAIL instead map the whole
 * body onto one class. Callers must check for null, which is returned for unhandled kinds and any
 * parse failure.
 */
package com.teldara.meime.domain.response;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teldara.meime.domain.Circle;
import com.teldara.meime.domain.Comment;
import com.teldara.meime.domain.Doctor;
import com.teldara.meime.domain.Favor;
import com.teldara.meime.domain.Home;
import com.teldara.meime.domain.Project;
import com.teldara.meime.domain.Projectlist;
import com.teldara.meime.domain.Recommend;
import com.teldara.meime.domain.Recommenditem;
import com.teldara.meime.domain.TopPic;
import com.teldara.meime.domain.User;
import com.teldara.meime.utils.QLog;

import java.util.ArrayList;
import java.util.List;

public class ResultUtils {
	
	/**
	 * Returns null for COMMENT and any kind without a branch, and for any exception, which is
	 * logged rather than thrown. Other than PUBLISH_CIRCLE, branches build a fresh result and set
	 * only their own fields, so bstatus stays null.
	 */
	public static BaseResult getResult(ServiceMap type, String  res){
		try {
			// Parsed inside the try, so malformed input also returns null.
			JSONObject jsonObject = JSON.parseObject(res);
			switch (type) {
			
			case LOGIN:
				LoginResult loginResult = new LoginResult();
				User user = JSONObject.parseObject(res, User.class);
				loginResult.user = user;
				// User fields and the error message come from the same top-level body; err is null
				// when error_msg is absent.
				loginResult.err = jsonObject.getString("error_msg");
				return loginResult;
				
			case CIRCLE:
				CircleResult circleResult = new CircleResult();
				List<Circle> circles = JSONObject.parseArray(jsonObject.getString("status_list"), Circle.class);
				circleResult.circles = circles;
				return circleResult;
				
			case COMMENT_LIST:
				CommentResult commentResult = new CommentResult();
				List<Comment> comments = JSONObject.parseArray(jsonObject.getString("comment_list"), Comment.class);
				commentResult.comments = comments;
				return commentResult;
				
			case PUBLISH_CIRCLE:		
				// The whole body maps onto the result type.
				PublishCircleResult publishCircleResult = JSONObject.parseObject(res, PublishCircleResult.class);
				return publishCircleResult;
				
			case HOME:			
				HomeResult homeResult = new HomeResult();
				List<Home> homes = JSONObject.parseArray(jsonObject.getString("choice_status_list"), Home.class);
				// Defaults to an empty list so toppics is not null when top_pic_list is missing or
				// empty; e.g. a body with only choice_status_list yields an empty toppics and a
				// null recommend.
				List<TopPic> toppics = new ArrayList<TopPic>();
				if(!TextUtils.isEmpty(jsonObject.getString("top_pic_list"))){
					toppics = JSONObject.parseArray(jsonObject.getString("top_pic_list"), TopPic.class);
				}
				Recommend recommend ;

				if(!TextUtils.isEmpty(jsonObject.getString("recommend_item_list"))){
					// recommend_item_list is a nested object: getString returns its JSON text,
					// which is parsed again to read title and item_list.
					JSONObject recommendObject = JSON.parseObject(jsonObject.getString("recommend_item_list"));
					recommend = new Recommend();
					recommend.title = recommendObject.getString("title");
					List<Recommenditem> recommend_items = JSONObject.parseArray(recommendObject.getString("item_list"), Recommenditem.class);
					recommend.recommend_items = recommend_items;
					// Assigned only in this branch, so recommend stays null when the body has no
					// recommend list.
					homeResult.recommend = recommend;
				}
				
				homeResult.homes = homes;
				homeResult.toppics = toppics;
				return homeResult;
				
			case CIRCLE_DETAIL:				
				CircleDetailResult circleDetailResult = new CircleDetailResult();
				Circle circle = JSONObject.parseObject(res,Circle.class);
				circleDetailResult.circle = circle;
				return circleDetailResult;
				
			case HOME_DETAIL:			
				HomeDetailResult homeDetailResult = new HomeDetailResult();
				Home home = JSONObject.parseObject(res,Home.class);
				homeDetailResult.home = home;
				return homeDetailResult;
				
			case PROJECT:			
				ProjectResult projectResult = new ProjectResult();
				List<Project> projects = JSONObject.parseArray(jsonObject.getString("item_list"), Project.class);
				// Items and categories come from separate arrays in the same body.
				List<Projectlist> projectlists = JSONObject.parseArray(jsonObject.getString("category_list"),Projectlist.class);
				projectResult.projects = projects;
				projectResult.projectlists = projectlists;
				return projectResult;
				
			case HOT_QUERY:			
				HotSearchResult hotSearchResult = new HotSearchResult();
				List<String> hots = JSONObject.parseArray(jsonObject.getString("hot_querys"), String.class);
				hotSearchResult.hot_querys = hots;
				return hotSearchResult;
				
			case FAVOR_LIST:			
				FavorResult favorResult = new FavorResult();
				List<Favor> favors = JSONObject.parseArray(jsonObject.getString("favor_list"), Favor.class);
				favorResult.favors = favors;
				return favorResult;
			case DOCTOR_LIST:			
				DoctorResult doctorResult = new DoctorResult();
				List<Doctor> doctors = JSONObject.parseArray(jsonObject.getString("doctor_list"), Doctor.class);
				doctorResult.doctors = doctors;
				return doctorResult;
			
			default:
				break;
			}
		} catch (Exception e) {	
			QLog.e("JSON---Exception", e.toString());
		}
		return null;
	}
}
