package Prilavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules the reading screens rest on, on the shipped data, without the emulator: the help
 * file's entries (ResourceReader), the chapter text's wrapping and paging (BitmapFont, with the
 * q-font widths of size 0) and the body text's layout (FontRenderer, n-font widths of size 0).
 */
public class ReadingRulesTest {

	@Test
	public void helpEntriesAreCutFromTheSlotTableEmptyOutsideThemAndNullForAMissingFile() throws Exception {
		ResourceReader reader = new ResourceReader(null);
		byte[] file = Emulator.resource("/mth.hl/mth.1");
		byte[] joined = new byte[0];
		for (int k = 1; k <= ScreenConfig.helpPageCount; k++) {
			byte[] entry = reader.readResourceEntry(k, "/mth.hl/mth.1");
			assertTrue("entry " + k, entry.length > 0);
			byte[] longer = new byte[joined.length + entry.length];
			System.arraycopy(joined, 0, longer, 0, joined.length);
			System.arraycopy(entry, 0, longer, joined.length, entry.length);
			joined = longer;
		}
		// the entries, in order, are the whole data area after the count and the slots
		byte[] data = new byte[joined.length];
		System.arraycopy(file, file.length - data.length, data, 0, data.length);
		assertArrayEquals(data, joined);
		assertEquals(0, reader.readResourceEntry(ScreenConfig.helpPageCount + 1, "/mth.hl/mth.1").length);
		assertEquals(0, reader.readResourceEntry(0, "/mth.hl/mth.1").length);
		assertNull(reader.readResourceEntry(1, "/mth.hl/mth.9"));
	}

	@Test
	public void chapterTextWrapsOnlyAtGapsAndEachLineFitsTheWidth() throws Exception {
		for (int width : new int[] {90, 205}) {
			byte[] original = Emulator.resource("/Prilavel/2");
			// The font writes its breaks into the array it is given, so it gets a copy and
			// original stays as it was for comparison.
			BitmapFont font = font(original.clone(), width, 10);
			int breaks = 0;
			int line = 0;
			for (int i = 0; i < original.length; i++) {
				if (font.text[i] != original[i]) {
					// 93 is a gap and 94 a break; wrapping may only turn the one into the other.
					assertTrue("only a gap becomes a break, at " + i, original[i] == 93 && font.text[i] == 94);
				}
				if (font.text[i] == 94) {
					breaks++;
					line = 0;
				} else {
					// Width counts from the last break, and the break itself adds nothing.
					line += font.glyphWidth(font.text[i]);
					assertTrue("line " + breaks + " is " + line + " wide", line <= width);
				}
			}
			// Each break starts a new line, so 2 breaks make 3 lines.
			assertEquals(breaks + 1, font.maxLines);
		}
	}

	@Test
	public void chapterTextPagesDownToTheLastLineAndBackAndScrollsToAPosition() throws Exception {
		BitmapFont font = font(Emulator.resource("/Prilavel/2"), 205, 10);
		List<Integer> starts = new ArrayList<Integer>();
		starts.add(font.getLineStart());
		while (font.nextLine()) {
			starts.add(font.getLineStart());
		}
		assertTrue(font.atEnd);
		// At the end the top line is the last full page's first line: with 40 lines and 10 per
		// page it is 30.
		assertEquals(font.maxLines - font.linesPerPage, font.currentLine);
		// Starts at the second-last start, since the last one is where the walk is now.
		for (int i = starts.size() - 2; i >= 0; i--) {
			assertTrue(font.previousLine());
			assertEquals((int) starts.get(i), font.getLineStart());
		}
		assertFalse(font.previousLine());

		for (int position : new int[] {900, 40, font.text.length - 2, 0}) {
			font.scrollTo(position);
			int top = font.getLineStart();
			boolean onTopLine = top <= position;
			for (int i = top; i < position; i++) {
				onTopLine &= font.text[i] != 94;
			}
			// At the end the text cannot scroll further, so there the position only has to be at
			// or below the top line.
			assertTrue("position " + position + " from line start " + top, onTopLine || font.atEnd && top <= position);
		}
	}

	@Test
	public void bodyTextLaidOutAgainKeepsItsWrapsAndBreaks() throws Exception {
		FontRenderer font = new FontRenderer(null);
		byte[] info = Emulator.resource("/mth.fo/mth.nf/mth.info");
		// One offset for every 8 bytes of metrics, two bytes each, so they fill the first quarter
		// of the file.
		short[] offsets = new short[info.length / 8];
		for (int c = 0; c < offsets.length; c++) {
			offsets[c] = ResourceTextUtil.bytesToShort(info[2 * c], info[2 * c + 1]);
		}
		Field glyphIndex = FontRenderer.class.getDeclaredField("glyphIndex");
		glyphIndex.setAccessible(true);
		glyphIndex.set(font, offsets);
		font.disableDrawing();
		font.setLineWidth(60);
		font.setPageOffset(200);
		// words of three 8-px glyphs and 2-px gaps, two words a line; a stored break (224) after the third
		byte[] text = {1, 1, 1, -33, 2, 2, 2, -33, 3, 3, 3, -32, 4, 4, 4, -33, 5, 5, 5, -33, 6, 6, 6, -33, 7, 7, 7};
		font.setText(text, 0, text.length);
		font.redraw();
		byte[] once = text.clone();
		// Two words take 24 + 2 + 24 = 50 px of 60, and a third would make 76, so the gap at index
		// 7 turns into a break. That gives lines {1,2}, {3} (stored break), {4,5}, {6,7}: 4 in
		// all.
		assertEquals(-32, once[7]);
		assertEquals(4, font.maxLines);
		// again, as after a font change or when a page comes back: the same wraps and breaks
		font.redraw();
		// A second layout must find its own breaks and leave them as they are.
		assertArrayEquals(once, text);
		assertEquals(4, font.maxLines);
	}

	/** A q-font of size 0 laid out over text, widths read from the shipped metrics. */
	private static BitmapFont font(byte[] text, int lineWidth, int linesPerPage) throws Exception {
		byte[] info = Emulator.resource("/mth.fo/mth.qf/mth.info");
		BitmapFont font = new BitmapFont(null);
		font.glyphWidths = new byte[256];
		// One width for each of the 256 byte values, starting at byte 2 of the metrics.
		System.arraycopy(info, 2, font.glyphWidths, 0, 256);
		font.setLineWidth(lineWidth);
		font.setLinesPerPage(linesPerPage);
		font.setText(text, 0, text.length);
		font.redraw();
		return font;
	}
}
