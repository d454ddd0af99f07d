/*
 * Collects what is being published: picture paths, a text string and tags, all held in static
 * fields. getInstance creates the single instance on its first call, and init gives it empty lists
 * and an empty string. The instance methods read and write the static fields, so every PublishInfo
 * object sees the same data.
 */
package com.teldara.meime.domain;

import com.teldara.meime.utils.QLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishInfo implements Serializable {

	private static final long serialVersionUID = 5981637988438856663L;
	public static PublishInfo instance;
	public static List<String> pathlist;
	public static String textString;
	public static List<String> tags;

	public List<String> getPathlist() {
		return pathlist;
	}

	public void setPathlist(List<String> pathlist) {
		PublishInfo.pathlist = pathlist;
	}

	public String getTextString() {
		return textString;
	}

	public void setTextString(String textString) {
		PublishInfo.textString = textString;
	}

	public List<String> getTags() {
		QLog.e("tags", tags.toString());
		return tags;
	}

	public void addTag(String tag) {
		tags.add(tag);
	}

	/**
	 * Removes only the first stored tag whose trimmed form equals the argument: with tags ['a',
	 * 'b', 'a'], removeTag('a') leaves ['b', 'a'].
	 */
	public void removeTag(String tag) {
		for (int i = 0; i < tags.size(); i++) {
			if (tags.get(i).trim().equals(tag)) {
				tags.remove(i);
				break;
			}

		}
	}

	public void setTags(List<String> tags) {
		PublishInfo.tags = tags;
	}

	@Override
	public String toString() {
		return "PublishInfo [pathlist=" + pathlist + ", textString="
				+ textString + ", tags=" + tags + "]";
	}

	public static PublishInfo getInstance() {
		if (instance == null) {
			instance = new PublishInfo();
			instance.init();
		}
		return instance;
	}

	/**
	 * Calling init again replaces the lists, dropping every collected path and tag.
	 */
	public void init() {
		pathlist = new ArrayList<String>();
		tags = new ArrayList<String>();
		textString = "";

	}

}
