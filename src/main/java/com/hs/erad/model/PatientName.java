package com.hs.erad.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The five parts of a patient name: family, given, middle, prefix and suffix, in that order.
 */
public class PatientName {
	private static final int FIELDS = 5;

	private List fields;

	public PatientName() {
		this(new ArrayList());
	}

	/**
	 * Missing parts become empty strings and parts past the fifth are dropped, so the list always
	 * holds five strings.
	 */
	public PatientName(List parts) {
		fields = new ArrayList();
		for (int i = 0; i < FIELDS; i++) {
			fields.add(i < parts.size() && parts.get(i) != null ? parts.get(i).toString() : "");
		}
	}

	public List toList() {
		return new ArrayList(fields);
	}

	public String toString() {
		return fields.toString();
	}
}
