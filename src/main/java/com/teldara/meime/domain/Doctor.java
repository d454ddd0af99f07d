/*
 * Serializable doctor record without methods: an id, names in _cn, _en and _kr fields, hospital
 * name and type in _cn and _kr, and a hospital id.
 */
package com.teldara.meime.domain;

import java.io.Serializable;

public class Doctor implements Serializable{
	/**
	 * 医生的详细信息
	 */
	private static final long serialVersionUID = 1L;
	public long doctor_id;
	public String doctor_name_cn;
	public String doctor_name_en;
	public String doctor_name_kr;
	public String hospital_name_cn;
	public String hospital_name_kr;
	public String hospital_type_cn;
	public String hospital_type_kr;
	public long meime_hospital_id;

}
