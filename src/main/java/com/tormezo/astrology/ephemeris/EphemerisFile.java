/*
 * Reads one body's positions for a run of years from an asset file and interpolates a longitude
 * and daily speed for a chart's date. The constructor loads the whole file and parses its header:
 * a label, one step length in hours per year, and a table of entry lengths. From these it computes
 * where four blocks start: the short entries, a start angle per step, a scale per step, and an
 * entry index per step. fillPosition finds the step holding the date, reads its angle, scale and
 * index, decodes that entry through getSegment on first use, and interpolates within it. Every
 * reader moves the shared readPos, so each lookup sets it first.
 */
package com.tormezo.astrology.ephemeris;

import android.widget.Toast;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.chart.ChartData;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class EphemerisFile {
    public boolean useExternalCalc;
    /**
     * Decoded entries by index, filled on first request by getSegment.
     */
    short[][] entryCache;
    /**
     * Steps per year: the hours in the year divided by that year's step length, plus one; e.g.
     * 8760 hours in 24-hour steps gives 366.
     */
    int[] segmentCounts;
    /**
     * Running totals of segmentCounts, so segmentOffsets[year] is the first step of that year in
     * each per-step block.
     */
    int[] segmentOffsets;
    int totalSegments;
    private int baseYear;
    private byte[] data;
    private String fileName;
    /**
     * Byte offset where the entry block starts.
     */
    int headerEnd;
    private String label;
    private int bodyIndex;
    private int[] entryOffsets;
    private int entryCount;
    private int[] entryLengths;
    private int lookupStart;
    private int rangeCount;
    private int[] rangeLengths;
    private int readPos;
    private int shortStart;
    private int floatStart;

    public EphemerisFile(int baseYear, int bodyIndex) {
        this.headerEnd = 0;
        this.lookupStart = 0;
        this.floatStart = 0;
        this.shortStart = 0;
        this.useExternalCalc = false;
        this.bodyIndex = bodyIndex;
        this.baseYear = baseYear;
        // e.g. baseYear 2000 and body 3 open "20/2000_3.eph3c".
        fileName = (baseYear + "").substring(0, 2) + "/" + baseYear + "_" + bodyIndex + ".eph3c";
        this.useExternalCalc = false;
        if (!this.useExternalCalc) {
            loadFile();
            this.readPos = 0;
            // Header order: label length and text, range count, one step length per range, three
            // skipped bytes, entry count, one length per entry, then four skipped bytes.
            this.label = readString(readUnsignedByte());
            this.rangeCount = readUnsignedByte();
            this.rangeLengths = new int[this.rangeCount];
            readRanges(this.rangeLengths);
            this.readPos += 3;
            this.entryCount = readOffsetShort();
            this.entryOffsets = new int[(this.entryCount + 1)];
            this.entryLengths = new int[this.entryCount];
            int sum = readSegments(this.entryLengths, this.entryOffsets, 2);
            this.readPos += 4;
            this.headerEnd = this.readPos;
            // Each block is followed by a four-byte gap. Entries take two bytes per short and the
            // angle and scale blocks four bytes per step; e.g. 100 shorts after headerEnd 50 put
            // lookupStart at 254.
            this.lookupStart = (sum * 2) + this.headerEnd + 4;
            this.floatStart = (this.totalSegments * 4) + this.lookupStart + 4;
            this.shortStart = (this.totalSegments * 4) + this.floatStart + 4;
            // The four bytes before the velocity block are expected to be 0, 1, 0, 1
            if (!(data[this.floatStart - 4] == (byte) 0 && data[this.floatStart - 3] == (byte) 1 &&
                    data[this.floatStart - 2] == (byte) 0 && data[this.floatStart - 1] == (byte) 1)) {
                int errorBody = bodyIndex + 1;
            }
            this.entryCache = new short[this.entryCount][];
        }
    }

    /**
     * Reads a big-endian float at readPos and advances four bytes.
     */
    private float readFloat() {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(data[this.readPos]);
        buffer.put(this.data[this.readPos + 1]);
        buffer.put(this.data[this.readPos + 2]);
        buffer.put(this.data[this.readPos + 3]);
        float value = buffer.getFloat(0);
        this.readPos += 4;
        return value;
    }

    /**
     * Reads one length byte per entry and returns their sum; offsets[i] is the byte start of entry
     * i at size bytes per element.
     */
    private int readSegments(int[] out, int[] offsets, int size) {
        offsets[0] = 0;
        int sum = 0;

        for (int i = 0; i < out.length; i++) {
            out[i] = readUnsignedByte();
            offsets[i + 1] = offsets[i] + (out[i] * size);
            sum += out[i];
        }

        return sum;
    }

    /**
     * Also builds segmentCounts, segmentOffsets and totalSegments; the year passed to daysInYear
     * is baseYear plus the range index.
     */
    private void readRanges(int[] out) {
        this.segmentCounts = new int[out.length];
        this.segmentOffsets = new int[(out.length + 1)];
        this.segmentOffsets[0] = 0;
        this.totalSegments = 0;
        for (int i = 0; i < out.length; i++) {
            out[i] = readUnsignedByte();
            this.segmentCounts[i] = ((int) Math.ceil((double) ((Calculations.daysInYear(this.baseYear + i) * 24) / out[i]))) + 1;
            this.segmentOffsets[i + 1] = this.segmentOffsets[i] + this.segmentCounts[i];
            this.totalSegments += this.segmentCounts[i];
        }
    }

    /**
     * Shifts the signed big-endian short up by 32768 to give 0 to 65535; bytes 0x80 0x00 give 0.
     */
    private int readOffsetShort() {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(this.data[this.readPos]);
        buffer.put(this.data[this.readPos + 1]);
        int value = buffer.getShort(0) - ((int) -32768);
        this.readPos += 2;
        return value;
    }

    /**
     * Decodes with the platform default charset.
     */
    private String readString(int length) {
        String value = new String(Arrays.copyOfRange(this.data, this.readPos, this.readPos + length));
        this.readPos += length;
        return value;
    }

    private short readShort() {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(this.data[this.readPos]);
        buffer.put(this.data[this.readPos + 1]);
        short value = buffer.getShort(0);
        this.readPos += 2;
        return value;
    }

    /**
     * Stored with an offset of 128: byte -128 reads as 0 and byte 0 as 128.
     */
    private int readUnsignedByte() {
        int value = this.data[this.readPos] + 128;
        this.readPos++;
        return value;
    }

    /**
     * Sizes the buffer from available() and reads once; on an exception data stays null, and the
     * header reads that follow fail.
     */
    private void loadFile() {
        try {
            InputStream openStream = AppGlobals.appContext.getAssets().open(this.fileName);
            this.data = new byte[openStream.available()];
            openStream.read(this.data);
            openStream.close();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Start angle of step index within year period.
     */
    public float getPosition(int period, int index) {
        this.readPos = this.lookupStart + (this.segmentOffsets[period] * 4) + (index * 4);
        return readFloat();
    }

    /**
     * Writes the longitude, percent of dailyMotion and speed for this body into data, taking the
     * date from source; years outside the file give zeros.
     */
    public void fillPosition(ChartData source, ChartData data) {
        // With useExternalCalc, element 0 of the array filled by swissEph.a is the longitude and
        // element 3 is the speed.
        if (this.useExternalCalc) {
            double[] position = new double[6];
            int ephemerisBody = HouseCalculator.bodyNumbers[bodyIndex];
            source.recalculate();
            HouseCalculator.swissEph.a(source.julianDay, ephemerisBody, 260, position, HouseCalculator.errorMessage);
            if (HouseCalculator.errorMessage.length() != 0) {
                Toast.makeText(AppGlobals.appContext, HouseCalculator.errorMessage.toString(), 1).show();
                HouseCalculator.errorMessage = new StringBuffer();
            }
            data.planetData.values[data.planetData.longitudeOffset + this.bodyIndex] = (float) position[0];
            float speed1 = (float) position[3];
            float[] fArr = data.planetData.values;
            int i = data.planetData.percentOffset;
            int i2 = this.bodyIndex;
            float f = AppGlobals.dailyMotion[this.bodyIndex] == 0.0d ? 0.0f : (float) ((((double) speed1) / AppGlobals.dailyMotion[this.bodyIndex]) * 100.0d);
            fArr[i2 + i] = f;
            data.planetData.values[data.planetData.speedOffset + this.bodyIndex] = speed1;
            return;
        }
        // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH (0-based), DAY_OF_MONTH,
        // HOUR_OF_DAY, MINUTE and SECOND.
        int year = source.calendar.get(1);
        int month = source.calendar.get(2) + 1;
        int day = source.calendar.get(5);
        int hour = source.calendar.get(11);
        float minute = ((float) source.calendar.get(12)) + (((float) source.calendar.get(13)) / 60.0f);
        int period = year - this.baseYear;
        if (period < 0 || period >= this.rangeCount) {
            data.planetData.values[data.planetData.longitudeOffset + this.bodyIndex] = 0.0f;
            data.planetData.values[data.planetData.percentOffset + this.bodyIndex] = 0.0f;
            data.planetData.values[data.planetData.speedOffset + this.bodyIndex] = 0.0f;
            return;
        }
        int rangeInMinutes = this.rangeLengths[period] * 60;
        // Minutes since the start of the year, e.g. 2 January 06:30 gives 1440 + 390 = 1830.
        float f2 = (Calculations.dayOfYear(day, month, year) - 1) * 24 * 60 + (hour * 60 + minute);
        if (f2 < 0.0f) {
            f2 = 0.0f;
        }
        // With 24-hour steps that is step 1, with 390 minutes left over.
        int pos = (int) (f2 / ((float) rangeInMinutes));
        float startAngle = getPosition(period, pos);
        float remainingMinutes = f2 - ((float) (pos * rangeInMinutes));
        int idx = getIndex(period, pos);
        if (this.bodyIndex == 9) {
        }
        // An index outside the cache falls back to entry 0.
        short[] seg = getSegment(idx < 0 || idx > this.entryCache.length - 1 ? 0 : idx);
        // The step is split evenly over the entry's values, rounded up; e.g. 1440 minutes over 48
        // values gives 30-minute parts.
        int segLenMinutes = (int) Math.ceil((((double) rangeInMinutes) / ((double) ((seg.length + 1) - 1))));
        int offsetInSeg = (int) (remainingMinutes / ((float) segLenMinutes));
        int nextPos = offsetInSeg + 1;
        float rangeInSeg = remainingMinutes - ((float) (segLenMinutes * offsetInSeg));
        float velocity = getVelocity(period, pos);
        // Entry values are fractions of the scale, with 32767 meaning the whole scale, counted
        // from the step's start angle; part 0 starts at the start angle itself.
        float f3 = offsetInSeg != 0 ? Calculations.normalizeDegrees(((((float) seg[offsetInSeg - 1]) / 32767.0f) * velocity) + startAngle) : startAngle;
        float minutesInRegular = Calculations.normalizeDegrees(startAngle + (velocity * (((float) seg[offsetInSeg]) / 32767.0f)));
        // Linear interpolation along the shorter arc between the part's two ends, wrapped to [0,
        // 360).
        float cusp = Calculations.normalizeDegrees(Calculations.angleDifference(minutesInRegular, f3) * (rangeInSeg / ((float) segLenMinutes)) + f3);
        data.planetData.values[data.planetData.longitudeOffset + this.bodyIndex] = cusp;
        // Degrees per day: the part's arc over its length in days, e.g. 30 minutes is 1/48 day.
        float computedSpeed = Calculations.angleDifference(minutesInRegular, f3) / (((float) segLenMinutes) / 60.0f / 24.0f);
        float[] fArr2 = data.planetData.values;
        int i3 = data.planetData.percentOffset;
        int i4 = this.bodyIndex;
        // Percent of the body's dailyMotion, or 0 when that is 0.
        float f4 = AppGlobals.dailyMotion[this.bodyIndex] == 0.0d ? 0.0f : (float) ((((double) computedSpeed) / AppGlobals.dailyMotion[this.bodyIndex]) * 100.0d);
        fArr2[i4 + i3] = f4;
        data.planetData.values[data.planetData.speedOffset + this.bodyIndex] = computedSpeed;
    }

    public short[] getSegment(int entryIndex) {
        int planetId = this.bodyIndex;
        if (this.entryCache[entryIndex] == null) {
            loadEntry(entryIndex);
        }
        return this.entryCache[entryIndex];
    }

    public float getVelocity(int period, int index) {
        this.readPos = this.floatStart + (this.segmentOffsets[period] * 4) + (index * 4);
        return readFloat();
    }

    /**
     * Reads the entry's shorts starting at headerEnd plus the entry's byte offset.
     */
    public void loadEntry(int entryIndex) {
        this.entryCache[entryIndex] = new short[this.entryLengths[entryIndex]];
        this.readPos = this.headerEnd + this.entryOffsets[entryIndex];
        for (int i = 0; i < this.entryCache[entryIndex].length; i++) {
            this.entryCache[entryIndex][i] = readShort();
        }
    }

    /**
     * Entry index for a step, stored offset by 32768.
     */
    public int getIndex(int period, int index) {
        this.readPos = this.shortStart + (this.segmentOffsets[period] * 2) + (index * 2);
        return readOffsetShort();
    }
}
