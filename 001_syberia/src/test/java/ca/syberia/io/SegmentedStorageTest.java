package ca.syberia.io;

import static org.junit.Assert.*;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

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
		SegmentAllocator reread = new SegmentAllocator(again, 100);
		assertEquals(table, reread);
		assertEquals(300, reread.getSegmentSize());
		assertNull(reread.getSegment(1));
		byte[] back = new byte[300];
		reread.getSegment(2).readFully(back);
		System.arraycopy(back, 96, data, 96, 8);
		assertArrayEquals(data, back);
		assertEquals(0x01, back[96]);
		again.close();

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
			a.writeInt(2998, 1);
			fail("write past the end");
		} catch (EOFException expected) {
		}
		assertEquals(-1, a.read(3000));
		a.close();
		b.close();

		ThreadedMultiMappedFile mixed = new ThreadedMultiMappedFile(new String[] { na[0], nb[1], nb[2] });
		assertFalse("two chains", mixed.isComplete());
		mixed.close();
		ThreadedMultiMappedFile headless = new ThreadedMultiMappedFile(new String[] { na[0], na[1] });
		assertFalse("no last volume", headless.isComplete());
		assertEquals(2000, headless.getSize());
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
		assertEquals(9, table.getNumSegments());
		Segment[] all = new Segment[9];
		for (int i = 0; i < all.length; i++)
			all[i] = table.allocate();
		assertNull("full", table.allocate());
		assertEquals(0, table.getNumFreeSegments());
		try {
			all[8].seek(297);
			all[8].writeInt(1);
			fail("write past the segment end");
		} catch (EOFException expected) {
			assertEquals(297, all[8].getPointer());
		}
		table.freeSegment(all[4]);
		table.freeSegment(all[4]);
		assertEquals(1, table.getNumFreeSegments());
		byte[] mark = new byte[4];
		table.getFile().readFully(all[4].getAddress(), mark);
		assertEquals("FREE", new String(mark, "UTF-8"));
		Segment reused = table.allocate();
		assertEquals(4, reused.getSegmentId());
		assertEquals(all[4].getAddress(), reused.getAddress());
		table.close();
		table.getFile().close();
	}
}
