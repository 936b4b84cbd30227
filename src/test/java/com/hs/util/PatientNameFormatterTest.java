/*
 * Checks that PatientNameFormatter splits caret-separated names into five fields, padding with
 * empty ones, and the short and long texts built from those fields.
 */
package com.hs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.hs.erad.model.PatientName;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PatientNameFormatterTest {

	@Test
	void samplesParseIntoFiveFieldsAndFormatLongAndShort() {
		PatientName adams = PatientNameFormatter.parseName("Adams^John Robert Quincy^^^Ph.D");
		assertEquals(Arrays.asList("Adams", "John Robert Quincy", "", "", "Ph.D"), adams.toList());
		// The short form is field0, then ", ", field1, field2 and field4 joined by spaces, plus a
		// period; Adams's empty field2 leaves two spaces before Ph.D.
		assertEquals("Adams, John Robert Quincy  Ph.D.", PatientNameFormatter.formatShort(adams));
		// The long form is field3 ". " field1 " " field2 ". " field0 " " field4 "."; empty fields
		// keep their periods, giving the leading ". ".
		assertEquals(". John Robert Quincy . Adams Ph.D.", PatientNameFormatter.formatLong(adams));

		PatientName smirnov = PatientNameFormatter.parseName("Smirnov^Pavel^B^Mr^M.Sc");
		assertEquals("Smirnov, Pavel B M.Sc.", PatientNameFormatter.formatShort(smirnov));
		assertEquals("Mr. Pavel B. Smirnov M.Sc.", PatientNameFormatter.formatLong(smirnov));
	}

	@Test
	void missingAndShortNamesStillGiveFiveFields() {
		assertEquals(Arrays.asList("", "", "", "", ""), PatientNameFormatter.parseName("___NULL___").toList());
		assertEquals(Arrays.asList("Anonimous", "", "", "", ""), PatientNameFormatter.parseName("Anonimous").toList());
		// With only the first field, the short form is "Anonimous, " followed by two separating
		// spaces and the final period.
		assertEquals("Anonimous,   .", PatientNameFormatter.formatShort(PatientNameFormatter.parseName("Anonimous")));
	}
}
