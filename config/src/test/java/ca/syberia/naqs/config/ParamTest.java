/*
 * Checks that each Param type takes text or typed values only within its constraint and write
 * permission, and that every refusal surfaces as an UpdateException whose message reads "label:
 * text reason". The helper assertRefused drives putValue with or without an UpdateMode and
 * compares the exception message. UpdateResult gathers such exceptions, errors and warnings into
 * one report whose entries each end in "~".
 */
package ca.syberia.naqs.config;

import static org.junit.Assert.*;

import org.junit.Test;

public class ParamTest {

    /**
     * Shared mode for updates that are meant to succeed: a final update made at the TECH level.
     */
    private static final UpdateMode TECH_FINAL = new UpdateMode(UpdateMode.FINAL, Param.TECH);

    /**
     * Fails the test if the text is taken; a null mode uses the putValue(String) overload, which
     * takes no mode.
     */
    private static void assertRefused(Param p, String text, UpdateMode mode, String message) {
        try {
            if (mode == null) {
                p.putValue(text);
            } else {
                p.putValue(text, mode);
            }
            fail(p.getLabel() + " took " + text);
        } catch (UpdateException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /** Parameters of each kind with their constraints, update modes and results. */
    @Test
    public void paramsTakeValuesWithinTheirConstraints() {
        // speed starts at 5, is limited to 1..10 and carries WTECH, which the USER-level refusal
        // below depends on.
        IntParam speed = new IntParam("speed", 5, Param.USER | Param.WTECH, new IntRange(1, 10));
        speed.putValue(7);
        speed.putValue("9", TECH_FINAL);
        assertEquals(9, speed.getValue());
        assertEquals("9", speed.getValueString());
        assertRefused(speed, "11", null, "speed: 11 violates constraint 1 <= x <= 10");
        assertRefused(speed, "fast", null, "speed: fast has format error");
        // A TEST-mode update raises no error yet leaves the value at 9, as the next assertion
        // shows, so only FINAL mode stores here.
        speed.putValue("2", new UpdateMode(UpdateMode.TEST, Param.TECH));
        assertEquals(9, speed.getValue());
        // A USER-level final update is refused on this WTECH parameter, while the NOBODY level on
        // the next line is accepted.
        assertRefused(speed, "3", new UpdateMode(UpdateMode.FINAL, Param.USER), "speed: no write permission");
        speed.putValue("9", new UpdateMode(UpdateMode.FINAL, Param.NOBODY));

        IntParam dir = new IntParam("dir", 0, Param.USER | Param.WUSER, new IntEnum(new String[] {"north", "south"}));
        // Enum names match regardless of case and store their index: "SOUTH" gives 1, and
        // getValueString returns the listed spelling "south".
        dir.putValue("SOUTH");
        assertEquals(1, dir.getValue());
        assertEquals("south", dir.getValueString());
        IntParam rate = new IntParam("rate", 100, Param.USER | Param.WUSER, new IntDiscrete(new int[] {50, 100, 250}));
        rate.putValue("250", TECH_FINAL);
        // IntDiscrete takes only listed values, so 200, which lies between 100 and 250, is still
        // refused.
        assertRefused(rate, "200", null, "rate: 200 violates constraint element of [ 50, 100, 250]");
        BoolParam on = new BoolParam("power", false, Param.USER | Param.WUSER, new BoolEnum("on", "off"));
        on.putValue("ON", TECH_FINAL);
        assertTrue(on.getValue());
        assertEquals("on", on.getValueString());
        StringParam name = new StringParam("name", "abc", Param.USER | Param.WUSER, new StringRange(1, 4));
        name.putValue("abcd", TECH_FINAL);
        assertRefused(name, "abcde", null, "name: abcde violates constraint 1 <= length <= 4");
        // 4000000000 is above Integer.MAX_VALUE, so this case needs long parsing and a long range.
        LongParam big = new LongParam("big", 0L, Param.USER | Param.WUSER, new LongRange(0L, 5000000000L));
        big.putValue("4000000000", TECH_FINAL);
        assertEquals(4000000000L, big.getValue());
        // The constructor puts its initial value through the constraint, so a default of 11
        // against 1..10 throws.
        try {
            new LongParam("l", 11L, Param.USER, new LongRange(1L, 10L));
            fail("initial value outside the range taken");
        } catch (UpdateException e) {
            assertEquals("l: 11 violates constraint 1 <= x <= 10", e.getMessage());
        }
        FloatParam gain = new FloatParam("gain", 1f, Param.USER | Param.WUSER, new FloatRange(0f, 2f));
        gain.putValue("1.5", TECH_FINAL);
        assertEquals("1.5", gain.getValueString());
        DoubleParam lat = new DoubleParam("lat", 0.0, Param.USER | Param.WUSER, new DoubleRange(-90.0, 90.0));
        lat.putValue("45.25", TECH_FINAL);
        assertEquals(45.25, lat.getValue(), 0.0);
        assertRefused(lat, "90.5", null, "lat: 90.5 violates constraint -90.0 <= x <= 90.0");

        // postException records the failure; the report starts with "Error: ", then the
        // parameter's simple class name, and ends the entry with "~".
        UpdateResult result = new UpdateResult();
        try {
            speed.putValue(0);
        } catch (UpdateException e) {
            result.postException(speed, e);
        }
        assertFalse(result.isSuccess());
        assertEquals("Error: IntParam: speed: 0 violates constraint 1 <= x <= 10~", result.getResult());
    }

    @Test
    public void textThatParsesToNoValue() {
        // 2147483648 is one more than Integer.MAX_VALUE, so parsing fails and a format error is
        // reported rather than a range violation.
        assertRefused(new IntParam("i", 0, Param.USER, null), "2147483648", null, "i: 2147483648 has format error");
        assertRefused(new IntParam("e", 0, Param.USER, new IntEnum(new String[] {"a", "b"})), "c", null, "e: c has format error");
        assertRefused(new LongParam("l", 0L, Param.USER, null), "x", null, "l: x has format error");
        assertRefused(new FloatParam("f", 0f, Param.USER, new FloatRange(0f, 1f)), "x", null, "f: x has format error");
        // Empty text leaves two spaces between the colon and "has" in the message.
        assertRefused(new DoubleParam("d", 0.0, Param.USER, null), "", null, "d:  has format error");
        // With a BoolEnum only its own names count, and "true" is reported as a constraint
        // violation, not a format error.
        assertRefused(new BoolParam("b", false, Param.USER, new BoolEnum("on", "off")), "true", null,
                "b: true violates constraint x = on (T) or off (F)");
        // Without a constraint "TRUE" is taken and printed as "true", while "1" is not read as a
        // boolean.
        BoolParam plain = new BoolParam("p", false, Param.USER, null);
        plain.putValue("TRUE");
        assertEquals("true", plain.getValueString());
        assertRefused(plain, "1", null, "p: 1 has format error");
    }

    @Test
    public void resultMessages() {
        // A warning leaves isSuccess true, and the report appends "Successful update." after the
        // warning entries.
        UpdateResult ok = new UpdateResult();
        ok.postWarning(new LongRange(0L, 1L), "close to limit");
        assertTrue(ok.isSuccess());
        assertEquals("Warning: LongRange: close to limit~Successful update.", ok.getResult());
        UpdateResult bad = new UpdateResult();
        // Entries are labelled with the simple class name of the source object, here ParamTest and
        // String, and a failed report has no success line.
        bad.postError(this, "one");
        bad.postError("x", "two");
        assertEquals("Error: ParamTest: one~Error: String: two~", bad.getResult());
    }
}
