/*
 * Writes constraints and parameters with AsciiSerialOutStream, reads them back with
 * AsciiSerialInStream and checks what both streams refuse. Objects are read into pre-built targets
 * of the same classes, in the order they were written, and a parameter's constraint is written
 * before the parameter so the parameter can refer to it. assertRefused reads one object from raw
 * bytes and compares the SerialiseException message.
 */
package ca.syberia.naqs.config;

import static org.junit.Assert.*;

import org.junit.Test;

public class SerialiseTest {

    /**
     * Prefix of the fully qualified class names that appear in stream text and in error messages.
     */
    private static final String PKG = "ca.syberia.naqs.config.";

    private static void assertRefused(byte[] bytes, Serialisable into, String message) throws SerialiseException {
        AsciiSerialInStream in = new AsciiSerialInStream(bytes);
        try {
            in.deserialiseObject(into);
            fail("read " + new String(bytes));
        } catch (SerialiseException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /** Constraints and parameters of every kind written and read back. */
    @Test
    public void savedSetRestoresEveryKind() throws SerialiseException {
        // Constraints go first in the stream because most of the params below hold references to
        // them.
        Constraint[] constraints = {new IntRange(1, 10), new IntEnum(new String[] {"north", "south"}),
            new IntDiscrete(new int[] {50, 100}), new LongRange(-5L, 5000000000L), new FloatRange(0.5f, 2.5f),
            new DoubleRange(-1e10, 1e10), new BoolEnum("on", "off"), new StringRange(2, 6)};
        // rate alone has no constraint; its restored target is built with IntRange(0, 0), which
        // the later putValue(1000) shows is not kept.
        Param[] params = {new IntParam("speed", 5, Param.USER | Param.WTECH, (IntRange) constraints[0]),
            new IntParam("dir", 1, Param.TECH | Param.WFACTORY, (IntEnum) constraints[1]),
            new IntParam("rate", 100, Param.USER | Param.WUSER, null),
            new LongParam("big", 4000000000L, Param.FACTORY | Param.WNEVER, (LongRange) constraints[3]),
            new FloatParam("gain", 1.25f, Param.USER | Param.WUSER, (FloatRange) constraints[4]),
            new DoubleParam("lat", Math.PI, Param.USER | Param.WUSER, (DoubleRange) constraints[5]),
            new BoolParam("power", true, Param.USER | Param.WTECH, (BoolEnum) constraints[6]),
            new StringParam("name", "stn01", Param.USER | Param.WNOTYET, (StringRange) constraints[7])};
        // The access level given here is read back from the stream by getAccessLevel on the
        // reading side.
        AsciiSerialOutStream out = new AsciiSerialOutStream(Param.TECH);
        for (int i = 0; i < constraints.length; i++) {
            out.serialiseObject(constraints[i]);
        }
        for (int i = 0; i < params.length; i++) {
            out.serialiseObject(params[i]);
        }

        // Placeholder targets whose state restoreGuts overwrites; each must match the class of the
        // object written at the same position.
        Constraint[] c = {new IntRange(0, 0), new IntEnum(new String[0]), new IntDiscrete(new int[0]),
            new LongRange(0L, 0L), new FloatRange(0f, 0f), new DoubleRange(0.0, 0.0), new BoolEnum("", ""),
            new StringRange(0)};
        Param[] p = {new IntParam("", 0, 0, null), new IntParam("", 0, 0, null), new IntParam("", 0, 0, new IntRange(0, 0)),
            new LongParam("", 0L, 0, null), new FloatParam("", 0f, 0, null), new DoubleParam("", 0.0, 0, null),
            new BoolParam("", false, 0, null), new StringParam("", "", 0, null)};
        AsciiSerialInStream in = new AsciiSerialInStream(out.getBytes());
        assertEquals(Param.TECH, in.getAccessLevel());
        for (int i = 0; i < c.length; i++) {
            in.deserialiseObject(c[i]);
            assertEquals(constraints[i].getDescription(), c[i].getDescription());
        }
        for (int i = 0; i < p.length; i++) {
            in.deserialiseObject(p[i]);
            assertEquals(params[i].getLabel(), p[i].getLabel());
            assertEquals(params[i].getAttrib(), p[i].getAttrib());
            assertEquals(params[i].getValueString(), p[i].getValueString());
        }
        assertEquals("south", p[1].getValueString());
        assertEquals(Math.PI, ((DoubleParam) p[5]).getValue(), 0.0);
        assertTrue(((BoolParam) p[6]).getValue());
        ((IntParam) p[2]).putValue(1000);
        try {
            // speed's reference must resolve to the restored range, so 11 is still refused against
            // 1..10.
            p[0].putValue("11");
            fail("restored range lost");
        } catch (UpdateException e) {
            assertEquals("speed: 11 violates constraint 1 <= x <= 10", e.getMessage());
        }
    }

    @Test
    public void emptyStringsAndCommasReadBack() throws SerialiseException {
        AsciiSerialOutStream out = new AsciiSerialOutStream(Param.USER);
        // An empty string, a comma and a trailing backslash must all survive the comma-separated
        // text format.
        out.serialiseObject(new BoolEnum("", "yes, no\\"));
        out.serialiseObject(new StringParam("", "a,b", Param.USER, null));
        AsciiSerialInStream in = new AsciiSerialInStream(out.getBytes());
        BoolEnum labels = new BoolEnum("x", "x");
        in.deserialiseObject(labels);
        assertEquals("x =  (T) or yes, no\\ (F)", labels.getDescription());
        StringParam p = new StringParam("x", "", 0, null);
        in.deserialiseObject(p);
        assertEquals("", p.getLabel());
        assertEquals(Param.USER, p.getAttrib());
        assertEquals("a,b", p.getValueString());
    }

    @Test
    public void writerRefusesNullTwiceAndEarlyReferences() {
        AsciiSerialOutStream out = new AsciiSerialOutStream(Param.USER);
        IntRange range = new IntRange(1, 10);
        // One expected message per entry of objs, with null meaning the write must succeed;
        // messages are matched by prefix because some carry more text after it.
        String[] messages = {"Trying to serialise reference before object: " + PKG + "IntRange",
            "Attempting to serialise null object.", null, "Trying to serialise object twice: "};
        // The param is written before its range, the null is refused, the range then writes, and
        // writing the same range a second time is refused.
        Serialisable[] objs = {new IntParam("speed", 5, Param.USER, range), null, range, range};
        for (int i = 0; i < objs.length; i++) {
            try {
                out.serialiseObject(objs[i]);
                assertNull(messages[i]);
            } catch (SerialiseException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(messages[i]));
            }
        }
    }

    @Test
    public void readerRefusesOutOfOrderAndBadReferences() throws SerialiseException {
        AsciiSerialOutStream out = new AsciiSerialOutStream(Param.USER);
        IntRange range = new IntRange(1, 10);
        out.serialiseObject(range);
        out.serialiseObject(new IntParam("speed", 5, Param.USER, range));
        // The stream begins with the IntRange, so reading it into an IntParam target fails on the
        // class check.
        assertRefused(out.getBytes(), new IntParam("", 0, 0, null),
                "deserialise source " + PKG + "IntRange differs from target " + PKG + "IntParam");
        // Hand-built stream whose first object carries index 2 where the reader expects 1.
        assertRefused(("APL=1,\r\n" + PKG + "IntRange[2]{0,1,5,}").getBytes(), new IntRange(0, 0),
                "invalid deserialisation index 2, expected 1");
        // An IntParam body cut off after its value field; the cases below append a reference field
        // or leave it out.
        String param = "APL=1,\r\n" + PKG + "IntParam[1]{0,speed,1,0,5,";
        // Reference (2) names an object that has not been read.
        assertRefused((param + "(2),}").getBytes(), new IntParam("", 0, 0, null), "invalid object reference index: 2");
        // The body ends with no reference field.
        assertRefused((param + "}").getBytes(), new IntParam("", 0, 0, null), "object reference index not fould");
        // A bad number in a field comes out as the NumberFormatException's own message.
        assertRefused((param.replace("5,", "five,") + "(0),}").getBytes(), new IntParam("", 0, 0, null),
                "For input string: \"five\"");
        try {
            // The access-level header is parsed in the constructor, so bad text fails before any
            // object is read.
            new AsciiSerialInStream("APL=x,".getBytes());
            fail("bad access level taken");
        } catch (SerialiseException e) {
            assertEquals("For input string: \"x\"", e.getMessage());
        }
    }
}
