package com.hs.swingx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hs.swingx.grid.DefaultGridModel;
import com.hs.swingx.grid.GridHeader;
import com.hs.swingx.grid.Header;
import com.hs.swingx.grid.JGridHeader;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** A grid on the default model, its renderers and a header with none set. */
class JGridTest {

	/** Two rows; one level of three columns, the middle one covered by no header. */
	JGrid grid() {
		Header[][] rows = { { new GridHeader("08", 0, 0), new GridHeader("09", 0, 1) } };
		Header[][] columns = { { new GridHeader("A", 0, 0), null, new GridHeader("C", 0, 2), new GridHeader("D", 0, 3) } };
		return new JGrid(new DefaultGridModel(rows, columns));
	}

	@Test
	void rowsStretchedTallerThanTheMinimumAreFoundByTheirHeight() {
		JGrid grid = grid();
		grid.setSize(300, 200);
		assertEquals(1, grid.rowAtPoint(new Point(10, 150)));
	}

	@Test
	void aHeaderWithoutARendererSizesAndPaintsOneLevelAndAGap() {
		JGrid grid = grid();
		grid.setSize(300, 200);
		JGridHeader header = new JGridHeader(grid.getGridModel(), JGridHeader.ORIENTATION_HORIZONTAL);
		grid.setColumnsHeader(header);
		Dimension size = header.getPreferredSize();
		assertTrue(size.width > 0 && size.height > 0, size.toString());
		header.setSize(size);
		BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		// the first paint installs the default renderer, whose sides have no preference
		header.paint(g);
		g.dispose();
		assertEquals(size, header.getPreferredSize());
	}
}
