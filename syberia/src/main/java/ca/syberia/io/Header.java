package ca.syberia.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Header contains static methods used to control the writting
 * of new labels to output streams and checking of labels from
 * input streams.
 *
 */

public class Header {
    protected static final String ID_CHARSET = "UTF-8";

    /**
     * writeID() writes the label string to the out-stream.
     */
    public static void writeID(DataOutput file, String idString) throws IOException {
        // The label is written with no length prefix or terminator, so a reader must already know
        // how many bytes to read back.
        file.write(idString.getBytes(ID_CHARSET));
    }

    /**
     * readString() is called to read the next string of length stringLength and 
     * return it without checking.
     *
     * @param file the input stream
     * @param stringLength the length of the expected string
     */
    public static String readString(DataInput file, int stringLength) throws IOException {
        // A zero length reads nothing and yields an empty string. readFully throws EOFException if
        // the stream ends before the buffer is full.
        byte[] readBytes = new byte[stringLength];
        file.readFully(readBytes);
        return (makeString(readBytes));
    }

    /**
     * verifyID() is called to check the header at start of block consists of
     * a specified string + length.
     * The assumption being made is that any strings that are sent to the
     * record are ASCII-able (i.e. 8th bit always 0).
     *
     * @param file the input stream
     * @param idString the expected label
     * @return true if the expected label is found
     */
    public static boolean verifyID(DataInput file, String idString) throws IOException {
        /* 
         * Read
         */
        String readString = readString(file, idString.length());
        // The label's bytes are consumed even on a mismatch, and the stream is not moved back.
        if (!readString.equals(idString))
            return (false);
        else
            return (true);
    }

    /**
     * whichID() checks the stream to determine whether the input stream holds
     * an ID from an array of possible IDs.
     *
     * @param file the input stream
     * @param idStrings the possible labels, all read with the length of the first one
     * @return the index of the matching label, or -1 if none matches
     */
    public static int whichID(DataInput file, String[] idStrings) throws IOException {
        /*
         * Check allowed values
         */
        if (idStrings.length < 1) return (-1);
        /*
         * Check for single value list
         */
        if (idStrings.length == 1) {
            // With a single label this behaves exactly like verifyID and reads that label's own
            // length.
            if (verifyID(file, idStrings[0]))
                return (0);
            else
                return (-1);
        }
        /*
         * Read
         */
        String readString;
        // Exactly the first label's length is consumed whatever the result. For ASCII labels, a
        // candidate of any other length can never match.
        readString = readString(file, idStrings[0].length());
        /*
         * Test string
         */
        for (int i = 0; i < idStrings.length; i++) {
            if (readString.equals(idStrings[i])) return (i);
        }
        // No label matched, but the bytes read stay consumed.
        return (-1);
    }

    /*
     * Make a string from a byte buffer, enforcing UTF-8
     */
    public static String makeString(byte[] bytes) throws IOException {
        return new String(bytes, ID_CHARSET);
    }
}
