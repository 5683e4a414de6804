/*
 * Checks logging end to end. A FileLog drops reports below its verbosity. An AppLog configured
 * from the Log section of a DataServer.ini writes one file per day and switches files when its
 * date changes. move() sets the current file aside under a name with the time added. A
 * ThreadedAppLog puts the thread's name in each line. Log.installLog sets the log that Log's
 * static calls write to, so uninstall clears it after each test.
 */
import static org.junit.Assert.*;

import ca.syberia.util.AppLog;
import ca.syberia.util.FileLog;
import ca.syberia.util.Log;
import ca.syberia.util.LogConfig;
import ca.syberia.util.ThreadedAppLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * AppLog takes the day in its file name from currentDate(); the override returns this field so
	 * the test can change the day without waiting.
	 */
	private String today = "20261217";

	@After
	public void uninstall()
	{
		Log.installLog(null);
	}

	private static List lines(File file) throws IOException
	{
		return Files.readAllLines(file.toPath());
	}

	@Test
	public void logsFilterByVerbosityAndFollowTheDate() throws Exception
	{
		File root = tmp.getRoot();
		FileLog fileLog = new FileLog(root.getPath(), "start.log");
		Log.installLog(fileLog);
		// With WARNING set, the info report is dropped while the warning and error reports are
		// kept, giving 2 lines.
		fileLog.setVerbosity(Log.WARNING);
		Log.info("Source", 1, "dropped");
		Log.warning("Source", 2, "kept");
		Log.report("Source", 3, Log.ERROR, "also kept");
		List start = lines(new File(root, "start.log"));
		assertEquals(2, start.size());
		// A line starts with a severity letter and the time, then the source padded with dots and
		// the number in parentheses.
		assertTrue(start.get(0).toString().matches("W \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d  Source\\.{10}\\(2\\) kept"));
		assertTrue(start.get(1).toString().startsWith("E "));

		File ini = new File(root, "DataServer.ini");
		FileWriter writer = new FileWriter(ini);
		// Each section the config reader asks for is present; the verbosity name is given in mixed
		// case and follows a blank line.
		writer.write("; test\n[Log]\nLogFilename = DataServer.log\nLogDirectory = "
			+ new File(root, "log").getPath() + "\n\nverbosity = Warning\n[TcpServer]\nPort = 1\n"
			+ "MaxConnections = 2\n[EventData]\nDirectory = ev\nFilename = Naqs.elf\n[Users]\n");
		writer.close();
		LogConfig config = new DataServerConfig(ini.getPath()).getLogConfig();
		AppLog appLog = new AppLog(config) {
			protected String currentDate() { return today; }
		};
		Log.installLog(appLog);
		Log.info("Source", 4, "dropped");
		Log.warning("Source", 5, "day one");
		// The day is added to the configured name before its extension.
		File dayOne = new File(root, "log/DataServer_20261217.log");
		assertEquals(1, lines(dayOne).size());

		// reopenOnNewDate returns true only on the call that first sees a new day; after it,
		// reports go to the new file and the old file keeps its one line.
		assertFalse(appLog.reopenOnNewDate());
		today = "20261218";
		assertTrue(appLog.reopenOnNewDate());
		assertFalse(appLog.reopenOnNewDate());
		Log.warning("Source", 6, "day two");
		File dayTwo = new File(root, "log/DataServer_20261218.log");
		assertEquals(1, lines(dayOne).size());
		assertTrue(lines(dayTwo).get(0).toString().endsWith("day two"));

		// move renames the current file with the time added and opens a fresh one under the same
		// day name, leaving 3 files.
		appLog.move();
		Log.error("Source", 7, "after move");
		File[] moved = new File(root, "log").listFiles();
		assertEquals(3, moved.length);
		File old = null;
		for (int ix = 0; ix < moved.length; ix++)
			if (moved[ix].getName().matches("DataServer_20261218_\\d{6}\\.log"))
				old = moved[ix];
		assertNotNull(old);
		assertTrue(lines(old).get(0).toString().endsWith("day two"));
		assertEquals(1, lines(dayTwo).size());
		assertTrue(lines(dayTwo).get(0).toString().endsWith("after move"));
		// The FileLog from the start is left untouched by everything written after it was
		// replaced.
		assertEquals(2, lines(new File(root, "start.log")).size());
	}

	@Test
	public void threadedAppLogNamesTheReportingThread() throws Exception
	{
		// The file name is the prefix followed by the day, with no extension, as the match below
		// expects.
		final ThreadedAppLog log = new ThreadedAppLog(tmp.getRoot().getPath(), "t", Log.INFO);
		Thread worker = new Thread("worker-7") {
			public void run() { log.report("Source", 1, Log.INFO, "from worker"); }
		};
		worker.start();
		worker.join();
		// A fixed name replaces the calling thread's name in the lines that follow.
		log.setThreadName("Fixed");
		log.report("Source", 2, Log.INFO, "named");
		File[] files = tmp.getRoot().listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().matches("t\\d{8}"));
		List lines = lines(files[0]);
		assertTrue(lines.get(0).toString().matches("I [-0-9]+ [:0-9]+\\.\\d{3} worker-7  Source.*from worker"));
		assertTrue(lines.get(1).toString().matches("I [-0-9]+ [:0-9]+\\.\\d{3} Fixed  Source.*named"));
	}
}
