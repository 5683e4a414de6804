/*
 * Exercises three utilities from the tests alone: a sectioned key-value parser over a temporary
 * file, a UTC date format working in seconds, and a looping thread with open, tick and close hooks
 * and a watchdog. Each test sets up its own input, so none depends on another.
 */
package ca.syberia.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilRulesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void parserKeepsToSectionsAndLabels() throws Exception
	{
		File file = tmp.newFile("a.ini");
		FileWriter writer = new FileWriter(file);
		// The comment line is skipped, and the value of Name is everything after its first '=',
		// giving "a = b".
		writer.write("[One]\n# note\nPort = x12\nName = a = b\n\n[two]\nKey = 5\n");
		writer.close();
		SimpleParser parser = new SimpleParser(file.getPath());
		parser.getHeader("ONE");
		try {
			// The next label is Port, so asking for Name fails; labels and headers match without
			// regard to case.
			parser.readString("Name");
			fail();
		} catch (IOException expected) {}
		try {
			// "x12" is not an int. The next peek shows Name, so this failed read has used up the
			// Port line.
			parser.readInt("port");
			fail();
		} catch (IOException expected) {}
		assertEquals("Name", parser.peekLabel());
		assertEquals("a = b", parser.readString("name"));
		assertFalse(parser.isNextLineParam());
		parser.getHeader("Two");
		assertEquals(5, parser.readInt("key"));
		assertFalse(parser.isNextLineParam());
		try {
			// Sections are only searched forward, so a header already passed cannot be found
			// again.
			parser.getHeader("One");
			fail();
		} catch (IOException expected) {}
		try {
			new SimpleParser(new File(tmp.getRoot(), "none.ini").getPath());
			fail();
		} catch (FileNotFoundException expected) {}
	}

	@Test
	public void datesAreUtcAndOneWordDatesAreStrict() throws Exception
	{
		NmxDateFormat format = new NmxDateFormat();
		// Times are seconds held as a double, so 0.5 appears as ".500" milliseconds; parse gives
		// the same instant back in milliseconds.
		assertEquals("2005-10-12 18:16:30.500", format.format(1129140990.5));
		assertEquals(1129140990500L, format.parse("2005-10-12 18:16:30.500").getTime());
		assertEquals("Oct-12-2005", new NmxDateFormat("MMM-d-yyyy").format(1129140990));
		// Each must throw: the first is space-separated with no fraction, the second has trailing
		// text, the third has month 13.
		String[] bad = {"2005-10-12 18:16:30", "2005-10-12-18:16:30x", "2005-13-12-18:16:30"};
		for (int ix = 0; ix < bad.length; ix++) {
			try {
				NmxDateFormat.parseDate(bad[ix]);
				fail(bad[ix]);
			} catch (IllegalArgumentException expected) {}
		}
	}

	@Test
	public void loopRunnerTicksClosesAndMissesDeadlines() throws Exception
	{
		final StringQueue queue = new StringQueue();
		assertNull(queue.get(20));
		LoopRunner runner = new LoopRunner() {
			protected void open() { queue.put("open"); }
			protected void body() { sleep(50); }
			protected void tick() { queue.put("tick"); }
			protected void close() { queue.put("close"); }
		};
		// A zero timeout makes the thread count as not running OK. Raising it to 60 ms, above the
		// 50 ms body, makes it OK again without a restart.
		runner.setWdgTimeout(0);
		runner.start();
		Thread.sleep(20);
		assertTrue(runner.isAlive());
		assertFalse(runner.isRunningOk());
		runner.setWdgTimeout(60);
		assertTrue(runner.isRunningOk());
		assertEquals("open", queue.get(3000));
		assertEquals("tick", queue.get(3000));
		runner.stop();
		runner.join();
		assertFalse(runner.isRunningOk());
		assertEquals("close", queue.get(0));
		assertEquals(0, queue.size());
	}
}
