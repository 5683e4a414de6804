/*
 * Inserts a yyyyMMdd date before a file name's extension and lists the existing files in one
 * directory whose dated names fall within a range of seconds. For example, "Naqs.elf" splits into
 * base "Naqs_" and extension ".elf", so each time maps to a name of the form "Naqs_yyyyMMdd.elf".
 */
import ca.syberia.util.NmxDateFormat;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;

public class DatedFileBuilder
{
	private String parent;
	private String baseName;
	private String extension;
	private NmxDateFormat dateFormat;
	
	public DatedFileBuilder(String parentName, String fileName)
	{
		dateFormat = new NmxDateFormat("yyyyMMdd");
		parent = parentName;
		baseName = fileName;
		extension = "";
		
		int lastDot = fileName.lastIndexOf('.');
		// With no dot, the base is the whole name with no underscore and the extension is empty,
		// so the date is appended directly.
		if (lastDot >= 0)
		{
			String before = fileName.substring(0,lastDot);
			baseName = before + "_";
			extension = fileName.substring(lastDot);
		}
	}
	
	public String getParent()
	{
		return parent;
	}
	
	public String getName(double timeSec)
	{
		return baseName + dateFormat.format(timeSec) + extension;
	}
	
	private class LocalFilter implements FileFilter
	{
		String firstName;
		String lastName;
		
		public LocalFilter(int startSec, int endSec)
		{
			firstName = getName(startSec);
			lastName = getName(endSec);
		}
		
		/**
		 * Names are compared as strings. Because the fixed-width yyyyMMdd date follows the same
		 * base, string order matches date order, and files dated on both the start day and the end
		 * day are accepted.
		 */
		public boolean accept(File file)
		{
			String name = file.getName();
			String dir = file.getParent();
			if (parent.equals(dir) &&
				name.startsWith(baseName) &&
				name.endsWith(extension) &&
				(name.compareTo(firstName)>=0) &&
				(name.compareTo(lastName)<=0))
				return true;
			else
				return false;
		}
	}
	
	public File[] listFiles(int startSec, int endSec)
	{
		File file = new File(parent);
		File[] list = file.listFiles(new LocalFilter(startSec,endSec));
		// File.listFiles returns null when the directory is missing or can't be read; this becomes
		// an empty array.
		if (list == null)
			list = new File[0];
		// Sorting the Files by path puts the dated names in ascending date order.
		Arrays.sort(list);
		return list;
	}
	
	public File[] listFiles()
	{
		// The range 0 to Integer.MAX_VALUE covers every second an int can hold, so all dated files
		// match.
		return listFiles(0,Integer.MAX_VALUE);
	}
	
	public static void main(String[] args)
	{
		DatedFileBuilder dfb = new DatedFileBuilder("data","Naqs.elf");
		File[] list = dfb.listFiles(989500000, 999500000);
		for (int ix=0; ix<list.length; ix++)
			System.out.println("File "+ix+" is "+list[ix]);
	}

}
