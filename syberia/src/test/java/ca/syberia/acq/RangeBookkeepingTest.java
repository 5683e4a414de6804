/*
 * Tests two sequence-range structures. An RbfIndexTable maps sequence numbers to indices in
 * contiguous ranges within a capacity. A RangeList keeps ranges ordered, splits them on removal,
 * merges neighbours and counts what it discards as lost.
 */
package ca.syberia.acq;

import static org.junit.Assert.*;

import java.util.Iterator;

import org.junit.Test;

public class RangeBookkeepingTest
{
	@Test
	public void indexTableAppendsGapsTrimsAndResets()
	{
		RbfIndexTable table = new RbfIndexTable();
		table.setCapacity(10);
		for (int seq = 100; seq <= 104; seq++)
			table.append(seq, 5000 + seq - 100);
		// Sequences 105 and 106 are skipped, so 107 opens a second range.
		table.append(107, 7000);
		table.append(108, 7001);
		assertEquals(2, table.size());
		assertEquals(5003, table.getIndexMap(103).getIndexOf(103));
		assertNull("gap", table.getIndexMap(105));
		assertEquals(7001, table.getIndexMap(108).getIndexOf(108));
		table.append(109, 9000);
		assertEquals("index off the mapping starts a range", 3, table.size());

		for (int seq = 110; seq <= 112; seq++)
			table.append(seq, 9000 + seq - 109);
		// The eleven sequences 100-104 and 107-112 exceed the capacity of 10, so the oldest, 100,
		// is dropped.
		assertEquals(101, table.getFirstSequence());
		assertNull(table.getIndexMap(100));

		table.addRange(200, 215, 3000);
		assertEquals(1, table.size());
		// The 16 sequences 200-215 replace everything and are cut to the last 10, which start at
		// 206.
		assertEquals(206, table.getFirstSequence());
		table.addRange(210, 220, 1);
		assertNull("overlap dropped", table.getIndexMap(220));

		table.append(3, 42);
		assertEquals(1, table.size());
		assertEquals(42, table.getIndexMap(3).getIndexOf(3));
	}

	@Test
	public void rangeListOrdersSplitsMergesAndCountsLost()
	{
		RangeList list = new RangeList();
		RetxRange retx = new RetxRange(20, 29, 5);
		retx.request(8);
		retx.request(9);
		list.add(retx);
		list.add(new MappedRange(1, 5, 500));
		list.add(new RangeImp(10, 14));
		// Removing 12 splits 10-14 into 10-11 and 13-14, and removing 25 splits 20-29. That gives
		// five ranges of 5 + 2 + 2 + 5 + 4 = 18.
		list.remove(12);
		list.remove(25);
		assertEquals(5, list.size());
		assertEquals(18, list.totalCount());

		int[] starts = { 26, 20, 13, 10, 1 };
		Iterator back = list.reverseIterator();
		for (int i = 0; i < starts.length; i++)
			assertEquals(starts[i], ((Range) back.next()).getStart());
		assertFalse(back.hasNext());
		RetxRange piece = (RetxRange) list.lastRange();
		assertEquals(40, piece.getTimeout(10));
		// The split-off piece 26-29 keeps the retransmit state of 20-29, whose last request was at
		// 9.
		assertEquals(9, piece.getUpdateTime());

		list.remove(3);
		// Removing 3 leaves 4-5 mapped from 503, which is the offset 500 plus 4 - 1.
		assertEquals(503, ((MappedRange) list.getRange(4)).getIndexOf(4));
		list.add(new RangeImp(15, 19));
		list.consolidate();
		// 13-14, 15-19 and 20-24 touch and merge; with 1-2, 4-5, 10-11 and 26-29 that makes five
		// ranges.
		assertEquals("13 - 24", list.getRange(20).toString());
		assertEquals(5, list.size());

		// Ranges 1-2, 4-5 and 10-11 end before 12, so three ranges and six sequences count as
		// lost.
		assertEquals(6, list.clearBefore(12));
		assertEquals(3, list.getLostRangeCount());
		assertEquals(6, list.getLostPacketCount());
		list.clear();
		assertEquals(5, list.getLostRangeCount());
		// Clearing adds 13-24 (12 sequences) and 26-29 (4 sequences) to the lost counts.
		assertEquals(6 + 12 + 4, list.getLostPacketCount());
	}
}
