package Prilavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

/**
 * The rules the searches rest on, on the shipped word index: the merges of the word search, the
 * group lookup of its jump field, the two matchers and the joining of typed letters.
 */
public class SearchRulesTest {

	private static byte[] merge(boolean all, short... records) {
		ByteMerger merger = new ByteMerger(null);
		// True keeps hits common to all records; false takes hits from any of them.
		merger.intersect = all;
		return merger.mergeRecords(records);
	}

	@Test
	public void byteMergerKeepsCommonHitsForAllAndASortedUnionWithoutRepeatsForAny() throws Exception {
		TreeSet<Integer> first = SearchTest.hitList(0), third = SearchTest.hitList(3), eighth = SearchTest.hitList(7);
		TreeSet<Integer> common = new TreeSet<Integer>(first);
		common.retainAll(third);
		assertArrayEquals(SearchTest.hitBytes(common), merge(true, (short) 0, (short) 3));
		// words 0 and 7 share a verse: it is listed once, and chapter sorts before verse
		TreeSet<Integer> either = new TreeSet<Integer>(first);
		either.addAll(eighth);
		either.addAll(third);
		// Records are passed out of order (0, 7, 3), yet the result is sorted.
		assertArrayEquals(SearchTest.hitBytes(either), merge(false, (short) 0, (short) 7, (short) 3));
		// once nothing is common, all stays empty whatever follows
		TreeSet<Integer> none = new TreeSet<Integer>(first);
		none.retainAll(SearchTest.hitList(1));
		assertEquals(0, none.size());
		// An empty intersection comes back as null, not as an empty array.
		assertNull(merge(true, (short) 0, (short) 1, (short) 3));
	}

	@Test
	public void resourceIndexFindsTheFirstWordOfTheTypedLettersGroupThatStartsWithTheTypedLetters() {
		ResourceIndex index = new ResourceIndex(null);
		byte[][] words = index.loadEntries("/mth.qu/Items");
		assertEquals(10, words.length);
		assertArrayEquals(new byte[] {50, 45, 47, 39}, words[4]);
		// A single letter and a longer prefix of the same word both give index 4.
		assertEquals(4, index.search(new byte[] {50}));
		assertEquals(4, index.search(new byte[] {50, 45, 47}));
		// the second letter in another form (53 folds onto 38)
		assertEquals(3, index.search(new byte[] {43, 53}));
		// a letter that folds onto 48 picks 48's group; the last filled group runs to the last word
		assertEquals(8, index.search(new byte[] {14}));
		assertEquals(9, index.search(new byte[] {51, 39}));
		// no match: a wrong later letter, a word longer than the entry, an empty group, no input
		assertEquals(-1, index.search(new byte[] {50, 46}));
		// A prefix longer than any entry in the group gives -1.
		assertEquals(-1, index.search(new byte[] {47, 40, 45, 30}));
		assertEquals(-1, index.search(new byte[] {59}));
		assertEquals(-1, index.search(new byte[0]));
	}

	@Test
	public void byteSearcherMatchesAnyFormStepsOverMarksAndFindsEachMatchOnce() {
		ByteSearcher searcher = new ByteSearcher();
		searcher.setPattern(new byte[] {65, 10, 35});
		byte[] text = {0, 14, 11, -20, 37, -33, 65, 10, 35, -33, 65, 10, 34};
		searcher.setText(text, 0, text.length);
		searcher.resetMatch();
		// At 1 the letters are in other forms (14, 11, 37), and the -20 between them is stepped
		// over.
		assertEquals(1, searcher.find());
		assertEquals(6, searcher.find());
		// The text at 10 ends in 34, not a form of 35, so it is no match.
		assertEquals(-1, searcher.find());
		searcher.setRange(2, text.length);
		searcher.resetMatch();
		// A range starting at 2 leaves out the match at 1.
		assertEquals(6, searcher.find());
		searcher.setRange(0, 8);
		searcher.resetMatch();
		// A range ending at 8 would cut the match at 6, which needs index 8, so only the one at 1
		// is found.
		assertEquals(1, searcher.find());
		assertEquals(-1, searcher.find());
		searcher.setPattern(new byte[] {38, 61, 70});
		searcher.resetMatch();
		assertEquals(-1, searcher.find());
	}

	@Test
	public void textSearcherFindsSuccessiveMatchesThatStartInsideItsRange() {
		TextSearcher searcher = new TextSearcher();
		searcher.setPattern("road");
		String text = "the road and the roads.";
		searcher.setText(text, 0, text.length());
		searcher.reset();
		assertEquals(4, searcher.indexOfNext());
		assertEquals(17, searcher.indexOfNext());
		assertEquals(-1, searcher.indexOfNext());
		searcher.setRange(5, 10);
		searcher.reset();
		// The match at 4 starts before the range, so nothing is found.
		assertEquals(-1, searcher.indexOfNext());
		searcher.setRange(0, 17);
		searcher.reset();
		assertEquals(4, searcher.indexOfNext());
		// With the range ending at 17, the match starting at 17 is still found, though it runs
		// past the end.
		assertEquals(17, searcher.indexOfNext());
		searcher.setPattern("river");
		searcher.reset();
		assertEquals(-1, searcher.indexOfNext());
		// a pattern longer than 127 chars: the next search starts past the whole match
		char[] row = new char[130];
		Arrays.fill(row, 'a');
		String word = new String(row);
		searcher.setPattern(word);
		// 261 = 130 + 1 + 130, so the second word starts at 131.
		searcher.setText(word + " " + word, 0, 261);
		searcher.reset();
		assertEquals(0, searcher.indexOfNext());
		assertEquals(131, searcher.indexOfNext());
		assertEquals(-1, searcher.indexOfNext());
	}

	@Test
	public void textShaperJoinsTypedLettersIntoTheirContextualForms() {
		TextShaper shaper = new TextShaper();
		byte[] word = {65, 10, 35, 0};
		// Only the first 3 bytes are shaped; the trailing 0 stays.
		shaper.shape(word, 3);
		// initial, final (a two-form letter joins only the letter before), then isolated
		assertArrayEquals(new byte[] {14, 11, 35, 0}, word);
		byte[] run = {65, 65, 65, -33, 65};
		shaper.shape(run, run.length);
		// initial, medial, final; the gap breaks joining, so the last one stays isolated
		assertArrayEquals(new byte[] {14, 15, 66, -33, 65}, run);
		// Shaping forms that are already joined leaves them unchanged.
		shaper.shape(run, run.length);
		assertArrayEquals(new byte[] {14, 15, 66, -33, 65}, run);
	}
}
