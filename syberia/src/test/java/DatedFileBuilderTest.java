/*
 * Checks that DatedFileBuilder, given a directory and a name such as Naqs.elf, lists the files
 * named with that base, an underscore, an eight-digit date and the same extension, in date order,
 * limited to a time window when one is given.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatedFileBuilderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsTheDatedFilesOfAWindowInDateOrder() throws Exception
	{
		String[] names = {"Naqs_20051016.elf", "Naqs_20051013.elf", "Naqs_20051011.elf",
			"Naqs_20051015.elf", "Naqs_20051012.elf", "Naqs_20051013.log", "Other_20051013.elf"};
		for (int ix = 0; ix < names.length; ix++)
			tmp.newFile(names[ix]);
		DatedFileBuilder dfb = new DatedFileBuilder(tmp.getRoot().getPath(), "Naqs.elf");

		// 2005-10-12 18:16:30 to 2005-10-15 00:00:00 UTC
		File[] files = dfb.listFiles(1129140990, 1129334400);
		// Days outside the window are dropped, and a day with no file is simply absent.
		String[] listed = new String[files.length];
		for (int ix = 0; ix < files.length; ix++)
			listed[ix] = files[ix].getName();
		assertEquals("[Naqs_20051012.elf, Naqs_20051013.elf, Naqs_20051015.elf]",
			Arrays.asList(listed).toString());
		// The .log file and the file with another base do not match, so 5 of the 7 are listed, and
		// a missing directory gives an empty array.
		assertEquals(5, dfb.listFiles().length);
		assertEquals(0, new DatedFileBuilder(new File(tmp.getRoot(), "none").getPath(),
			"Naqs.elf").listFiles().length);
	}
}
