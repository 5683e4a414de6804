package ca.syberia.naqs.config;

import java.util.Vector;

/** An ascii implementation of the SerialOutStream. 
 
	The serialisation format is in free form ASCII:

	<dl>
	<dt> 	APL=10, </dt> <dd>access level</dd>
	<dt> 	8, </dt> 	<dd>integer 8 (to stream)</dd>
	<dt> 	9, </dt> 	<dd>integer 9 (to stream)</dd>
	<dt>	ClassName[1]{ </dt><dd>object name, index and start of object</dd>
	<dt>	(1), </dt><dd>object reference (0 for null)</dd>
	<dt>	} </dt><dd>end of object</dd>
	</dl>


 */
public class AsciiSerialOutStream
    extends SerialOutStream
    implements AsciiSerialStream
{
    private final StringBuffer m_outbuff;
    private final Vector m_nameArray;
    private final Vector m_objArray;
    private int m_objCount;           //number of registered objects

    /** Construct 
     *  @param accessLevel - access level of the stream
     */
    public AsciiSerialOutStream(int accessLevel)
    {
        super(accessLevel);
        m_outbuff = new StringBuffer();
        m_nameArray = new Vector(1000);
        m_objArray = new Vector(1000);
        m_objCount = 0;
        // Written first, so the stream starts with e.g. "APL=10," where the reader looks for it.
        writeAccessLevel();
    }

    /**
     * converts StringBuffer to byte array. 
     */
    public byte[] getBytes()
    {
        // Uses the platform default charset, which the reader also uses to decode.
        return m_outbuff.toString().getBytes();
    }

    private void writeAccessLevel()
    {
        m_outbuff.append("APL=");
        serialiseInt(getAccessLevel());
    }

    /**
     * A comma inside a string or char is written as \, and a backslash as \\, so the comma
     * after the value stays its only terminator.
     */
    private static String escape(String value)
    {
        return value.replace("\\", "\\\\").replace(",", "\\,");
    }

    public void serialiseString(String value)
    {
        m_outbuff.append(escape(String.valueOf(value))).append(',');
    }

    public void serialiseInt(int value)
    {
        // Every primitive ends with a comma, which the reader uses as the field terminator.
        m_outbuff.append(value).append(',');
    }

    public void serialiseLong(long value)
    {
        m_outbuff.append(value).append(',');
    }

    public void serialiseFloat(float value)
    {
        m_outbuff.append(value).append(',');
    }

    public void serialiseDouble(double value)
    {
        m_outbuff.append(value).append(',');
    }

    public void serialiseChar(char value)
    {
        m_outbuff.append(escape(String.valueOf(value))).append(',');
    }

    public void serialiseBool(boolean value)
    {
        m_outbuff.append(value ? 1 : 0).append(',');
    }

    private int lookup(Object obj, String name)
    {

	/* array of registered objects & names
	   search for this obj & name in the array
	*/

        for (int i = 0; i < m_objCount; i++) {
            // Matches by identity rather than equals, together with the class name, so two equal
            // but distinct objects are separate entries. Returns a 0-based position, or -1 if not
            // found.
            if ((m_objArray.elementAt(i) == obj) &&
                    (m_nameArray.elementAt(i).equals(name))) {
                return i;
            }
        }

        return -1;
    }

    private boolean isNewObject(Object obj, String name)
    {
        return lookup(obj, name) < 0;
    }

    /**
     * Registers the object and writes its header followed by its contents.
     */
    public void serialiseObject(Serialisable obj)
        throws SerialiseException
    {
        if (obj == null) {
            throw new SerialiseException(
                "Attempting to serialise null object.");
        }

        String name = obj.getClass().getName();

        if (!isNewObject(obj, name)) {
            throw new SerialiseException("Trying to serialise object twice: "
                                         + obj);
        }

        // The object is registered before saveGuts, so its own fields may reference it. The reader
        // registers objects in the same order.
        m_objArray.addElement(obj);
        m_nameArray.addElement(name);
        m_objCount++;

        // m_objCount is now the 1-based index, e.g. the first object is written as \r\nName[1]{.
        m_outbuff.append("\r\n").append(name).append('[')
        .append(m_objCount).append(']').append('{');

        obj.saveGuts(this);
        m_outbuff.append('}');
    }

    public void serialiseReference(Object obj)
        throws SerialiseException
    {
        int index = -1;
        // A null reference skips the lookup and keeps index -1, so it is written as (0),.
        if (obj != null) {
            String name = obj.getClass().getName();
            index = lookup(obj, name);
            if (index == -1) {
                throw new SerialiseException(
                    "Trying to serialise reference before object: "
                    + name);
            }
        }
        // references are 1-based; 0 denotes a null object
        m_outbuff.append('(').append(index + 1).append(')').append(',');
    }
}
