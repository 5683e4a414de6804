/*
 * Tests a file spread over several volume files and the allocator that divides it into fixed-size
 * segments. The tests write through segments and reopen the volumes from their names. They check
 * that the volume chain, the allocator table and the segment bounds hold, including writes that
 * cross a volume boundary and a shared file pointer that another reader moves.
 */
package ca.syberia.io;

import static org.junit.Assert.*;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SegmentedStorageTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 3000 bytes in volumes of 1000; with 300-byte segments, segment 2 spans 900-1199. */
	private ThreadedMultiMappedFile newFile() throws IOException
	{
		return new ThreadedMultiMappedFile(tmp.getRoot().getPath(), 3000, 1000, 64, 64);
	}

	@Test
	public void segmentsAcrossVolumesSurviveReopen() throws IOException
	{
		ThreadedMultiMappedFile file = newFile();
		SegmentAllocator table = new SegmentAllocator(file, 300);
		assertEquals(0, table.getFirstSegment().getSegmentId());
		Segment freed = table.allocate();
		Segment spanning = table.allocate();
		// Segment 2 starts at 900, so it crosses the boundary between the first two 1000-byte
		// volumes.
		assertEquals(900, spanning.getAddress());
		byte[] data = new byte[300];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		spanning.write(data);
		spanning.seek(96);
		spanning.writeLong(0x0102030405060708L);
		spanning.seek(96);
		assertEquals(0x0102030405060708L, spanning.readLong());
		table.freeSegment(freed);
		table.close();
		String[] names = file.getVolumeFileNames();
		file.close();
		assertEquals(3, names.length);

		ThreadedMultiMappedFile again = new ThreadedMultiMappedFile(names);
		assertTrue(again.isComplete());
		// The 100 passed here does not apply; the segment size is read back from the file as 300.
		SegmentAllocator reread = new SegmentAllocator(again, 100);
		assertEquals(table, reread);
		assertEquals(300, reread.getSegmentSize());
		// Segment 1 was freed before closing, so the reread table has no entry for it.
		assertNull(reread.getSegment(1));
		byte[] back = new byte[300];
		reread.getSegment(2).readFully(back);
		// Bytes 96-103 hold the long written over the pattern, so they are copied into the
		// expected data before comparing. The long is stored big-endian, so its first byte is
		// 0x01.
		System.arraycopy(back, 96, data, 96, 8);
		assertArrayEquals(data, back);
		assertEquals(0x01, back[96]);
		again.close();

		// The middle volume is left out, so the chain has a gap.
		ThreadedMultiMappedFile gap = new ThreadedMultiMappedFile(new String[] { names[2], names[0] });
		assertFalse(gap.isComplete());
		gap.close();
	}

	@Test
	public void volumeChainRules() throws IOException
	{
		ThreadedMultiMappedFile a = newFile();
		ThreadedMultiMappedFile b = newFile();
		String[] na = a.getVolumeFileNames(), nb = b.getVolumeFileNames();
		try {
			// Four bytes at 2998 would run two bytes past the 3000-byte end.
			a.writeInt(2998, 1);
			fail("write past the end");
		} catch (EOFException expected) {
		}
		assertEquals(-1, a.read(3000));
		a.close();
		b.close();

		// Volume 0 of one file is paired with volumes 1 and 2 of another.
		ThreadedMultiMappedFile mixed = new ThreadedMultiMappedFile(new String[] { na[0], nb[1], nb[2] });
		assertFalse("two chains", mixed.isComplete());
		mixed.close();
		ThreadedMultiMappedFile headless = new ThreadedMultiMappedFile(new String[] { na[0], na[1] });
		assertFalse("no last volume", headless.isComplete());
		assertEquals(2000, headless.getSize());
		// Shortening to 1500 makes the second volume the last one, so the same two names form a
		// complete file when reopened.
		headless.setLength(1500);
		headless.close();
		ThreadedMultiMappedFile cut = new ThreadedMultiMappedFile(new String[] { na[0], na[1] });
		assertTrue(cut.isComplete());
		assertEquals(1500, cut.getSize());
		cut.delete();
		assertFalse(new File(na[1]).exists());
	}

	@Test
	public void allocatorLimits() throws IOException
	{
		SegmentAllocator table = new SegmentAllocator(newFile(), 300);
		// Segment n starts at 300 * (n + 1), as segment 2 at 900 and segment 5 at 1800 show. The
		// 3000 bytes therefore hold nine segments after the first 300.
		assertEquals(9, table.getNumSegments());
		Segment[] all = new Segment[9];
		for (int i = 0; i < all.length; i++)
			all[i] = table.allocate();
		assertNull("full", table.allocate());
		assertEquals(0, table.getNumFreeSegments());
		try {
			// The int needs bytes 297-300, one byte past the segment, and the pointer stays at 297
			// when the write fails.
			all[8].seek(297);
			all[8].writeInt(1);
			fail("write past the segment end");
		} catch (EOFException expected) {
			assertEquals(297, all[8].getPointer());
		}
		table.freeSegment(all[4]);
		// Freeing the same segment twice counts it as free only once.
		table.freeSegment(all[4]);
		assertEquals(1, table.getNumFreeSegments());
		byte[] mark = new byte[4];
		// A freed segment is marked by "FREE" in its first four bytes, and the next allocation
		// hands it back.
		table.getFile().readFully(all[4].getAddress(), mark);
		assertEquals("FREE", new String(mark, "UTF-8"));
		Segment reused = table.allocate();
		assertEquals(4, reused.getSegmentId());
		assertEquals(all[4].getAddress(), reused.getAddress());
		table.close();
		table.getFile().close();
	}

	@Test
	public void segmentTextUtfAndBounds() throws IOException
	{
		SegmentAllocator table = new SegmentAllocator(newFile(), 300);
		Segment text = table.getFirstSegment();
		Segment next = table.allocate();
		next.writeBytes("neighbour\n");
		text.writeBytes("one\r\ntwo\n");
		// writeUTF stores a two-byte length, then the string in modified UTF-8. Z, ü (2 bytes),
		// rich, a space and € (3 bytes) make 11 bytes, so 13 in all.
		text.writeUTF("Z\u00fcrich \u20ac");
		text.writeInt(7);
		text.seek(0);
		assertEquals("one", text.readLine());
		assertEquals("two", text.readLine());
		assertEquals("Z\u00fcrich \u20ac", text.readUTF());
		assertEquals(7, text.readInt());

		text.seek(288);
		try {
			text.writeUTF("Z\u00fcrich \u20ac");
			fail("13 encoded bytes in the last 12");
		} catch (EOFException expected) {
		}
		text.seek(295);
		// "tail!" ends exactly at the segment end, and readLine returns it without needing a
		// newline. The text in the neighbouring segment stays intact.
		text.writeBytes("tail!");
		text.seek(295);
		assertEquals("tail!", text.readLine());
		next.seek(0);
		assertEquals("neighbour", next.readLine());

		try {
			next.setLength(2500);
			fail("segment at 600 would end past the file end at 3000");
		} catch (IOException expected) {
			assertEquals(300, next.getSize());
		}
		table.getFile().close();
	}

	@Test
	public void allocatorTableStaysDense() throws IOException
	{
		final boolean[] busy = new boolean[1];
		ThreadedMultiMappedFile file = new ThreadedMultiMappedFile(tmp.getRoot().getPath(), 3000, 1000, 64, 64) {
			public synchronized void flush() throws IOException
			{
				super.flush();
				// Stands for another user of the file reading between the table's own accesses.
				if (busy[0])
					readInt(2000);
			}
		};
		SegmentAllocator table = new SegmentAllocator(file, 300);
		Segment first = table.getFirstSegment();
		// The first segment is freed while segment 1 is still held, and getFirstSegment returns it
		// at its old address.
		table.allocate();
		table.freeSegment(first);
		assertEquals(first.getAddress(), table.getFirstSegment().getAddress());
		// Forcing segment 5 marks it used, so the allocations that follow fill every other free
		// slot and never hand out its address.
		Segment forced = table.getSegmentForcibly(5);
		for (Segment s = table.allocate(); s != null; s = table.allocate())
			assertNotEquals(forced.getAddress(), s.getAddress());
		assertEquals(0, table.getNumFreeSegments());
		// Segment 5 spans 1800-2099; the read at 2000 leaves the file pointer at 2004.
		forced.seek(204);
		forced.writeLong(42);
		// From here each flush, including those inside table.close, reads at 2000. That moves the
		// shared pointer to exactly where the long was written. Afterwards the long must still
		// read 42, and a reread table must equal this one.
		busy[0] = true;
		table.close();
		forced.seek(204);
		assertEquals(42, forced.readLong());
		String[] names = file.getVolumeFileNames();
		file.close();

		// The first volume alone holds 1000 bytes, fewer than the table's nine segments need.
		ThreadedMultiMappedFile part = new ThreadedMultiMappedFile(new String[] { names[0] });
		try {
			new SegmentAllocator(part, 300);
			fail("the table lists more segments than the first volume holds");
		} catch (IOException expected) {
		} finally {
			part.close();
		}
		ThreadedMultiMappedFile again = new ThreadedMultiMappedFile(names);
		assertEquals(table, new SegmentAllocator(again, 300));
		again.close();
	}

	@Test
	public void volumeHeaderLabelsMustMatch() throws IOException
	{
		ThreadedMultiMappedFile file = newFile();
		String[] names = file.getVolumeFileNames();
		file.close();
		for (int i = 0; i < 2; i++) {
			// The start label of the first volume, then the end label of the second.
			RandomAccessFile volume = new RandomAccessFile(names[i], "rw");
			volume.seek(i * 32);
			volume.write("XXXX".getBytes("UTF-8"));
			volume.close();
			try {
				new ThreadedMultiMappedFile(new String[] { names[i] });
				fail("wrong label at " + i * 32);
			} catch (IOException expected) {
			}
		}
	}
}
