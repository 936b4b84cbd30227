/*
 * Runs ScheduleController.main with System.out captured and expects exactly 5, 10 and 0; dropping
 * CR makes the check independent of line endings.
 */
package com.hs.erad.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ScheduleControllerMainTest {

	@Test
	void mainPrintsSnapsToFiveMinutes() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			ScheduleController.main(new String[0]);
		} finally {
			// Restored in finally so that a failing main does not leave System.out redirected for
			// later tests.
			System.setOut(out);
		}
		assertEquals("5\n10\n0\n", printed.toString().replace("\r", ""));
	}
}
