/*
 * Holds doctors getResult reads from the doctor_list array for DOCTOR_LIST.
 */
package com.teldara.meime.domain.response;

import com.teldara.meime.domain.Doctor;

import java.util.List;

public class DoctorResult extends BaseResult {
	private static final long serialVersionUID = 1L;
	public List<Doctor> doctors;
}
