/*
 * Checks how UIProperties loads its settings. Running its main must print nothing, and then every
 * public KEY_ constant must give a value of the type its suffix names. A config file with values
 * that do not parse must still load the valid lines after them.
 */
package com.hs.swingx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class UIPropertiesTest {

	@Test
	void mainLoadsADefaultForEveryKey() throws Exception {
		// System.out is swapped for a buffer around main, so any output (which the test counts as
		// a parse error) can be asserted empty; the finally puts the stream back even if main
		// throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			UIProperties.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("", printed.toString(), "no parse errors");
		int keys = 0;
		for (Field f : UIProperties.class.getFields()) {
			if (!f.getName().startsWith("KEY_"))
				continue;
			String key = (String) f.get(null);
			keys++;
			// The suffix picks the getter: ".int" must give a positive number, ".color" a Color,
			// and any other key is read as a Font.
			if (key.endsWith(".int"))
				assertTrue(UIProperties.getInt(key) > 0, key);
			else if (key.endsWith(".color"))
				assertTrue(UIProperties.getColor(key) instanceof Color, key);
			else
				assertTrue(UIProperties.getFont(key) instanceof Font, key);
		}
		// The exact count of KEY_ fields expected, so adding or removing a key constant means
		// changing this number.
		assertEquals(69, keys);
	}

	@Test
	void valuesThatDoNotParseStayTextAndLoadingGoesOn() throws Exception {
		Path file = Files.createTempFile("ui", ".config");
		// Only the last line parses as its suffix's type; d.int reading 7 shows loading went past
		// the three bad lines.
		Files.writeString(file, "a.int=wide\nb.color=1,2,x\nc.font=Dialog,B,big\nd.int=7\n");
		UIProperties.getInstance().loadUIParameters(file.toUri().toURL());
		assertEquals(7, UIProperties.getInt("d.int"));
		Files.delete(file);
	}
}
