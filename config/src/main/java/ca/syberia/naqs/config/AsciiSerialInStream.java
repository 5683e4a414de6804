package ca.syberia.naqs.config;

import java.util.Vector;

/**
 * An ascii implementation of the SerialInStream.
 */
public class AsciiSerialInStream
    extends SerialInStream
    implements AsciiSerialStream
{
    private final String m_buffer;
    private final Vector m_objArray;

    private int m_currentChar; // index of next char to read
    private int m_lastIndex;            // highest index into m_objArray

    public AsciiSerialInStream(byte[] inputbuffer)
        throws SerialiseException
    {
        // The bytes are decoded with the platform default charset, the same default the writer's
        // getBytes uses, so both ends must agree on it.
        m_buffer = new String(inputbuffer);
        m_objArray = new Vector(1000);
        // Slot 0 holds null, so a written reference (0) reads back as null and the nth object read
        // sits at index n, matching the writer's 1-based numbering.
        m_objArray.addElement(null);
        m_lastIndex = 0;
        m_currentChar = 0;
        try {
            // The access level is read before anything else, and any failure here is rethrown as a
            // SerialiseException.
            setAccessLevel(readAccessLevel());
        }
        catch (Exception e) {
            throw new SerialiseException(e.getMessage());
        }
    }

    /**
     * Returns the text from the current position up to the next marker and moves past that marker.
     * Before any marker but a comma, one leading comma is skipped first; a comma at the current
     * position ends an empty field. A field ends at the first comma that no backslash escapes, and
     * the escapes \, and \\ read back as a comma and a backslash. If the marker is absent,
     * indexOf gives -1 and substring throws.
     */
    private String getString(char marker)
    {
        // skip leading comma
        if (marker != ',' && m_buffer.charAt(m_currentChar) == ',') {
            m_currentChar++;
        }
        int firstChar = m_currentChar;
        if (marker != ',') {
            int lastChar = m_buffer.indexOf(marker, firstChar);
            m_currentChar = lastChar + 1;
            return m_buffer.substring(firstChar, lastChar);
        }
        StringBuffer field = new StringBuffer();
        int i = firstChar;
        for (; m_buffer.charAt(i) != ','; i++) {
            if (m_buffer.charAt(i) == '\\' && ",\\".indexOf(m_buffer.charAt(i + 1)) >= 0) {
                i++;
            }
            field.append(m_buffer.charAt(i));
        }
        m_currentChar = i + 1;
        return field.toString();
    }

    public int readAccessLevel()
    {
        m_currentChar = m_buffer.indexOf("APL=") + "APL=".length();
        return deserialiseInt();
    }

    public int deserialiseInt()
    {
        Integer temp = new Integer(getString(','));
        return temp.intValue();
    }

    public long deserialiseLong()
    {
        Long temp = new Long(getString(','));
        return temp.longValue();
    }

    public float deserialiseFloat()
    {
        Float temp = new Float(getString(','));
        return temp.floatValue();
    }

    public double deserialiseDouble()
    {
        Double temp = new Double(getString(','));
        return temp.doubleValue();
    }

    public char deserialiseChar()
    {
        String str = getString(',');
        // An empty field throws StringIndexOutOfBoundsException.
        return str.charAt(0);
    }

    public String deserialiseString()
    {
        return getString(',');
    }

    public boolean deserialiseBool()
    {
        // Only the integer 1 reads as true. Other integers read as false, and non-numeric text
        // throws NumberFormatException.
        Integer temp = new Integer(getString(','));
        return temp.intValue() == 1;
    }

    private void beginObject()
    {
        m_currentChar = m_buffer.indexOf('{', m_currentChar) + 1;
    }

    private void endObject()
    {
        m_currentChar = m_buffer.indexOf('}', m_currentChar) + 1;
    }

    public void deserialiseObject(Serialisable obj)
        throws SerialiseException
    {
        if (obj == null) {
            throw new SerialiseException(
                "attempting to deserialise into null object");
        }

        // Each object header starts on a new line, because the writer puts \r\n before the class
        // name.
        m_currentChar = m_buffer.indexOf("\r\n", m_currentChar)
                        + "\r\n".length();

        // Reads the class name up to '['. It must equal the class of the object being filled.
        String source = getString('[');
        String target = obj.getClass().getName();
        if (!source.equals(target))  // source must equal target
        {
            throw new SerialiseException(
                "deserialise source " + source
                + " differs from target " + target
                );
        }

        int index = Integer.parseInt(getString(']'));

        // Objects must be read in the order they were written. For example, after objects 1 and 2
        // the next header must carry [3].
        int expectedIndex = m_lastIndex + 1;
        if (index != expectedIndex) {
            throw new SerialiseException(
                "invalid deserialisation index " + index +
                ", expected " + expectedIndex);
        }
        m_lastIndex = index;
        try {
            // The object is registered before restoreGuts, so references inside its own body,
            // including to itself, resolve.
            m_objArray.addElement(obj);
            beginObject();
            obj.restoreGuts(this);
            endObject();
        }
        catch (SerialiseException se) {
            // Rethrown as is to keep its message; any other exception is wrapped.
            throw se;
        }
        catch (Exception e) {
            throw new SerialiseException(e.getMessage());
        }
    }

    public Object deserialiseReference()
        throws SerialiseException
    {
        int index = -1;
        // A reference is written as (n), directly after the previous field's comma.
        if (m_buffer.charAt(m_currentChar) != '(') //no reference
        {
            throw new SerialiseException("object reference index not fould");
        }
        m_currentChar++;
        index = Integer.parseInt(getString(')'));
        if (m_buffer.charAt(m_currentChar) == ',') // skip trailing comma
        {
            m_currentChar++;
        }
        if (index < 0) {
            throw new SerialiseException("object reference index < 0");
        }

        // is the object index within the range of pre-existing objects?
        if (index > m_lastIndex) {
            throw new SerialiseException(
                "invalid object reference index: " + index);
        }

        return m_objArray.elementAt(index);
    }

}
