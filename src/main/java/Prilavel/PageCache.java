/*
 * Reads paged data files from the application's resources and returns single pages as raw bytes or
 * as decoded text. Each file starts with a page count and a table of (offset, length) pairs. Pages
 * are grouped in blocks of blockSize, and the group being read is held in pageBuffer. getPageText
 * and getPageData keep the open stream, the header table and the buffered group between calls: a
 * page in the buffered group needs no read, a later group skips forward on the open stream, and an
 * earlier group or another file reopens the stream. In indexed (non-flat) mode a page is first
 * mapped to a sub-file through info.txt, and pages that share an offset are stored once.
 */
package Prilavel;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class PageCache {
	
	/**
	 * Directory prefix for every resource read here; a page file's path is basePath + file id +
	 * ".dat".
	 */
	public String basePath;
	/**
	 * 1-based number of the group now in pageBuffer, or -1 when nothing is buffered and the next
	 * read must load a group.
	 */
	private short currentGroup = -1 ;	
	private short currentFileId = -1;	
	private short blockSize = 1 ;	
	/**
	 * Filled by readHeader: page p's offset, counted from the start of the file, sits at 2*(p-1),
	 * and its length at 2*(p-1)+1.
	 */
	private int[] pageTable ;	
	private byte[] pageBuffer ;	
	private DataInputStream dataStream;	
	private InputStream rawStream ;	
	private short pageCount = -1;	
	private short groupCount = -1;	
	private boolean isFlat; 
	/**
	 * Picks the resource directory from ScreenConfig: a per-translation folder when translations
	 * are shown, a fixed folder otherwise.
	 */
	final void updateBasePath() {
		if (ScreenConfig.showTranslation) {
			basePath = new StringBuffer().
					append("/mth.tr/").
					append(ScreenConfig.currentTranslation).
					append("/1/")
					.toString();  
		} else {		
			basePath = "/mth.tf/1/";  
		}
	}

	final void setBlockSize(short size) {
		 blockSize = size;
	}

	/**
	 * Resetting currentGroup and currentFileId makes the next page read reopen its file, so a
	 * group buffered under the other mode is never reused.
	 */
	final void enableFlat() {
		isFlat = true;
		currentGroup = -1;
		currentFileId = -1;
	}

	final void disableFlat() {
		isFlat = false;
		currentGroup = -1;
		currentFileId = -1;
	}

	/**
	 * Errors are printed, not thrown, so callers go on with whatever the fields already hold.
	 */
	private void openStream(String path) {
		try {
			rawStream = getClass().getResourceAsStream(path);

			if (dataStream != null) {
				dataStream = null;
			}

			dataStream = new DataInputStream(rawStream);
			System.out.println(new StringBuffer().
					append(" size ").append(dataStream.available()).toString());
		} catch (Exception e) {
			System.out.println(new StringBuffer().
					append("Exception in openDataInputStream : ").append(e).toString());
		}
	}

	private void closeStream() {
		try {
			if (rawStream != null) {
				rawStream.close();
			}
		} catch (Exception e) {
			System.out.println(new StringBuffer().
					append(" Exception in CloseInputStream : ").append(e.getMessage()).toString());
		}
	}

	/**
	 * The header is 4 + 8*pageCount bytes. Reading it leaves the stream at the first byte of page
	 * data, which readBlock(group, false) relies on.
	 */
	private void readHeader() {
		try {

			pageCount = (short) dataStream.readInt();
			pageTable = new int[pageCount << 1];
			for (int i = 0; i < pageCount << 1; i += 2) {
				pageTable[i] = dataStream.readInt();
				pageTable[i + 1] = dataStream.readInt();
			}

			if (pageCount % blockSize == 0) {
				groupCount = (short) (pageCount % blockSize);
			} else {
				// Example: 10 pages with blockSize 4 give 10/4 + 1 = 3 groups, the last holding 2
				// pages.
				groupCount = (short) ((pageCount / blockSize) + 1);
			}

		} catch (Exception e) {
			System.out.println(new StringBuffer().
					append(" Exception in loadHeader : ").append(e).toString());
		}
	}

	/**
	 * Adds up the lengths of every page in the group. With 10 pages and blockSize 4, group 3
	 * starts at table index 17 (the length of page 9), and count is 10 % 4 = 2, so it sums the
	 * lengths of pages 9 and 10.
	 */
	private int flatGroupSize(short group) {
		int size = 0;
		int index = (((group - 1) * blockSize) << 1) + 1;
		int count = (((pageCount % blockSize) == 0) | (group < groupCount)) ? blockSize : pageCount % blockSize;
		for (int i = 0; i < count; i++) {
			size += pageTable[index];
			index += 2;
		}
		return size;
	}

	// Pages sharing the same offset are counted once.
	private int indexedGroupSize(short group) {
		int size = 0;
		int prevOffset = 0;
		int index = (((group - 1) * blockSize) << 1) + 1;
		int count = (((pageCount % blockSize) == 0) | (group < groupCount)) ? blockSize : pageCount % blockSize;
		for (int i = 0; i < count; i++) {
			if (i==0) {
				prevOffset = pageTable[index - 1];
				size += pageTable[index];
			} else {
				// Only neighbouring pages are compared. Offsets 100, 100, 140 with lengths 40, 40,
				// 20 give 40 + 20 = 60.
				if (prevOffset != pageTable[index - 1]) {
					size += pageTable[index];
				}
				prevOffset = pageTable[index - 1];
			}
			index += 2;
		}
		return size;
	}

	/**
	 * fromStart means the stream is at byte 0 and skips the full offset. Otherwise the header has
	 * just been read and its size is subtracted: with 10 pages the header is 84 bytes, so offset
	 * 100 skips 16.
	 */
	private void readBlock(short group, boolean fromStart) {
		int index = ((group - 1) * blockSize) << 1;
		int offset = pageTable[index];
		int size = (isFlat ? flatGroupSize(group) : indexedGroupSize(group));
		try {
			if (fromStart) {
				dataStream.skipBytes(offset);
			} else {
				dataStream.skipBytes(offset - ((pageCount << 3) + 4));
			}

			if (pageBuffer != null) {
				pageBuffer = null;
			}

			pageBuffer = new byte[size];
			dataStream.readFully(pageBuffer);

		} catch (Exception e) {
			System.out.println(new StringBuffer().
					append(" Exception in readBlock : ").append(e).toString());
		}
	}

	/**
	 * Indexed forward move from currentGroup to a later group, reusing the bytes both groups
	 * share.
	 */
	private void readNextBlock( short group) {
		int offset = 0;
		int remain = 0;
		// When the target is the next group the loop does not run and nothing is skipped.
		// Otherwise, in indexed mode, the skip is the target group's first offset minus the end
		// (offset plus length) of the current group's last page.
		for (short i = currentGroup; i < (group - 1); i++) {
			if (!isFlat) {
				offset = pageTable[(group - 1) * blockSize << 1] - (
						pageTable[(((currentGroup * blockSize) << 1) - 2)] +
						pageTable[(((currentGroup * blockSize) << 1) - 1)]);
				break;
			}
			offset += flatGroupSize( i);
		}
		try {
			dataStream.skipBytes(offset);

			// Keep the tail of the previous block when it is shared with the new one.
			if (pageTable[(((currentGroup * blockSize) << 1) - 2)] == pageTable[(group - 1) * blockSize << 1]) {
				remain = pageTable[(((currentGroup * blockSize) << 1) - 2 + 1)];
			}

			int size = (isFlat ? flatGroupSize( group)
					: indexedGroupSize( group));
			// The kept tail is copied out before pageBuffer is replaced, becomes the head of the
			// new buffer, and only the rest of the group is read from the stream.
			byte[] tmp = new byte[remain];

			for (int i = (pageBuffer.length - remain); i < pageBuffer.length; i++) {
				tmp[i - (pageBuffer.length - remain)] = pageBuffer[i];
			}
			if (pageBuffer != null) {
				pageBuffer = null;
			}

			pageBuffer = new byte[size];
			for (int i = 0; i < remain; i++) {
				pageBuffer[i] = tmp[i];
			}
			dataStream.readFully(pageBuffer, remain, pageBuffer.length - remain);

		} catch (Exception e) {
			System.out.println(new StringBuffer().
					append(" Exception in readNextblock : ").append(e).toString());
		}
	}

	/**
	 * Flat forward move: this relies on the stream sitting just past the current group. It skips
	 * every whole group between the current one and the target and then reads the target group.
	 */
	private void skipAndReadBlock(short group) {
		int skip = 0;
		for (short i = (short) (currentGroup + 1); i < group; i++) {
			skip += flatGroupSize(i);
		}
		try {
			dataStream.skipBytes(skip);
			int size = flatGroupSize(group);
			if (pageBuffer != null) {
				pageBuffer = null;
			}
			pageBuffer = new byte[size];
			dataStream.readFully(pageBuffer);
		} catch (Exception e) {
			System.out.println(new StringBuffer().
					append(" Exception in readNextblock : ").append(e).toString());
		}
	}

	/**
	 * Works out where the page starts in pageBuffer by adding the lengths of the pages before it
	 * in its group. With blockSize 4, page 7 starts the scan at index 9 (the length of page 5) and
	 * stops before index 13, adding the lengths of pages 5 and 6.
	 */
	private byte[] getFlatPageBytes(short pageNum) {
		int index = ((((pageNum - 1) / blockSize) * blockSize) << 1) + 1;
		int start = 0;
		while (index < (pageNum << 1) - 1) {
			start += pageTable[index];
			index += 2;
		}
		byte[] text = new byte[pageTable[(pageNum << 1) - 1]];
		for (int i = start; i < start + text.length; i++) {
			text[i - start] = pageBuffer[i];
		}
		return text;
	}

	/**
	 * Same slicing as getFlatPageBytes, except that earlier pages whose offset equals the target's
	 * offset, or repeats the previous page's offset, add nothing, so pages sharing data start at
	 * the same buffer position.
	 */
	private byte[] getIndexedPageBytes(short pageNum) {
		int index = ((((pageNum - 1) / blockSize) * blockSize) << 1) + 1;
		int start = 0;
		int limit = pageTable[(pageNum << 1) - 2];
		int prevOffset = pageTable[index - 1];
		boolean first = true;
		while (index < (pageNum << 1) - 1) {
			if (first) {
				if (limit != pageTable[index - 1]) {
					start += pageTable[index];
				}
				prevOffset = pageTable[index - 1];
				first = false;
			} else {
				if (prevOffset != pageTable[index - 1] && limit != pageTable[index - 1]) {
					start += pageTable[index];
				}
				prevOffset = pageTable[index - 1];
			}
			index += 2;
		}
		byte[] text = new byte[pageTable[(pageNum << 1) - 1]];
		for (int i = start; i < start + text.length; i++) {
			text[i - start] = pageBuffer[i];
		}
		return text;
	}

	/**
	 * Always slices with getFlatPageBytes, whatever isFlat says, and decodes the copied bytes into
	 * text.
	 */
	public final String getPageText(
		short fileId,
		short pageNum) {

		byte[] text = null;
		
		// Groups are 1-based. With blockSize 4, page 9 falls in group 3. currentGroup holds a group
		// number, not a page number.
		short group = (short) ((pageNum- 1) / blockSize + 1);

		if (currentFileId == fileId) {			
			if (currentGroup == -1) {				
				// Stream open but no group buffered: the stream is taken to sit just after the
				// header, which is read only if no table is loaded yet.
				if (dataStream != null) {
					if (pageTable == null) {
						readHeader();
					}

				} else {
					openStream(new StringBuffer().append(basePath).append(fileId)
							.append(".dat").toString());
					readHeader();
				}
				readBlock(group, false);
				text = getFlatPageBytes(pageNum);
			} else if (currentGroup == group) {
				text = getFlatPageBytes( pageNum);
			} else if (currentGroup < group) {
				skipAndReadBlock( group);
				text = getFlatPageBytes( pageNum);				
			} else if (currentGroup > group) {				
				closeStream();
				openStream(new StringBuffer().append(basePath).append(fileId).append(".dat").toString());
				readBlock( group, true);
				text = getFlatPageBytes( pageNum);		
			}

		} else {			
			// Another file: reopen, reload the header and read the target group, leaving the
			// stream just past that group for forward moves.
			closeStream();			
			openStream(new StringBuffer().append(basePath).append(fileId).append(".dat").toString());
			readHeader();			
			readBlock( group, false);			
			text = getFlatPageBytes( pageNum);			
		}

		// Stored after the read so the next call can compare against this group and file.
		currentGroup = group;		
		currentFileId = fileId;		
		String value = decodeText( text,0,text.length);		
		return value;
	}

	/**
	 * Same state handling as getPageText, but returns the raw, undecoded page bytes and uses
	 * indexed reads when flat mode is off.
	 */
	public final byte[] getPageData(
		short fileId,
		short pageNum) {
		
		short[] result = null;

		byte[] text = null;
		if (!isFlat){	
			// The remapped id and page replace the arguments before the group is worked out, so
			// every branch below works on the sub-file.
			result = lookupPageIndex( fileId, pageNum);
			fileId = result[0];
			pageNum = result[1];
		}
		short group = (short) ((pageNum- 1) / blockSize + 1);

		if (currentFileId == fileId) {		
			if (currentGroup == -1) {				
				if (dataStream != null) {
					if (pageTable == null) {
						readHeader();
					}
				} else {
					openStream(new StringBuffer().append(basePath).append(fileId).append(".dat").toString());
					readHeader();
				}
				readBlock( group, false);
				if (isFlat) {	
					text = getFlatPageBytes( pageNum);
				} else {
					text = getIndexedPageBytes( pageNum);
				}

			} else if (currentGroup == group) {
				if (isFlat) {
					text = getFlatPageBytes( pageNum);
				} else {
					text = getIndexedPageBytes(pageNum);
				}

			} else if (currentGroup < group) {

				if (isFlat) {
					skipAndReadBlock( group);
					text = getFlatPageBytes( pageNum);					
				} else {
					readNextBlock( group);
					text = getIndexedPageBytes( pageNum);
				}

			} else if (currentGroup > group) {
				closeStream();
				openStream(new StringBuffer().append(basePath).append(fileId).append(".dat").toString());
				readBlock( group, true);
				if (isFlat) {
					text = getFlatPageBytes( pageNum);
				} else {
					text = getIndexedPageBytes( pageNum);
				}
			}
		} else {			
			closeStream();
			openStream(new StringBuffer().append(basePath).append(fileId).append(".dat").toString());
			readHeader();			
			readBlock( group, false);
			if (isFlat) {
				text = getFlatPageBytes( pageNum);
			} else {
				text = getIndexedPageBytes( pageNum);
			}
		}

		currentGroup = group;
		currentFileId = fileId;
		return text;
	}

	/**
	 * Reads a whole file as one group and returns it decoded. blockSize keeps the value pageCount
	 * after the call and the stream is closed.
	 */
	public final String readTextFile( short fileIndex) {
		closeStream();
		openStream(new StringBuffer().append(basePath).append(fileIndex).append(".dat").toString());
		readHeader();		
		blockSize = pageCount;		
		groupCount = 1;
		currentGroup = 1;		
		// The buffer and table no longer hold the page file read before, so the next page read
		// opens its file again.
		currentFileId = -1;
		readBlock( (short) 1, false);
		// decodeText inverts pageBuffer in place, so the buffer no longer holds the bytes as
		// stored in the file.
		String s = decodeText( pageBuffer,0,pageBuffer.length);		
		closeStream();		
		return s;
	}

	/**
	 * Like readTextFile but returns pageBuffer itself, undecoded and uninverted.
	 */
	public final byte[] readRawFile( short fileIndex) {
		closeStream();
		openStream(new StringBuffer().append(basePath).append(fileIndex).append(".dat").toString());
		readHeader();		
		blockSize = pageCount;		
		groupCount = 1;
		currentGroup = 1;		
		currentFileId = -1;
		readBlock( (short) 1, false);		
		closeStream();		
		return pageBuffer;
	}

	public final int getPageStart( int pageNumber) {
		// Returns the page's offset counted from the end of the header, (2*pageCount + 1)*4 bytes:
		// with 10 pages, offset 100 gives 16.
		return   pageTable[((pageNumber- 1) << 1)] -(((pageCount << 1)+1) << 2);
	}

	public final int getPageLength( int pageNumber) {
		return pageTable[((pageNumber - 1) << 1) + 1];
	}
	/**
	 * Fixed table for chapter numbers 1 to 114; any other number returns 1.
	 */
	final static int getVerseCount(int chapter) {
		switch(chapter) { 
		case 1:return 7; 
		case 2:return 286; 
		case 3:return 200; 
		case 4:return 176; 
		case 5:return 120; 
		case 6:return 165; 
		case 7:return 206; 
		case 8:return 75; 
		case 9:return 129; 
		case 10:return 109; 
		case 11:return 123; 
		case 12:return 111; 
		case 13:return 43; 
		case 14:return 52; 
		case 15:return 99; 
		case 16:return 128; 
		case 17:return 111; 
		case 18:return 110; 
		case 19:return 98; 
		case 20:return 135; 
		case 21:return 112; 
		case 22:return 78; 
		case 23:return 118; 
		case 24:return 64; 
		case 25:return 77; 
		case 26:return 227; 
		case 27:return 93; 
		case 28:return 88; 
		case 29:return 69; 
		case 30:return 60; 
		case 31:return 34; 
		case 32:return 30; 
		case 33:return 73; 
		case 34:return 54; 
		case 35:return 45; 
		case 36:return 83; 
		case 37:return 182; 
		case 38:return 88; 
		case 39:return 75; 
		case 40:return 85; 
		case 41:return 54; 
		case 42:return 53; 
		case 43:return 89; 
		case 44:return 59; 
		case 45:return 37; 
		case 46:return 35; 
		case 47:return 38; 
		case 48:return 29; 
		case 49:return 18; 
		case 50:return 45; 
		case 51:return 60; 
		case 52:return 49; 
		case 53:return 62; 
		case 54:return 55; 
		case 55:return 78; 
		case 56:return 96; 
		case 57:return 29; 
		case 58:return 22; 
		case 59:return 24; 
		case 60:return 13; 
		case 61:return 14; 
		case 62:return 11; 
		case 63:return 11; 
		case 64:return 18; 
		case 65:return 12; 
		case 66:return 12; 
		case 67:return 30; 
		case 68:return 52; 
		case 69:return 52; 
		case 70:return 44; 
		case 71:return 28; 
		case 72:return 28; 
		case 73:return 20; 
		case 74:return 56; 
		case 75:return 40; 
		case 76:return 31; 
		case 77:return 50; 
		case 78:return 40; 
		case 79:return 46; 
		case 80:return 42; 
		case 81:return 29; 
		case 82:return 19; 
		case 83:return 36; 
		case 84:return 25; 
		case 85:return 22; 
		case 86:return 17; 
		case 87:return 19; 
		case 88:return 26; 
		case 89:return 30; 
		case 90:return 20; 
		case 91:return 15; 
		case 92:return 21; 
		case 93:return 11; 
		case 94:return 8; 
		case 95:return 8; 
		case 96:return 19; 
		case 97:return 5; 
		case 98:return 8; 
		case 99:return 8; 
		case 100:return 11; 
		case 101:return 11; 
		case 102:return 8; 
		case 103:return 3; 
		case 104:return 9; 
		case 105:return 5; 
		case 106:return 4; 
		case 107:return 7; 
		case 108:return 3; 
		case 109:return 6; 
		case 110:return 3; 
		case 111:return 5; 
		case 112:return 4; 
		case 113:return 5; 
		case 114:return 6; 
		default: return 1;
		}
	}	
	// Inverts every byte in place, then decodes the result as UTF-8.
	private static String decodeText(
		byte[] array,
		int start,
		int len) {		
		for (int i = 0; i < array.length; i++) {
			array[i] = (byte) (array[i] ^ 0xFFFFFFFF);
	    }
		// Decodes one-, two- and three-byte UTF-8 sequences, and four-byte ones cast to a char. A
		// byte matching no lead pattern becomes '?'.
		StringBuffer stringbuffer = new StringBuffer();
		int j = start + len;
		for (int k = start; k < j; k++) {
			char c2;
			if ((array[k] & 0x80) == 0) {
				c2 = (char) array[k];
			} else if ((array[k] & 0xe0) == 192) {
				char c3;
				c3 = (char) (0 | (array[k] & 0x1f) << 6);
				k++;
				c3 |= (char) (array[k] & 0x3f);
				c2 = c3;
			} else if ((array[k] & 0xf0) == 224) {
				char c4;
				c4 = (char) (0 | (array[k] & 0xf) << 12);
				k++;
				c4 = (char) (c4 | (array[k] & 0x3f) << 6);
				k++;
				c4 |= (char) (array[k] & 0x3f);
				c2 = c4;
			} else if ((array[k] & 0xf8) == 240) {
				char c5;
				c5 = (char) (0 | (array[k] & 7) << 18);
				k++;
				c5 = (char) (c5 | (array[k] & 0x3f) << 12);
				k++;
				c5 = (char) (c5 | (array[k] & 0x3f) << 6);
				k++;
				c5 |= (char) (array[k] & 0x3f);
				c2 = c5;
			} else {
				c2 = '?';
			}
			// These three characters are dropped from the result.
			if (!(c2 == '\uFEFF' || c2 == '\u2014' || c2 == '\u201e')) {
				stringbuffer.append(c2);
			}
		}
		String value = stringbuffer.toString();
		value = value.trim();
		// Text is cut at the first NUL only when it is found past index 1.
		int x = value.indexOf("\0");
		if (x > 1) {
			value = value.substring(0, x);
		}
		// Only one leading dot is removed.
		if (value.startsWith(".")) {
			value = value.substring(1, value.length());
		}
		return value;
	}
	
	// Maps a page of a split file to the sub-file id and the page within it, using info.txt.
	private short[] lookupPageIndex(short mainIndex, short pageNum) {
		// The returned pair starts as the arguments, so a file missing from info.txt, a page
		// beyond every range, or a read error leaves the request unchanged.
		short[] result = new short[2];
		result[0] = mainIndex;
		result[1]= pageNum;
		boolean found=false;
		Vector pageNums = new Vector();
		try {
			InputStream rawStream = getClass().getResourceAsStream(new StringBuffer().append(basePath).append("info.txt").toString());
			DataInputStream dataStream = new DataInputStream(rawStream);
			System.out.println(new StringBuffer().append(" size ").append(dataStream.available()).toString());			
			int value;
			// info.txt holds records of a file id followed by page counts and a -1; an id of 0
			// ends the list. A non-matching record is skipped up to its -1.
			while ((value = dataStream.readInt()) != 0) {
				if (value == mainIndex) {
				 found=true;
				 break;
				}
				while ((value = dataStream.readInt()) != -1) {
				}
			}
			if (found) {				
				while ((value = dataStream.readInt()) != -1) {
					pageNums.addElement(Integer.toString(value));
				}				
				int[] indices = new int[pageNums.size()];				
				for (int i = 0; i < pageNums.size(); i++) {
					indices[i] = Integer.parseInt((String) pageNums.elementAt(i));
				}				
				for (int j = 0; j < indices.length; j++) {
					int before = 0;
					int upTo = 0;
					for (int i = 0; i < j; i++) {
						before += indices[i];
					}
					for (int i = 0; i <= j; i++) {
						upTo = upTo + indices[i];
					}					
					// Finds the part whose page range holds pageNum. With counts 20 and 30, page
					// 25 lies in part j = 1, after 20 pages.
					if (before < pageNum & pageNum <= upTo) {						
						if (j!=0) {
							// Part 0 keeps the main file. Other parts get an id made by writing
							// mainIndex and j + 10 one after the other, so file 5, part 1 becomes
							// 511, and page 25 becomes page 5.
							result[0]=(short)Integer.parseInt(Integer.toString(mainIndex) + Integer.toString(j+10));
							result[1] = (short)(pageNum - before);	
						}					
						break;
					}
				}						
				rawStream.close();				
			} else {				
				rawStream.close();					
			}			
		} catch (Exception e) {
			System.out.println(new StringBuffer().
					append(" Exception : ").append(e).toString());
		}
		return result;
	}	
}
