package Prilavel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The page files the translations and the commentary are read from (header of page offsets and
 * lengths, pages read a block at a time), on the shipped data. The cache runs in the emulator's
 * class loader, whose resource streams skip as far as asked, and once in the JDK's, whose buffered
 * ones may stop at the end of their buffer.
 */
public class PageCacheTest {

	@BeforeClass
	public static void startEmulator() throws Exception {
		Emulator.start(true);
	}

	@Test
	public void headerGivesEachPagesStartAndLengthInTheTextAfterIt() throws Exception {
		Object cache = cache("/mth.tr/1/1/");
		byte[] text = (byte[]) Emulator.call(cache, "readRawFile", (short) 2);
		assertEquals(0, Emulator.call(cache, "getPageStart", 1));
		for (int p : new int[] { 1, 2, 143, 286 }) {
			byte[] expected = TranslationTest.page("/mth.tr/1/1/2.dat", p);
			int start = (Integer) Emulator.call(cache, "getPageStart", p);
			assertEquals(expected.length, Emulator.call(cache, "getPageLength", p));
			assertArrayEquals("page " + p, expected, Arrays.copyOfRange(text, start, start + expected.length));
		}
		assertEquals(text.length, (Integer) Emulator.call(cache, "getPageStart", 286) + (Integer) Emulator.call(cache, "getPageLength", 286));
	}

	/** Flat blocks of 10 pages: within a block, the next block, a skip over blocks, and back. */
	@Test
	public void flatBlocksGiveTheDecodedPageInAnyOrder() throws Exception {
		Object cache = cache("/mth.tr/2/1/");
		Emulator.call(cache, "enableFlat");
		Emulator.call(cache, "setBlockSize", (short) 10);
		for (int p : new int[] { 1, 2, 10, 11, 45, 46, 3, 281, 286, 7 }) {
			String text = (String) Emulator.call(cache, "getPageText", (short) 2, (short) p);
			assertTrue(text, text.startsWith("Translation two, chapter 2, verse " + p + ":"));
		}
		assertArrayEquals(TranslationTest.page("/mth.tr/2/1/3.dat", 200), (byte[]) Emulator.call(cache, "getPageData", (short) 3, (short) 200));
		// a whole file read in between: the next page read goes back to its own file
		Emulator.call(cache, "readTextFile", (short) 2);
		assertArrayEquals(TranslationTest.page("/mth.tr/2/1/3.dat", 199), (byte[]) Emulator.call(cache, "getPageData", (short) 3, (short) 199));
	}

	/**
	 * In the JDK's class loader: a flat block past the stream's buffer, and in a page file written
	 * here (pages of 1 to 4 bytes, a block each) a skip over the blocks between two pages.
	 */
	@Test
	public void flatSkipsReachTheirBlockPastTheBufferAndOverBlocksOfOtherSizes() throws Exception {
		PageCache cache = new PageCache();
		cache.basePath = "/mth.tr/2/1/";
		cache.enableFlat();
		cache.setBlockSize((short) 10);
		String text = cache.getPageText((short) 2, (short) 286);
		assertTrue(text, text.startsWith("Translation two, chapter 2, verse 286:"));

		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.writeInt(4);
		for (int p = 1, at = 36; p <= 4; at += p++) {
			out.writeInt(at);
			out.writeInt(p);
		}
		for (int p = 1; p <= 4; p++) {
			out.write(new byte[] {(byte) p, (byte) p, (byte) p, (byte) p}, 0, p);
		}
		File pages = new File(new File(PageCacheTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "test.pages/1.dat");
		pages.getParentFile().mkdirs();
		Files.write(pages.toPath(), file.toByteArray());
		cache.basePath = "/test.pages/";
		cache.setBlockSize((short) 1);
		assertArrayEquals(new byte[] {1}, cache.getPageData((short) 1, (short) 1));
		assertArrayEquals(new byte[] {4, 4, 4, 4}, cache.getPageData((short) 1, (short) 4));
	}

	/** Indexed blocks of 5 pages (the commentary): forward by one block, over blocks, and back. */
	@Test
	public void indexedBlocksGiveThePageInAnyOrder() throws Exception {
		Object cache = cache("/mth.tf/1/");
		Emulator.call(cache, "disableFlat");
		Emulator.call(cache, "setBlockSize", (short) 5);
		for (int p : new int[] { 1, 5, 6, 7, 12, 40, 39, 2, 286 }) {
			assertArrayEquals("page " + p, TranslationTest.page("/mth.tf/1/2.dat", p), (byte[]) Emulator.call(cache, "getPageData", (short) 2, (short) p));
		}
		assertArrayEquals(TranslationTest.page("/mth.tf/1/1.dat", 7), (byte[]) Emulator.call(cache, "getPageData", (short) 1, (short) 7));
	}

	@Test(expected = NullPointerException.class)
	public void missingPageFileGivesNoPage() throws Throwable {
		Object cache = cache("/mth.tf/1/");
		Emulator.call(cache, "disableFlat");
		Emulator.call(cache, "setBlockSize", (short) 5);
		try {
			Emulator.call(cache, "getPageData", (short) 4, (short) 1);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	/** Unicode pages: UTF-8 with every byte XOR 255, trimmed, cut at a late NUL, one '.' dropped. */
	@Test
	public void decodeTextInvertsAndDecodesUtf8() throws Exception {
		assertEquals("a\u00e9\u20ac z", decode(" .a\u00e9\ufeff\u20ac\u2014 z\u201e "));
		assertEquals("ab", decode("ab\u0000cd"));
		assertEquals("a\u0000b", decode("a\u0000b"));
		assertEquals(".x", decode("..x"));
	}

	private static String decode(String text) throws Exception {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= (byte) 0xFF;
		}
		Method m = PageCache.class.getDeclaredMethod("decodeText", byte[].class, int.class, int.class);
		m.setAccessible(true);
		return (String) m.invoke(null, bytes, 0, bytes.length);
	}

	private static Object cache(String basePath) throws Exception {
		Object cache = Emulator.appClass("PageCache").getDeclaredConstructor().newInstance();
		cache.getClass().getField("basePath").set(cache, basePath);
		return cache;
	}

}
