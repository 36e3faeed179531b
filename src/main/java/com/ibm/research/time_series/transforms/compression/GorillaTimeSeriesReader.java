/*
 * Decodes a block-compressed file of double observations: a 16-byte header with the series' start
 * and end ticks, then blocks, each with a 24-byte header and a bit-packed payload. Within a
 * payload, times are stored as a 64-bit base time, a 27-bit first delta and then prefix-coded
 * changes to the delta, and values are stored as XOR differences from the previous value's bits.
 * read reopens the file, skips whole blocks that end before start, and returns a lazy iterator
 * over nextObservation, which moves on to the next block at each end marker. All decoder state
 * lives in this reader's fields, so a new read resets it and disturbs any iterator still in use.
 */
package com.ibm.research.time_series.transforms.compression;

import com.ibm.research.time_series.core.io.TimeSeriesReader;
import com.ibm.research.time_series.core.observation.Observation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Optional;
import java.util.Queue;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

public class GorillaTimeSeriesReader implements TimeSeriesReader<Double> {

    private String path;
    private InputStream input;
    private ByteBufferBitInput bitInput;
    private long startTime, endTime;

    /**
     * Block start and end come from the block header; blockBaseTime is the first 64 bits of the
     * payload, and the first time in a block is this base plus its delta.
     */
    private long blockStartTime, blockEndTime, blockBaseTime = 0;

    private long currentTime = 0;
    private boolean firstObservationRead = false;
    /**
     * Current gap between consecutive times; each prefix-coded change is added to it, and it is
     * then added to currentTime.
     */
    private long timeDelta = 0;
    private long valueBits = 0;

    private boolean endOfStream = false;

    private int blockLength = 0;
    private boolean isEmptyBlock;

    /**
     * Window of meaningful bits in the last explicitly sized XOR value; the "10" value code reuses
     * it.
     */
    private int leadingZeros = Integer.MAX_VALUE;
    private int trailingZeros = 0;
    /**
     * Raw IEEE-754 bits of the last decoded value, which each new XOR difference is applied to.
     */
    private long previousValue = 0;

    public GorillaTimeSeriesReader(String path) {
        this.path = path;
        this.open();
    }

    /**
     * Leaves the stream positioned just after the two-long file header, where the first block
     * header begins.
     */
    private void open() {
        File f = new File(this.path);
        try {
            this.input = new FileInputStream(f);
            byte[] buf = new byte[Long.BYTES*2];
            this.input.read(buf);
            ByteBuffer bb = ByteBuffer.wrap(buf);
            this.startTime = bb.getLong();
            this.endTime = bb.getLong();
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
    }


    /**
     * Reads 24 bytes: the block's start and end ticks, the payload length in bytes, and a flag
     * int. A flag of 0 marks the block after which decoding stops.
     */
    private void readBlockHeader() {
        byte[] buf = new byte[Long.BYTES*2+Integer.BYTES*2];
        try {
            this.input.read(buf);
            ByteBuffer bb = ByteBuffer.wrap(buf);
            this.blockStartTime = bb.getLong();
            this.blockEndTime = bb.getLong();
            this.blockLength = bb.getInt();
            this.isEmptyBlock = (bb.getInt() == 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void readBlockBaseTime() {
        this.blockBaseTime = this.bitInput.getLong(64);
    }

    /**
     * Must follow readBlockHeader, because blockLength sizes the buffer and the stream must sit at
     * the payload's first byte.
     */
    private void loadBlock() {
        byte[] buf = new byte[this.blockLength];
        try {
            this.input.read(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.bitInput = new ByteBufferBitInput(buf);
    }

    @Override
    public Iterator<Observation<Double>> read(long start, long end, boolean snap) {

        // Nothing in the file can be at or after start when the file's end tick is earlier.
        if (this.endTime < start) {
            return Stream.<Observation<Double>>empty().iterator();
        }

        // Every read decodes from the start of the file with fresh decoder state, so an earlier
        // read leaves nothing behind.
        this.close();
        this.open();
        this.bitInput = null;
        this.currentTime = 0;
        this.firstObservationRead = false;
        this.timeDelta = 0;
        this.valueBits = 0;
        this.endOfStream = false;
        this.leadingZeros = Integer.MAX_VALUE;
        this.trailingZeros = 0;
        this.previousValue = 0;

        // Block payloads are skipped until the first block that ends at or after start; start
        // may fall in the gap before it.
        if ((bitInput == null) || (this.blockStartTime > start || this.blockEndTime < start)) {
            boolean loaded = false;
            while (!loaded) {
                this.readBlockHeader();
                if (this.blockEndTime >= start) {
                    this.loadBlock();
                    this.readBlockBaseTime();
                    loaded = true;
                } else {
                    try {
                        // Blocks whose end tick precedes start are passed over without being
                        // decoded.
                        this.input.skip(this.blockLength);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        final long startTime = start;
        final long endTime = end;

        Iterator<Observation<Double>> iterator = new Iterator<Observation<Double>>() {

            // ready turns true once the observations around start are queued; done stops further
            // decoding.
            private boolean ready = false;
            private boolean done = false;

            Queue<Observation<Double>> pending = new LinkedList<>();

            @Override
            public boolean hasNext() {

                // An observation already decoded is handed out before another one is read.
                if (pending.size() > 0 || peeked != null) return true;
                if (done) return false;

                // on the first call, queue the observation(s) at or around the requested start
                if (!ready) {
                    Optional<Observation<Double>> next = Optional.empty();
                    Observation<Double> last = null;
                    // With samples at 10, 20 and 30, a start of 15 queues 10 and 20, so the sample
                    // before start is kept for snap. A start of 20 queues only 20, and a start of 5
                    // queues only 10.
                    while ((next = nextObservation()).isPresent() && !ready) {
                        if (last == null) {
                            last = next.get();

                            // An observation before start is remembered as last but not queued, so
                            // it can be kept when the next one passes start.
                            if (last.getTimeTick() < startTime)
                                continue;

                            pending.add(last);
                            ready = true;
                            break;
                        }

                        if (last.getTimeTick() >= startTime)
                        {
                            ready = true;
                            pending.add(last);
                            break;
                        }
                        else if (next.get().getTimeTick() > startTime) {
                            ready = true;
                            pending.add(last);
                            pending.add(next.get());
                            break;
                        }
                        else if (next.get().getTimeTick() == startTime) {
                            ready = true;
                            pending.add(next.get());
                            break;
                        } else
                        {
                            last = next.get();
                        }

                    }

                    // No decoded observation reached start, so the iterator is empty.
                    if (pending.size() == 0) {
                        done = true;
                        return false;
                    }

                    return true;
                }

                // After the start-up phase, one observation at a time is decoded and held in
                // peeked.
                Optional<Observation<Double>> next = nextObservation();
                if (next.isPresent())
                {
                    peeked = next.get();
                    // The first observation at or after end is still returned for snap, and then
                    // iteration stops.
                    done = peeked.getTimeTick() >= endTime;
                    return true;
                }

                done = true;
                return false;
            }

            Observation<Double> peeked = null;
            @Override
            public final Observation<Double> next() {
                // Queued start-up observations are handed out first, in the order they were found.
                if (pending.size() > 0)
                    return pending.remove();

                // peeked is cleared so that the next hasNext decodes a new observation.
                Observation<Double> ret = new Observation<>(peeked.getTimeTick(), peeked.getValue());
                peeked = null;
                return ret;
            }
        };
        // Without snap only the ticks in [start, end] are returned.
        return snap ? iterator : StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator, 0), false)
                .filter(o -> o.getTimeTick() >= startTime && o.getTimeTick() <= endTime).iterator();

    }

    @Override
    public void close() {
        try {
            this.input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long start() {
        return this.startTime;
    }

    @Override
    public long end() {
        return this.endTime;
    }

    /**
     * Reads bits from a byte buffer, most significant bit of each byte first, keeping the unread
     * low bits of the current byte.
     */
    public class ByteBufferBitInput {

        private ByteBuffer buffer;

        private byte currentByte;

        private int bitsRemaining = 0;

        public ByteBufferBitInput(byte[] buf) {
            this(ByteBuffer.wrap(buf));
        }

        public ByteBufferBitInput(ByteBuffer bb) {
            this.buffer = bb;
            this.loadNextByte();
        }

        /**
         * The bit at position bitsRemaining minus one is taken, so with byte 0b10110000 the first
         * four calls return true, false, true, true.
         */
        public boolean readBit() {
            boolean bit;
            this.loadNextByte();
            bit = ((currentByte >> (bitsRemaining - 1)) & 1) == 1;
            bitsRemaining--;
            return bit;
        }


        /**
         * Builds a value of up to 64 bits across byte boundaries, high bits first. For size 12
         * with 8 bits left, the else branch takes all 8 low bits and leaves size 4; the next byte
         * is loaded and the if branch takes its top 4 bits. A request for exactly 8 bits always
         * goes to the else branch, which takes what is left of the current byte and continues in
         * the next one.
         */
        public long getLong(int size)
        {
            long result = 0;
            while (size > 0) {
                loadNextByte();
                if (size <= bitsRemaining && size != 8) {
                    int right = bitsRemaining - size;
                    byte dat = (byte) (currentByte >>> right & ((1 << size) - 1));
                    result = (result << size) + (dat & 0xFF);
                    bitsRemaining -= size;
                    size = 0;
                } else {
                    byte dat = (byte)(currentByte & ((1 << bitsRemaining) - 1));
                    result = (result<<bitsRemaining) + (dat & 0xFF);
                    size -= bitsRemaining;
                    bitsRemaining = 0;
                }
            }
            return result;
        }

        /**
         * Reads ones until a zero or limit bits, shifting each bit in, so with limit 4 the codes
         * "0", "10", "110", "1110" and "1111" give 0, 2, 6, 14 and 15, and with limit 2, "0", "10"
         * and "11" give 0, 2 and 3.
         */
        public int nextClearBit(int limit) {
            int count = 0;
            for(int i = 0; i< limit; i++)
            {
                count = count << 1;
                if (readBit())
                {
                    count |=1;
                }
                else
                    break;
            }
            return count;
        }

        /**
         * A new byte is fetched only when the current one is used up; reading past the payload
         * makes ByteBuffer.get throw BufferUnderflowException.
         */
        private void loadNextByte() {

            if (bitsRemaining == 0) {
                currentByte = this.buffer.get();
                bitsRemaining = 8;
            }

        }
    }

    final Optional<Observation<Double>> nextObservation() {
        // Until the first observation has been read, it is read from the current block.
        if (!this.firstObservationRead) {
            readFirstObservation();
        }
        else {

            // Code 0 keeps the previous time gap; codes 2, 6 and 14 carry a change to the gap in
            // 7, 9 or 12 bits, and code 15 carries 32 bits or the end marker.
            switch (this.bitInput.nextClearBit(4)) {
                case 0:
                    this.currentTime += this.timeDelta;
                    this.valueBits = nextValue();
                    break;
                case 2:
                    long dTime2 = this.bitInput.getLong(7);
                    // The field is offset by one before zig-zag decoding, so 0, 1, 2 and 3 give
                    // -1, 1, -2 and 2, and a 7-bit field covers -64 to 64 without 0, which code 0
                    // covers.
                    long delta2 = GorillaTimeSeriesReader.decodeZigZag32((int)(dTime2 + 1));
                    this.timeDelta += delta2;
                    this.currentTime += this.timeDelta;
                    this.valueBits = nextValue();
                    break;
                case 6:
                    long dTime3 = this.bitInput.getLong(9);
                    long delta3 = GorillaTimeSeriesReader.decodeZigZag32((int)(dTime3 + 1));
                    this.timeDelta += delta3;
                    this.currentTime += this.timeDelta;
                    this.valueBits = nextValue();
                    break;
                case 14:
                    long dTime4 = this.bitInput.getLong(12);
                    long delta4 = GorillaTimeSeriesReader.decodeZigZag32((int)(dTime4 + 1));
                    this.timeDelta += delta4;
                    this.currentTime += this.timeDelta;
                    this.valueBits = nextValue();
                    break;
                case 15:
                    long dTime5 = this.bitInput.getLong(32);
                    // A 32-bit field with every bit set marks the end of the block's data rather
                    // than a time change.
                    if ((int) dTime5 == 0xffffffff) {
                        this.endOfStream = true;
                    }
                    else {
                        long delta5 = GorillaTimeSeriesReader.decodeZigZag32((int)(dTime5 + 1));
                        this.timeDelta += delta5;
                        this.currentTime += this.timeDelta;
                        this.valueBits = nextValue();
                    }
                    break;
                default:

            }

        }
        // An end marker in a block whose header flag was nonzero moves decoding into the next
        // block, whose first observation is returned. If that block starts with an end marker too,
        // or the flag was zero, no observation is returned.
        if (this.endOfStream && !this.isEmptyBlock) {
            this.endOfStream = false;
            this.readBlockHeader();
            this.loadBlock();
            this.readBlockBaseTime();
            this.readFirstObservation();
            if (this.endOfStream) {
                return Optional.empty();
            }
        } else if (this.endOfStream) {
            return Optional.empty();
        }
        // The decoded long is the double's raw bit pattern, not a numeric value.
        return Optional.of(new Observation<>(this.currentTime, Double.longBitsToDouble(this.valueBits)));
    }

    /**
     * The first entry of a block is a 27-bit gap from the block's base time followed by the raw 64
     * value bits, which seed previousValue for later XOR decoding. A gap with all 27 bits set
     * marks a block with no further data.
     */
    private void readFirstObservation() {
        this.timeDelta = this.bitInput.getLong(27);
        this.firstObservationRead = true;
        if (this.timeDelta == 0b111111111111111111111111111 ) {
            this.endOfStream = true;
        }
        else {
            this.valueBits = this.bitInput.getLong(64);
            this.previousValue = this.valueBits;
            this.currentTime = this.blockBaseTime + this.timeDelta;
        }
    }

    /**
     * Maps 0, 1, 2, 3 and 4 to 0, -1, 1, -2 and 2: the low bit selects the sign and the remaining
     * bits the magnitude.
     */
    public static int decodeZigZag32(final int n) {
        return (n >>> 1) ^ (-(n & 1));
    }

    public long nextValue()
    {
        // Code "0" repeats the previous value, "10" reads bits in the previous leading and
        // trailing zero window, and "11" first reads a new window.
        switch (this.bitInput.nextClearBit(2)) {
            case 0:
                //Same value
                break;
            case 2:
                long value = this.bitInput.getLong(64 - this.leadingZeros-this.trailingZeros);
                long xored = value << this.trailingZeros;
                this.previousValue = this.previousValue ^ xored;
                break;
            case 3:
                this.leadingZeros = (int)this.bitInput.getLong(6);
                // The 6-bit length field holds length minus one, so lengths 1 to 64 fit. With 10
                // leading zeros and a field of 19, 20 bits are read and shifted left by 34
                // trailing zeros before the XOR.
                byte blockSize = (byte)((byte)this.bitInput.getLong(6) + 1);
                this.trailingZeros = 64-this.leadingZeros-blockSize;
                long longValue = bitInput.getLong(blockSize);
                xored = longValue << this.trailingZeros;
                this.previousValue = this.previousValue ^ xored;
                break;
            default:
        }
        return this.previousValue;
    }

}
