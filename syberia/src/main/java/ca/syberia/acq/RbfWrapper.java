package ca.syberia.acq;

import ca.syberia.util.BigEndian;
import ca.syberia.yfile.DataTag;
import ca.syberia.yfile.Y5Header;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Reads packets out of a ring buffer file. The file holds a DataTag naming
    its type, a Y5Header, a DataTag of type Y5Header.TAG_RBF_DATA, then the
    ints maxEntry, packetSize, oldestEntry and newestEntry (-1 when empty),
    then maxEntry slots of packetSize bytes, each holding one NMX packet.
    Slots run oldest to newest, wrapping at maxEntry, and packet times rise
    in that order. */

public class RbfWrapper
{
    /** Bytes in an NMX packet header. */
    private static final int PACKET_HEADER_LENGTH = 25;
    /** Packet type of a data packet. */
    private static final int DATA_PACKET = 1;

    private RandomAccessFile file = null;
    /** File offset of slot 0. */
    private long dataStart;
    private int maxEntry;
    private int packetSize;
    private int oldestEntry;
    private int newestEntry = -1;
    /** Slot of the last packet returned, -1 before any. */
    private int lastExtracted = -1;

    /** Header of the packet in the slot last read by readSlotHeader. */
    private byte[] slotHeader = new byte[PACKET_HEADER_LENGTH];
    private int slotType;
    private double slotStart;
    private int slotRate;
    private int slotCount;

    /** Open a ring buffer file.
        @param fileName Name of the ring buffer file
        @param tag File type expected (43 data, 44 SOH, 45 serial)
        @return 0 on success, -1 when the file can't be read or holds
        another type. */
    public int openRingBuffer( String fileName, int tag )
    {
        closeRingBuffer();
        try
        {
            file = new RandomAccessFile(fileName, "r");
            DataTag fileTag = new DataTag(file);
            if ( fileTag.getType() != tag )
            {
                closeRingBuffer();
                return -1;
            }
            // readHeader stops just past the TAG_RBF_DATA tag.
            new Y5Header().readHeader(file);
            maxEntry    = file.readInt();
            packetSize  = file.readInt();
            oldestEntry = file.readInt();
            newestEntry = file.readInt();
            dataStart   = file.getFilePointer();

            if ( maxEntry <= 0 || packetSize < PACKET_HEADER_LENGTH
                || oldestEntry < 0 || oldestEntry >= maxEntry
                || newestEntry < -1 || newestEntry >= maxEntry
                || file.length() < dataStart + (long)maxEntry * packetSize )
            {
                closeRingBuffer();
                return -1;
            }
            lastExtracted = -1;
            return 0;
        }
        catch ( IOException ioe )
        {
            closeRingBuffer();
            return -1;
        }
    }

    /** Close the file. Safe to call when nothing is open. */
    public void closeRingBuffer()
    {
        if ( file != null )
        {
            try { file.close(); } catch ( IOException ioe ) {}
            file = null;
        }
    }

    public int getMaxEntry()
    {
        return maxEntry;
    }

    public int getPacketSize()
    {
        return packetSize;
    }

    public int getNewestEntry()
    {
        return newestEntry;
    }

    /** @return Slot of the last packet returned by an extract call. */
    public int getLastExtracted()
    {
        return lastExtracted;
    }

    /** @return Time of the oldest packet, 0 when the buffer is empty. */
    public double getStartTime()
    {
        if ( !isReadable() || !readSlotHeader(oldestEntry) )
            return 0.0;
        return slotStart;
    }

    /** @return End time of the newest packet, 0 when the buffer is empty. */
    public double getEndTime()
    {
        if ( !isReadable() || !readSlotHeader(newestEntry) )
            return 0.0;
        return slotEndTime();
    }

    /** Scan from the oldest packet for the first one in the window.
        @return The packet's bytes, or null if none lies in the window. */
    public byte[] extractFirstPacket( double startSec, double endSec )
    {
        if ( !isReadable() )
            return null;
        return extractFrom(oldestEntry, startSec, endSec);
    }

    /** Scan from the slot after the last packet returned for the next
        packet in the window.
        @return The packet's bytes, or null if no more lie in the window. */
    public byte[] extractNextPacket( double startSec, double endSec )
    {
        if ( !isReadable() )
            return null;
        if ( lastExtracted == newestEntry )
            return null;
        return extractFrom((lastExtracted + 1) % maxEntry, startSec, endSec);
    }

    private boolean isReadable()
    {
        return file != null && newestEntry >= 0;
    }

    /** Skips packets that end before startSec and returns the first that
        starts at or before endSec. Stops at a packet starting after endSec
        or after the newest slot. */
    private byte[] extractFrom( int slot, double startSec, double endSec )
    {
        for (;;)
        {
            if ( !readSlotHeader(slot) )
                return null;
            if ( slotStart > endSec )
                return null;
            if ( slotEndTime() >= startSec )
                return readPacket(slot);
            if ( slot == newestEntry )
                return null;
            slot = (slot + 1) % maxEntry;
        }
    }

    private long slotOffset( int slot )
    {
        return dataStart + (long)slot * packetSize;
    }

    private boolean readSlotHeader( int slot )
    {
        try
        {
            file.seek(slotOffset(slot));
            file.readFully(slotHeader);
            slotType  = slotHeader[0];
            slotStart = BigEndian.readDouble(slotHeader, 9);
            slotRate  = BigEndian.readInt(slotHeader, 17);
            slotCount = BigEndian.readInt(slotHeader, 21);
            return true;
        }
        catch ( IOException ioe )
        {
            return false;
        }
    }

    /** A data packet ends just after its last sample; any other packet
        ends when it starts. */
    private double slotEndTime()
    {
        if ( slotType == DATA_PACKET && slotRate > 0 )
            return slotStart + (double)slotCount / slotRate;
        return slotStart;
    }

    /** Reads the packet whose header readSlotHeader has just read. */
    private byte[] readPacket( int slot )
    {
        long length;
        if ( slotType == DATA_PACKET )
            length = PACKET_HEADER_LENGTH + 4L * slotCount;
        else
            length = PACKET_HEADER_LENGTH + (long)slotCount;
        if ( slotCount < 0 || length > packetSize )
            length = packetSize;

        try
        {
            byte[] packet = new byte[(int)length];
            file.seek(slotOffset(slot));
            file.readFully(packet);
            lastExtracted = slot;
            return packet;
        }
        catch ( IOException ioe )
        {
            return null;
        }
    }
}
