/*
 * Stores channel configurations in a hashtable keyed by each config's integer key, boxed to
 * Integer so the int and Integer lookups reach the same entry. It can also list the keys in
 * ascending order, either as an iterator or as an int array.
 */
import ca.syberia.naqs.stndb.ChannelConfig;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

public class ChannelConfigTable 
{
	private Hashtable table;

	public ChannelConfigTable()
	{
		super();
		table = new Hashtable();
	}
	
	public ChannelConfig put(ChannelConfig cfg)
	{
		// Hashtable.put returns the config that was stored under the same key before, or null if
		// the key was new.
		return (ChannelConfig)table.put(keyOf(cfg.getKey()),cfg);
	}
	
	private Integer keyOf(int key)
	{
		return new Integer(key);
	}
	
	public ChannelConfig get(Integer key)
	{
		return (ChannelConfig)table.get(key);
	}
	
	public ChannelConfig get(int keyval)
	{
		return get(keyOf(keyval));
	}
	
	public String getNameOf(int keyval)
	{
		ChannelConfig cfg = get(keyval);
		if (cfg != null)
			return cfg.getDottedName();
		else
			return null;
	}
	
	public ChannelConfig remove(int key)
	{
		return (ChannelConfig)table.remove(keyOf(key));
	}
	
	public void clear()
	{
		table.clear();
	}
	
	public int size()
	{
		return table.size();
	}
	
	public Enumeration elements()
	{
		return table.elements();
	}
	
	public Iterator keySet()
	{
		// Copying the keys into a TreeSet makes the iterator run in ascending key order and leaves
		// it apart from the table.
		TreeSet keys = new TreeSet(table.keySet());
		return keys.iterator();
	}
	
	public int[] getAllKeys()
	{
		int[] keys = new int[size()];
		int maxKeys = keys.length;
		Iterator iter = keySet();
		// The keyCount bound keeps writes inside the array, which was sized from size() before the
		// key snapshot was taken.
		for (int keyCount=0; iter.hasNext() && keyCount<maxKeys; keyCount++)
		{
			Integer key = (Integer)iter.next();
			keys[keyCount] = key.intValue();
		}
		return keys;
	}
}
