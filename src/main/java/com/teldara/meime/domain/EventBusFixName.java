/*
 * Wraps one string, set by the constructor and read through the public field.
 */
package com.teldara.meime.domain;

public class EventBusFixName {
	

	public String name;

	public EventBusFixName(String fixName) {
		this.name = fixName;
	}
	
	private String getName(){
		return name;
	}
}
