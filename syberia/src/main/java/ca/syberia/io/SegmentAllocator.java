package ca.syberia.io;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class keeps the segment table at the start of the file. Bytes 0-11 hold the header. Each
 * 13-byte entry sits at 12 + id * 13. Usable segment i starts at getFirstSegmentAddress() + i *
 * segmentSize, past the table segments.
 */
public class SegmentAllocator {
     /**
      * These 4 ASCII characters, followed by two 4-byte ints, make up the 12-byte HEADER_SIZE.
      */
     private final static String START_ID = "ALOC";

     /**
      * This marker is written over the first bytes of a freed segment.
      */
     private final static String FREE_SEGMENT_ID = "FREE";

     /** The size of the header between 0 and the first element. */
     private final static int HEADER_SIZE = 12;

     /** Reference to the file that stores the segment table. */
     private ThreadedMultiMappedFile m_file;

     /** The number of allocated segments in the table. */
     private int m_numAllocatedSegments = 0;

     /** The number of usable segments (<= total). */
     private int m_numUsableSegments = -1;

     /** The number of usable segments that are unused. */
     private int m_numFreeSegments = -1;

     /** The size (in bytes) of all segments in the table. */
     private int m_segmentSize = 0;

     /** Our list of pointers to the segments (MAP). */
     private AllocationEntry[] m_entries;

     /**
      * This is a cache indexed by segment id, sized like m_entries. A null slot means the segment
      * is not loaded yet or has been freed.
      */
     private Segment[] m_segments;

     /**
      * Use the given file to write/read segment table information.
      * 
      * Attempts to read an existing SegmentAllocator from the file and creates
      * a new one if none is found.
      */
     public SegmentAllocator(ThreadedMultiMappedFile file, int segmentSize)
               throws IOException {
          setFile(file);

          // If an existing table is read, the segment size stored in the file wins over the
          // segmentSize argument. An IOException while reading an existing table is passed on.
          if (read()) {
               initCachedSegments();
          } else { // not previous file, so create a new file
               // The segment size must be set before any usable-count call, because
               // getNumUsableSegments caches its first positive result. Only a missing start id
               // leads here. The new header then overwrites what was at offset 0.
               setSegmentSize(segmentSize);
               setEntriesSize(getNumUsableSegments());
               setNumFreeSegments(getNumUsableSegments());
               initCachedSegments();
               flush();
          }
     }

     /**
      * Close the AllocationTable. This will write the header and all segment
      * information back out to disk.
      * 
      * @throws IOException
      */
     public void close() throws IOException {

          write();
     }

     /**
      * Allocate a new Segment from the next unused entry.
      * 
      * @return The newly allocated Segment, or null if no entry is available.
      */
     public Segment allocate() throws IOException {
          AllocationEntry entry = createNextUnusedEntry();

          if (entry == null)
               return null;

          return allocateSegment(entry);
     }

     private Segment allocate(int segmentId) throws IOException {
          AllocationEntry entry = getEntry(segmentId);

          if (entry == null)
               entry = createAndAddEntry(segmentId);

          return allocateSegment(entry);
     }

     /**
      * The segment size comes from the allocator, not from the entry. The header is written before
      * the entry, so the stored allocated count covers the new entry.
      */
     private Segment allocateSegment(AllocationEntry entry) throws IOException {
          Segment segment = new Segment(getFile(), entry.getAddress(),
                    getSegmentSize(), entry.getSegmentId());

          decrementFreeSegments();
          addCachedSegment(segment);

          // write new # alloc segments and mark as used
          writeHeader();
          writeEntry(segment.getSegmentId());

          return segment;
     }

     /**
      * Allocate the Segment with ID of 0 (or return it if already allocated).
      * 
      * @return The first Segment related to this Allocation Table.
      * @throws IOException
      */
     public Segment getFirstSegment() throws IOException {

          Segment firstSegment = getSegment(0);

          if (firstSegment != null && firstSegment.getSegmentId() != 0)
               throw new IOException("Retrieval of First Segment returned "
                         + "Segment #" + firstSegment.getSegmentId());

          if (firstSegment == null) { // first one not already created

               // allocate() yields id 0 only while no entry has been allocated yet, because new
               // ids equal the current allocated count.
               firstSegment = allocate(); // want 0

               // If allocate didn't return the first segment there has
               // been an error
               if (firstSegment == null || firstSegment.getSegmentId() != 0) {
                    // problem with our First Segment
                    if (firstSegment != null)
                         freeSegment(firstSegment);

                    // Give recoverFirstSegment a try first
                    firstSegment = recoverFirstSegment();

                    if (firstSegment == null || firstSegment.getSegmentId() != 0)
                         throw new IOException(
                                   "First Allocation did not return First Segment! (Returned #"
                                             + (firstSegment == null ? "null"
                                                       : ""
                                                                 + firstSegment.getSegmentId())
                                             + " SegmentSize="
                                             + getSegmentSize() + ")");

               }


          }

          return firstSegment;
     }

     /**
      * This is used to correct a situation where the entry of segment id 0
      * wasn't added to our segment table, or was freed.
      */
     private Segment recoverFirstSegment() throws IOException {
          // An entry 0 that exists but was freed is taken back as it is.
          AllocationEntry freed = getEntry(0);
          if (freed != null) {
               freed.setUsed(true);
               return allocateSegment(freed);
          }
          // Otherwise this builds the entry for id 0 at the first segment address. The free count
          // is not changed and nothing is written to disk here; the entry reaches the file on the
          // next write().
          int firstSegmentAddress = getFirstSegmentAddress();
          AllocationEntry entry = new AllocationEntry(true,
                    firstSegmentAddress, getSegmentSize());
          Segment segment = new Segment(getFile(), entry.getAddress(),
                    getSegmentSize(), entry.getSegmentId());

          entry.setUsed(true);
          entry.setSegmentId(0);
          addEntry(entry); // will also increment # allocated

          // Do not call allocateSegment here
          addCachedSegment(segment);

          return segment;
     }

     /**
      * Retrieve the Segment with the given id.
      * 
      * @param segmentId
      *            The ID of the Segment to retrieve.
      * @return The requested Segment or null if the Segment hasn't allocated.
      */
     public Segment getSegment(int segmentId) {

          // check in our cache of used segments
          Segment segment = getCachedSegment(segmentId);

          if (segment != null)
               return segment;

          // didn't find in cache, will have to create 1 from entry
          AllocationEntry entry = getEntry(segmentId);

          // An unused entry, or an id at or beyond the usable count, gives null. Nothing is
          // allocated in that case.
          if (entry == null || !entry.isUsed())
               return null;

          segment = new Segment(getFile(), entry.getAddress(), entry
                    .getSegmentSize(), segmentId);

          addCachedSegment(segment);

          return segment;
     }

     /**
      * Retrieve the Segment with the given id, allocating it if it has no
      * entry yet.
      * 
      * @param segmentId
      *            The ID of the Segment to retrieve.
      * @return The requested Segment, or null if its entry exists but is not
      *         used.
      */
     public Segment getSegmentForcibly(int segmentId) throws IOException {

          // check in our cache of used segments
          Segment segment = getSegment(segmentId);

          if (segment != null)
               return segment;

          // didn't find in cache, will have to create 1 from entry
          AllocationEntry entry;

          entry = getEntry(segmentId);
          // A missing entry is allocated at the fixed address for that id. Any ids between the
          // allocated count and this one get unused entries first, so the ids stay dense. An id
          // at or beyond the usable count reaches addEntry, which throws IOException.
          if (entry == null) {
               while (getNumAllocatedSegments() < segmentId) {
                    AllocationEntry unused = createAndAddEntry(getNumAllocatedSegments());
                    unused.setUsed(false);
                    writeEntry(unused.getSegmentId());
               }
               return allocate(segmentId);
          }
          else if (entry.isUsed())
               ;


          // An entry that exists but is unused gives null, so a freed segment is not revived here.
          if (entry == null || !entry.isUsed())
               return null;

          segment = new Segment(getFile(), entry.getAddress(), entry
                    .getSegmentSize(), segmentId);

          addCachedSegment(segment);

          return segment;
     }

     /**
      * This method is the preferred way of making a segment available for reuse.
      * This marks it as free so that any future requests to read the Segment
      * will fail and will allow the Segment to be re-allocated by another call
      * to allocate.
      */
     public void freeSegment(Segment segment) throws IOException {
          if (segment == null)
               return;
          // write that segment is free and set usable to false
          synchronized (segment) {
               // Locking the segment keeps its own synchronized reads and writes from interleaving
               // with this seek and marker write. The segment must be at least 4 bytes long, or
               // the marker write throws EOFException.
               segment.seek(0);
               segment.write(FREE_SEGMENT_ID.getBytes("UTF-8"));
               segment.setUsable(false);

               int segmentId = segment.getSegmentId();

               // check if seg alloc entry is used
               AllocationEntry entry = getEntry(segmentId);

               // update our list entries if there is an entry
               if (entry != null) {
                    // Only the change from used to unused bumps the free count. Freeing the same
                    // segment twice therefore counts it once.
                    if (entry.isUsed()) {
                         // this has just be freed so mark unused
                         incrementFreeSegments();
                         entry.setUsed(false);
                         writeHeader();
                         writeEntry(segment.getSegmentId());
                    }
                    // delete it from our cache either way
                    freeCachedSegment(segmentId);

               }
          }
     }

     private boolean willFit(int segmentSize) {
          // The bytes left after the allocated segments must be strictly greater than the segment
          // size. For a file of 10000 bytes with segment size 1000 and 9 allocated segments, 1000
          // < 1000 is false.
          if (segmentSize < (getFile().getSize() - (getSegmentSize() * getNumAllocatedSegments())))
               return true;
          else
               return false;

     }

     /**
      * Creates a new entry if there is still room; otherwise iterates over the
      * list of AllocationEntries until it finds an unused allocation entry.
      */
     private AllocationEntry createNextUnusedEntry() throws IOException {
          // Criteria for creating a new entry:
          // 1.) Already allocated entries is less than total allocatable segments
          //      AND
          // 2.) SegmentSize will fit into the file
          if (getNumAllocatedSegments() < getNumUsableSegments()
                    && willFit(getSegmentSize())) {
               // create new and return it
               int nextSegmentId = getNumAllocatedSegments();
               // New ids are handed out densely as 0, 1, 2 and so on, but only while the count is
               // below the usable count and the segment still fits.
               return createAndAddEntry(nextSegmentId);
          }

          // otherwise search for unused

          List entriesList = getEntriesList();
          if (entriesList != null) {
               Iterator it = entriesList.iterator();
               AllocationEntry entry;
               while (it.hasNext()) {
                    // Null slots are skipped, and the first unused entry in id order is reused. It
                    // is marked used only in memory; allocateSegment then persists it.
                    entry = (SegmentAllocator.AllocationEntry) it.next();

                    if (entry == null || entry.isUsed())
                         continue;

                    // is unused return it
                    entry.setUsed(true);

                    return entry;
               }

          }

          // no unused entry found
          return null;
     }

     private int getSegmentAddress(int segmentId) {
          // With segment size 100 and a first segment address of 12600, id 3 starts at 12900.
          return segmentId * getSegmentSize() + getFirstSegmentAddress();
     }

     public int getNumSegments() {
          return getNumUsableSegments();
     }

     public int getNumFreeSegments() {
          return m_numFreeSegments;
     }

     protected void decrementFreeSegments() {
          m_numFreeSegments--;
     }

     protected void incrementFreeSegments() {
          m_numFreeSegments++;
     }

     protected void setNumFreeSegments(int numSegments) {
          m_numFreeSegments = numSegments;
     }

     /**
      * Only a positive result is cached, so a result of 0 is recomputed on every call. For a
      * 100000-byte file with segment size 100: total is 1000, 6 entries fit in the first table and
      * 7 in each later one. numUsable = 7000 / 8 = 875 and numTables = 125, so numUsable = 6 + 124
      * * 7 = 874. Because 874 + 125 <= 1000, the result is 874. For a 700-byte file, total is 7
      * and 6 usable segments fit in the first table.
      */
     protected int getNumUsableSegments() {
          // Return the cached value if it has already been computed
          if (m_numUsableSegments > 0)
               return m_numUsableSegments;

          int numUsable = getNumTotalSegments() - 1; // for the first segment
          int entriesPerFirstTable = (getSegmentSize() - getHeaderSize())
                    / AllocationEntry.ENTRY_SIZE;

          // All entries fit into the first table
          if (numUsable <= entriesPerFirstTable)
               m_numUsableSegments = numUsable;
          else {
               // Further tables hold allocation entries too, so the segments
               // are split between table segments and usable segments.

               int entriesPerTable = getSegmentSize()
                         / AllocationEntry.ENTRY_SIZE;

               int numTotal = getNumTotalSegments();

               // numUsable = entriesPerTable * numTotal / (1 + entriesPerTable)
               numUsable = (numTotal * entriesPerTable) / (1 + entriesPerTable);

               // The remaining segments hold table information
               int numTables = numTotal - numUsable;

               // numUsable = entriesPerFirstTable + (numTables - 1) * entriesPerTable
               numUsable = entriesPerFirstTable + (numTables - 1)
                         * entriesPerTable;

               // if tables + usable > total, reduce the number of usables
               // by the excess
               if (numUsable + numTables > numTotal) {
                    numUsable = numUsable - (numUsable + numTables - numTotal);
               }

               // a negative result means the file is too small
               if (numUsable < 0) {
                    m_numUsableSegments = 0;
               } else {
                    m_numUsableSegments = numUsable;
               }
          }

          return m_numUsableSegments;
     }

     protected int getNumTotalSegments() {
          if (getSegmentSize() <= 0) // Cannot declare size of segment.
               return 0;

          // Any trailing partial segment is dropped by integer division.
          return (int) (getFile().getSize() / getSegmentSize());
     }

     protected int getNumTableSegments() {
          return getNumTotalSegments() - getNumUsableSegments();
     }

     protected int getFirstSegmentAddress() {
          // In the 874-usable example, the table takes 126 segments, so usable segments start at
          // byte 12600. The entries themselves end at 12 + 874 * 13 = 11374.
          return getNumTableSegments() * getSegmentSize();
     }

     /**
      * Flush changes to the table.
      */
     public void flush() throws IOException {
          write();
     }

     /**
      * Write the header and all presently allocated segment IDs back to the
      * segment table file. This is used for closing up a file or to flush all
      * data back to disk.
      */
     void write() throws IOException {
          // write the header
          writeHeader();

          // write each segment info
          ThreadedMultiMappedFile file = getFile(); // so that we can lock concurrently
          // Holding the file lock keeps other table writes from interleaving with this sequence.
          // Each entry is written at its own address, whatever the file pointer is.
          synchronized (file) {
               // also blocks iterating table
               AllocationEntry[] entries = getEntries(); // so that we can lock concurrently
               if (entries != null) {
                    // getNum..Segments is the number of allocated segments        
                    for (int i = 0; i < getNumAllocatedSegments(); i++) {

                         // Entries 0 to allocated-1 must all be present. Any entries before the
                         // null one have already been written when this throws.
                         if (entries[i] == null) {
                              throw new IOException("SegmentAllocator has "
                                        + getNumAllocatedSegments()
                                        + " allocated segments, but entry #" + i
                                        + " is null!");
                         }


                         entries[i].write(file, getEntryAddress(i));
                    }
               }
               file.flush();
          }
     }

     private void writeHeader() throws IOException, UnsupportedEncodingException {

          ThreadedMultiMappedFile file = getFile(); // so that we can lock concurrently
          synchronized (file) {
               // Bytes 0-3 hold the id, bytes 4-7 the allocated count and bytes 8-11 the segment
               // size. START_ID.length() works as a byte offset because the id is ASCII.
               file.write(0, START_ID.getBytes("UTF-8"));
               file.writeInt(START_ID.length(), getNumAllocatedSegments());
               file.writeInt(START_ID.length() + 4, getSegmentSize());
               file.flush();
          }
     }

     private void writeEntry(int segmentId) throws IOException {

          ThreadedMultiMappedFile file = getFile(); // so that we can lock concurrently
          synchronized (file) {
               // An entry for segmentId must already exist.
               getEntry(segmentId).write(file, getEntryAddress(segmentId));
               file.flush();
          }
     }

     /**
      * @return false if the file holds no SegmentAllocator, true once its table is read.
      */
     private boolean read() throws IOException {
          ThreadedMultiMappedFile file = getFile(); // so that we can lock concurrently
          synchronized (file) {
               // Read the start id of the header.
               byte[] readBytes = new byte[START_ID.length()];
               // A mismatched id returns false, which the constructor treats as "no table" and
               // uses to start a fresh one.
               file.readFully(0L, readBytes);

               String readStartId = Header.makeString(readBytes);

               if (!readStartId.equals(START_ID))
                    return false;

               // This relies on the file pointer advancing after each positional read, so the ints
               // are read at 4 and 8 and the entries from 12 on.
               int numAllocatedEntries = file.readInt(file.getPointer());
               setSegmentSize(file.readInt(file.getPointer()));
               // The arrays are sized from the stored segment size, so the stored size overrides
               // the constructor argument.
               setEntriesSize(getNumUsableSegments());
               setNumFreeSegments(getNumUsableSegments());

               for (int i = 0; i < numAllocatedEntries; i++) {
                    // The id is not stored on disk. Entries are read back in order and take their
                    // id from the loop index.
                    AllocationEntry entry = new AllocationEntry(i, file);

                    // The free count starts at the usable count and drops by one for each used
                    // entry.
                    if (entry.isUsed())
                         decrementFreeSegments();

                    addEntry(entry);
               }

          }
          return true;
     }

     private long getEntryAddress(int segmentId) {
          // For example, id 5 is at 12 + 5 * 13 = 77.
          return HEADER_SIZE + (segmentId * AllocationEntry.ENTRY_SIZE);
     }

     /**
      * Tests the equality of the this Segment Table against another Segment
      * Table.
      * 
      * @param o
      *            The SegmentAllocator to compare to.
      * @return True, if the SegmentAllocator is the same as this one; otherwise
      *         false.
      */
     public boolean equals(Object o) {
          if (!(o instanceof SegmentAllocator))
               return false;

          SegmentAllocator other = (SegmentAllocator) o;
          // Table size, allocated count and segment size must match first. Then each allocated
          // entry is compared.
          if (other.getEntries().length != getEntries().length)
               return false;

          if ((other.getNumAllocatedSegments() != getNumAllocatedSegments())
                    || (other.getSegmentSize() != getSegmentSize())) {
               return false;
          } // else check each of the allocations.

          for (int i = 0; i < getNumAllocatedSegments(); i++) {
               if (!(getEntry(i).equals(other.getEntry(i))))
                    return false;
          }

          return true;
     }

     public String toString() {
          return new StringBuffer().append("Segment size:").append(
                    getSegmentSize()).append(" Allocated:").append(
                    getNumAllocatedSegments()).append(" Free: ").append(
                    getNumFreeSegments()).append(" Total: ").append(
                    getNumUsableSegments()).toString();
     }

     public List getEntriesList() {
          if (getEntries() == null || getEntries().length == 0)
               return null;

          // The list is a fixed-size view backed by the array. It can contain nulls, so callers
          // must skip them.
          return Arrays.asList(getEntries());
     }

     protected AllocationEntry[] getEntries() {
          return m_entries;
     }

     protected AllocationEntry getEntry(int segmentId) {
          if (m_entries == null || segmentId >= getNumSegments())
               return null;

          return m_entries[segmentId];
     }

     protected void setEntriesSize(int size) {

          // This replaces the array, dropping any entries it held.
          m_entries = new SegmentAllocator.AllocationEntry[size];

     }

     private void setEntry(int segmentId, AllocationEntry entry) {
          // A null entry is ignored.
          if (entry != null) {
               m_entries[segmentId] = entry;
          }
     }

     private AllocationEntry createAndAddEntry(int segmentId)
               throws IOException {
          // create new and return it
          AllocationEntry entry = new AllocationEntry(true,
                    getSegmentAddress(segmentId), getSegmentSize());

          entry.setSegmentId(segmentId);

          addEntry(entry); // will also increment # allocated

          return entry;

     }

     /**
      * Add an entry to the list.
      * 
      * @param entry
      *            The segment to add.
      */
     protected void addEntry(AllocationEntry entry) throws IOException {

          if (getEntries() == null) {
               setEntriesSize(getNumUsableSegments());
          }

          int id = entry.getSegmentId();

          // The id must be below the array length. Otherwise IOException is thrown and the
          // allocated count is left unchanged.
          if (id < getEntries().length) {
               setEntry(id, entry);
               incrementNumAllocatedSegments();
          } else {
               throw new IOException("AllocationEntry Index " + id
                         + " is out of bounds.");
          }
     }

     protected int getNumAllocatedSegments() {
          return m_numAllocatedSegments;
     }

     protected void incrementNumAllocatedSegments() {
          m_numAllocatedSegments++;
     }

     protected void setNumAllocatedSegments(int numSegments) {
          m_numAllocatedSegments = numSegments;
     }

     public int getSegmentSize() {
          return m_segmentSize;
     }

     protected void setSegmentSize(int segmentSize) {
          // A negative size is clamped to 0, which makes getNumTotalSegments return 0.
          if (segmentSize < 0) // Cannot set size of segment.
               m_segmentSize = 0;
          else
               m_segmentSize = segmentSize;
     }

     private void initCachedSegments() {
          m_segments = new Segment[getNumUsableSegments()];
     }

     private Segment getCachedSegment(int segmentId) {
          if (m_segments == null || segmentId >= m_segments.length)
               return null;

          return m_segments[segmentId];
     }

     private void addCachedSegment(Segment segment) {
          int segmentId = segment.getSegmentId();
          // An id beyond the cache length is silently not cached.
          if (m_segments != null && segmentId < m_segments.length) {
               m_segments[segmentId] = segment;
          }
     }

     private void freeCachedSegment(int segmentId) {
          if (m_segments != null && segmentId < m_segments.length) {
               m_segments[segmentId] = null;
          }

     }

     protected void setFile(ThreadedMultiMappedFile file) {
          this.m_file = file;
     }

     public ThreadedMultiMappedFile getFile() {
          return m_file;
     }

     public static int getHeaderSize() {
          return HEADER_SIZE;
     }

     public class AllocationEntry {
          /**
           * 13 bytes = 1 boolean + 8 address long + 4 size int.
           */
          public final static int ENTRY_SIZE = 13;

          private boolean m_used = false;

          private long m_address = 0;

          private int m_segmentSize = 0;

          private int m_segmentId;

          public AllocationEntry(boolean used, long address, int segmentSize) {
               setUsed(used);
               setAddress(address);
               setSegmentSize(segmentSize);
          }

          public AllocationEntry(int id, ThreadedMultiMappedFile file)
                    throws IOException {
               // This reads at the file's current pointer, so the caller must position the pointer
               // first.
               this(id, file, file.getPointer());
          }

          public AllocationEntry(int id, ThreadedMultiMappedFile file, long address)
                    throws IOException {
               setSegmentId(id);
               // The fields sit at offsets +0 (used), +1 (address) and +9 (size).
               setUsed(file.readBoolean(address));
               setAddress(file.readLong(address + 1));
               setSegmentSize(file.readInt(address + 1 + 8));
          }

          public boolean isUsed() {
               return m_used;
          }

          public long getAddress() {
               return m_address;
          }

          void write(ThreadedMultiMappedFile file) throws IOException {
               // Each write must advance the file pointer for these three fields to land back to
               // back.
               file.writeBoolean(file.getPointer(), m_used);
               file.writeLong(file.getPointer(), m_address);
               file.writeInt(file.getPointer(), m_segmentSize);
          }

          void write(ThreadedMultiMappedFile file, long address)
                    throws IOException {
               file.writeBoolean(address, m_used);
               file.writeLong(address + 1, m_address);
               file.writeInt(address + 1 + 8, m_segmentSize);
          }

          public boolean equals(Object o) {
               if (!(o instanceof AllocationEntry))
                    return false;

               AllocationEntry entry = (AllocationEntry) o;

               // The segment id and size are not compared.
               if (entry.getAddress() == getAddress()
                         && entry.isUsed() == isUsed())
                    return true;
               else
                    return false;
          }

          public String toString() {
               return new StringBuffer().append("#").append(getSegmentId())
                         .append(" @").append(getAddress()).append(" ").append(
                                   isUsed()).toString();
          }

          public int getSegmentId() {
               return m_segmentId;
          }

          protected void setSegmentId(int id) {
               m_segmentId = id;
          }

          public int getSegmentSize() {
               return m_segmentSize;
          }

          protected void setSegmentSize(int segmentSize) {
               m_segmentSize = segmentSize;
          }

          protected void setAddress(long address) {
               m_address = address;
          }

          protected void setUsed(boolean used) {
               m_used = used;
          }
     }
}
