/*
 * Compresses a series of doubles into a binary file. The file starts with a 16-byte header holding
 * the first and last tick of the whole data. Then each non-overlapping 1000-tick window gets its
 * own header followed by a bit-packed block. In a block, ticks are written as delta-of-delta codes
 * and values as XORs against the previous value's bits. The write loop and the bit helpers share
 * the buffer, the partial byte, its free-bit count and the previous tick, delta and XOR window.
 * All of these are reset per window, so one instance must not run two writes at once.
 */
package unnamed;

import com.ibm.research.time_series.core.functions.UnaryMapFunction;
import com.ibm.research.time_series.core.io.TimeSeriesWriteFormat;
import com.ibm.research.time_series.core.observation.Observation;
import com.ibm.research.time_series.core.utils.ObservationCollection;
import com.ibm.research.time_series.core.utils.Segment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * This writer segments data into 1000 timeticks and compresses with gorilla, while writing out a file where each
 * entry has the compressed bytes preceded by 24 bytes - 8 for start tick, 8 for ending tick, 4 for byte length for
 * each entry, and 4 for whether or not there are more entries in the file.
 */
public final class GorillaWriteFormat implements TimeSeriesWriteFormat<Double> {
    /**
     * Each prefix fills the top bits of its field width: 0x100 in 9 bits is 10 followed by 7 value
     * bits, 0xc00 in 12 bits is 110 followed by 9, and 0xe000 in 16 bits is 1110 followed by 12.
     */
    private static int prefix9 = 0x100;
    private static int prefix12 = 0xc00;
    private static int prefix16 = 0xe000;

    private ByteBuffer buffer;

    /**
     * Bits are packed most significant first into currentByte. bitsLeft counts its free low bits,
     * and the byte is appended to buffer when that count reaches zero.
     */
    private byte currentByte;
    private long previousValueBits = 0;
    private long previousTimeTick = 0;
    private int previousDelta = 0;
    private int bitsLeft = Byte.SIZE;
    /**
     * Starting at Integer.MAX_VALUE makes the first nonzero XOR of a block fail the window test,
     * so it always writes the full leading-zero and length header.
     */
    private int prevLeadingZeros = Integer.MAX_VALUE;
    private int prevTrailingZeros = 0;

    private String path;

    public GorillaWriteFormat(String path) {
        this.path = path;
    }

    @Override
    public final void write(ObservationCollection<Double> data, UnaryMapFunction<Double, String> serializer, Map<String, Object> configs) {
        File file = new File(this.path);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Windows are 1000 ticks long and step by 1000, so they do not overlap.
            ObservationCollection<Segment<Double>> segments = data.toTimeSeries().segment(1000L, 1000L, false).materialize();
            ByteBuffer buf = ByteBuffer.allocate(16);

            buf.putLong(data.first().getTimeTick()); // beginning index
            buf.putLong(data.last().getTimeTick()); // ending index

            fos.write(buf.array());

            int i = 0;
            for (Observation<Segment<Double>> segment : segments) {
                this.buffer = ByteBuffer.allocate(4096);
                this.currentByte = this.buffer.get(this.buffer.position());
                this.previousValueBits = 0;
                this.previousTimeTick = 0;
                this.previousDelta = 0;
                this.bitsLeft = 8;
                this.prevLeadingZeros = Integer.MAX_VALUE;
                this.prevTrailingZeros = 0;

                this.writeBits(segment.getTimeTick(), Long.SIZE);
                boolean firstObservation = true;
                for (Observation<Double> o : segment.getValue()) {
                    if (firstObservation) {
                        firstObservation = false;
                        // The first observation is stored uncompressed: its offset from the window
                        // start in 27 bits, then the raw 64 bits of its value.
                        this.previousDelta = (int) (o.getTimeTick() - segment.getTimeTick());
                        this.previousTimeTick = o.getTimeTick();
                        this.previousValueBits = Double.doubleToRawLongBits(o.getValue());
                        this.writeBits(this.previousDelta, 27);
                        this.writeBits(this.previousValueBits, Long.SIZE);
                    } else {
                        int newDelta;
                        int deltaOfDelta;

                        // Write out data in compressed form.
                        // 1. Delta encoding time
                        if ((deltaOfDelta = (newDelta = (int) (o.getTimeTick() - this.previousTimeTick)) - this.previousDelta) == 0) {
                            this.writeZeroBit();
                        } else {
                            // Zigzag mapping turns the nonzero signed delta-of-delta into a
                            // positive number, then one is subtracted: -1 becomes 0, 1 becomes 1,
                            // and 64 becomes 128 and then 127.
                            int absValue = (deltaOfDelta << 1) ^ (deltaOfDelta >> Integer.SIZE - 1);
                            absValue--;

                            // The case is chosen by the exact bit length of absValue. For example,
                            // 127 has length 7 and is written as 1 0 1111111 in 9 bits. Lengths
                            // matching no case, including 0 for absValue 0, take the 4-bit 1111
                            // tag and a full 32-bit value.
                            switch(Integer.SIZE - Integer.numberOfLeadingZeros(absValue)) {
                                case 9 - 2:
                                    this.writeBits(absValue | GorillaWriteFormat.prefix9, 9);
                                    break;
                                case 9:
                                    this.writeBits(absValue | GorillaWriteFormat.prefix12, 12);
                                    break;
                                case 12:
                                    this.writeBits(absValue | GorillaWriteFormat.prefix16, 16);
                                    break;
                                default:
                                    this.writeBits(0b1111L, 4);
                                    this.writeBits(absValue, Integer.SIZE);
                                    break;
                            }
                            this.previousDelta = newDelta;
                        }

                        this.previousTimeTick = o.getTimeTick();

                        // 2. Xor encoding of payload
                        long xor, valueBits = Double.doubleToRawLongBits(o.getValue());
                        xor = this.previousValueBits ^ valueBits;
                        this.previousValueBits = valueBits;

                        if (xor == 0) {
                            this.writeZeroBit();
                        } else {
                            int leadingZeros = Long.numberOfLeadingZeros(xor), trailingZeros = Long.numberOfTrailingZeros(xor);
                            int meaningfulBits;

                            this.writeOneBit();
                            // When the new XOR's meaningful bits fall inside the previous window,
                            // only a 0 and the bits in that window are written, and the stored
                            // window is kept.
                            if (leadingZeros >= this.prevLeadingZeros && trailingZeros >= this.prevTrailingZeros) {
                                this.writeZeroBit();
                                this.writeBits(xor >>> this.prevTrailingZeros, Long.SIZE - this.prevLeadingZeros - this.prevTrailingZeros);
                            } else {
                                // Otherwise the header is 1, then six bits of leading zeros, then
                                // six bits of length minus one, so a length of 64 is stored as 63.
                                // Example: leading 12 and trailing 40 give length 12, written as
                                // 001100, 001011, then 12 bits.
                                this.writeOneBit();
                                meaningfulBits = Long.SIZE - leadingZeros - trailingZeros;
                                this.writeBits(leadingZeros, 6);
                                this.writeBits(meaningfulBits - 1, 6);
                                this.writeBits(xor >>> trailingZeros, meaningfulBits);

                                this.prevLeadingZeros = leadingZeros;
                                this.prevTrailingZeros = trailingZeros;
                            }
                        }
                    }
                }

                // The end marker reuses the 1111 tag of the widest time form with all 32 payload
                // bits set, followed by one zero bit.
                this.writeBits(0b1111L, 4); // 1111
                this.writeBits(-1, 32); // 11111111 11111111 11111111 11111111
                this.writeZeroBit();

                // Forcing bitsLeft to zero appends the partial byte with its unused low bits zero.
                // If the last bit already completed a byte, this appends one all-zero byte.
                this.bitsLeft = 0;
                this.flushByteIfFull();

                // After doubleBuffer the buffer is direct and has no accessible array, so its used
                // bytes are copied into a heap buffer of exactly that size. A buffer that never
                // grew returns its whole 4096-byte backing array, so the length field is then
                // 4096.
                if (this.buffer.isDirect()) {
                    ByteBuffer realBuf = ByteBuffer.allocate(this.buffer.position());
                    this.buffer.flip();
                    realBuf.put(this.buffer);
                    realBuf.position(realBuf.capacity());
                    this.buffer = realBuf;
                }
                byte[] compressed = this.buffer.array();

                buf = ByteBuffer.allocate(24);
                buf.putLong(segment.getValue().start);
                buf.putLong(segment.getValue().end);
                buf.putInt(compressed.length);
                buf.putInt(i == segments.size() - 1 ? 0 : 1); // whether or not there is more

                fos.write(buf.array());
                fos.write(compressed);

                i++;
            }

            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Called only when the buffer is full, so the old capacity equals the old position and becomes
     * the write position in a buffer twice as large.
     */
    private void doubleBuffer() {
        ByteBuffer newBuffer = ByteBuffer.allocateDirect(this.buffer.capacity() << 1);
        this.buffer.flip();
        newBuffer.put(this.buffer);
        newBuffer.position(this.buffer.capacity());
        this.buffer = newBuffer;
    }

    private void flushByteIfFull() {
        if (this.bitsLeft == 0) {
            this.buffer.put(this.currentByte);
            if (!this.buffer.hasRemaining()) {
                this.doubleBuffer();
            }
            // Doubling must come first: this absolute read would throw if the position equalled
            // the capacity.
            this.currentByte = this.buffer.get(this.buffer.position());
            this.bitsLeft = Byte.SIZE;
        }
    }

    /**
     * Example with 3 free bits and value 10110 in 5 bits: the first pass writes 101 into the low 3
     * bits and flushes the byte. The second pass writes 10 into the top of a new byte, leaving 6
     * bits free.
     */
    private void writeBits(long value, int bitsToWrite) {
        while (bitsToWrite > 0) {
            int shiftSize;
            if ((shiftSize = bitsToWrite - this.bitsLeft) >= 0) {
                // Writing exactly the bits this currentByte has left (current bits left) to fill it up.
                this.currentByte |= (byte) ((value >> shiftSize) & ((1 << this.bitsLeft) - 1));
                bitsToWrite -= this.bitsLeft;
                this.bitsLeft = 0;
            } else {
                // Moving last available bits to the correct position in currentByte and adding extra start 0s to it.
                this.currentByte |= (byte) (value << (this.bitsLeft - bitsToWrite));
                this.bitsLeft -= bitsToWrite;
                bitsToWrite = 0;
            }
            this.flushByteIfFull();
        }
    }

    private void writeZeroBit() {
        this.bitsLeft--;
        this.flushByteIfFull();
    }

    private void writeOneBit() {
        // Sets the highest free bit. writeZeroBit needs no OR because free bits are already zero.
        this.currentByte |= 0x1 << (this.bitsLeft - 1);
        this.bitsLeft--;
        this.flushByteIfFull();
    }
}
