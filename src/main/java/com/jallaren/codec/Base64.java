/*
 * Encodes bytes to Base64 text, held as ASCII bytes, and decodes it back, using two lookup tables
 * built in the static block. encode sizes its output first, turns each 3-byte group into 4
 * characters and pads a last partial group with '='. It can also put CRLF after every 76
 * characters. decode drops each byte outside the alphabet, CR and LF included, strips trailing '='
 * and rebuilds 3 bytes from each 4 characters.
 */
package com.jallaren.codec;

public class Base64
{

    /**
     * Indexed by ASCII code, giving the 6-bit value, or -1 for bytes outside the alphabet, '='
     * included.
     */
    private static byte decodeTable[];
    /**
     * Maps each 6-bit value, 0 to 63, to its ASCII code; the inverse of decodeTable.
     */
    private static byte encodeTable[];
    static final byte lineSeparator[];

    /**
     * '=' (61) is accepted even though decodeTable marks it -1; negative bytes fail the c >= 0
     * test before the lookup, so the index is never negative.
     */
    private static boolean isValidChar(byte c)
    {
        if (c == 61)
            return true;
        else
            return c >= 0 && decodeTable[c] != -1;
    }

    public static byte[] encode(byte data[])
    {
        return encode(data, false);
    }

    public static byte[] encode(byte data[], boolean newLine)
    {
        // tail is the leftover bits, 0, 8 or 16, for 0, 1 or 2 bytes after the whole triplets. For
        // 5 bytes: tail 16, one triplet, so chunkSize is 8.
        int tail = (data.length * 8) % 24;
        int numberTriplets = (data.length * 8) / 24;
        int chunkSize = -1;
        if (tail != 0)
            chunkSize = (numberTriplets + 1) * 4;
        else
            chunkSize = numberTriplets * 4;
        int numOfChunks = -1;
        if (newLine)
        {
            if (lineSeparator.length == 0)
                numOfChunks = 0;
            else
                numOfChunks = (int)Math.ceil(chunkSize / 76F);
            chunkSize += lineSeparator.length * numOfChunks;
        }
        byte buffer[] = new byte[chunkSize];
        byte group[] = new byte[3];
        int nextSeparatorAt = 76;
        int separators = 0;
        int triplet = 0;
        int pos = 0;
        for (; triplet < numberTriplets; triplet++)
        {
            int i = triplet * 3;
            group[0] = data[i];
            group[1] = data[i + 1];
            group[2] = data[i + 2];
            int t1 = 15 & group[1];
            int t2 = 3 & group[0];
            // shift as if unsigned: clear the sign bits carried in by the arithmetic shift
            byte c1 = (byte)((group[0] & 0xffffff80) != 0 ? group[0] >> 2 ^ 0xffffffc0 : group[0] >> 2);
            byte c2 = (byte)((group[1] & 0xffffff80) != 0 ? group[1] >> 4 ^ 0xfffffff0 : group[1] >> 4);
            byte c3 = (byte)((group[2] & 0xffffff80) != 0 ? group[2] >> 6 ^ 0xfffffffc : group[2] >> 6);
            // Splits 24 bits into four 6-bit indices. For "Man" (77, 97, 110): 19, 1<<4|6 = 22,
            // 1<<2|1 = 5 and 46 give "TWFu".
            buffer[pos] = encodeTable[c1];
            buffer[pos + 1] = encodeTable[c2 | t2 << 4];
            buffer[pos + 2] = encodeTable[c3 | t1 << 2];
            buffer[pos + 3] = encodeTable[group[2] & 0x3f];
            pos += 4;
            // insert a line separator after every 76 output characters
            if (newLine && pos == nextSeparatorAt)
            {
                System.arraycopy(lineSeparator, 0, buffer, pos, lineSeparator.length);
                separators++;
                // Counts the separators already written: after the first one, the next goes at
                // 76*2 + 2 = 154.
                nextSeparatorAt = 76 * (separators + 1) + lineSeparator.length * separators;
                pos += lineSeparator.length;
            }
        }

        int tailStart = triplet * 3;
        // One leftover byte gives two characters and "==": "M" (77) gives 19 and (77&3)<<4 = 16,
        // so "TQ==".
        if (tail == 8)
        {
            group[0] = data[tailStart];
            int t2 = 3 & group[0];
            byte c1 = (byte)((group[0] & 0xffffff80) != 0 ? group[0] >> 2 ^ 0xffffffc0 : group[0] >> 2);
            buffer[pos] = encodeTable[c1];
            buffer[pos + 1] = encodeTable[t2 << 4];
            buffer[pos + 2] = 61;
            buffer[pos + 3] = 61;
        } else
        if (tail == 16)
        {
            group[0] = data[tailStart];
            group[1] = data[tailStart + 1];
            int t1 = 15 & group[1];
            int t2 = 3 & group[0];
            byte c1 = (byte)((group[0] & 0xffffff80) != 0 ? group[0] >> 2 ^ 0xffffffc0 : group[0] >> 2);
            byte c2 = (byte)((group[1] & 0xffffff80) != 0 ? group[1] >> 4 ^ 0xfffffff0 : group[1] >> 4);
            buffer[pos] = encodeTable[c1];
            buffer[pos + 1] = encodeTable[c2 | t2 << 4];
            buffer[pos + 2] = encodeTable[t1 << 2];
            buffer[pos + 3] = 61;
        }
        // Writes the last line's separator into the last two bytes when that line was shorter than
        // 76 characters. A line of exactly 76 already got its separator in the loop, and then
        // separators equals numOfChunks.
        if (newLine && separators < numOfChunks)
            System.arraycopy(lineSeparator, 0, buffer, chunkSize - lineSeparator.length, lineSeparator.length);
        return buffer;
    }

    public static byte[] decode(byte data[])
    {
        // Strips CR/LF and other non-alphabet bytes, so the line-broken output of encode decodes
        // directly.
        byte normalizedData[] = discardInvalid(data);
        int chunkLength = normalizedData.length;
        if (chunkLength == 0)
            return new byte[0];
        // Integer division: characters after the last whole group of four are not decoded.
        int numberOfChunks = chunkLength / 4;
        int realChunkLength = chunkLength;
        // skip the trailing padding characters
        int idx = normalizedData.length - 1;
        // Counts trailing '=' only; this runs at least once, since the array is not empty here.
        do
        {
            if (normalizedData[idx] != 61)
                break;
            realChunkLength--;
            idx--;
        } while (idx >= 0);
        if (realChunkLength == 0)
            return new byte[0];
        // Each group of four yields one byte fewer than its unpadded characters: "TWE=" leaves 3
        // characters and 1 group, so 2 bytes.
        byte buffer[] = new byte[realChunkLength - numberOfChunks];
        int pos = 0;
        for (int i = 0; i < numberOfChunks; i++)
        {
            int chars[] = new int[4];
            chars[0] = normalizedData[i * 4];
            chars[1] = normalizedData[i * 4 + 1];
            chars[2] = normalizedData[i * 4 + 2];
            chars[3] = normalizedData[i * 4 + 3];
            int values[] = new int[4];
            values[0] = decodeTable[chars[0]];
            values[1] = decodeTable[chars[1]];
            // "xx==" gives one byte and "xxx=" gives two; the padding characters are never looked
            // up, because decodeTable has -1 for '='.
            if (chars[2] == 61 || chars[3] == 61)
            {
                if (chars[2] == 61)
                    buffer[pos] = (byte)(values[0] << 2 | values[1] >> 4);
                else
                if (chars[3] == 61)
                {
                    values[2] = decodeTable[chars[2]];
                    buffer[pos] = (byte)(values[0] << 2 | values[1] >> 4);
                    buffer[pos + 1] = (byte)((15 & values[1]) << 4 | 15 & values[2] >> 2);
                }
            } else
            {
                values[2] = decodeTable[chars[2]];
                values[3] = decodeTable[chars[3]];
                buffer[pos] = (byte)(values[0] << 2 | values[1] >> 4);
                buffer[pos + 1] = (byte)((15 & values[1]) << 4 | 15 & values[2] >> 2);
                buffer[pos + 2] = (byte)(values[2] << 6 | values[3]);
            }
            pos += 3;
        }

        return buffer;
    }

    /**
     * Keeps the valid bytes in their order and copies them into an array of exactly the kept
     * length.
     */
    static byte[] discardInvalid(byte data[])
    {
        byte buffer[] = new byte[data.length];
        int idx = 0;
        for (int i = 0; i < data.length; i++)
            if (isValidChar(data[i]))
            {
                buffer[idx] = data[i];
                idx++;
            }

        byte normalizedData[] = new byte[idx];
        System.arraycopy(buffer, 0, normalizedData, 0, idx);
        return normalizedData;
    }

    static 
    {
        int i;
        lineSeparator = "\r\n".getBytes();
        decodeTable = new byte[255];
        encodeTable = new byte[64];
        for (i = 0; i < 255; i++)
            decodeTable[i] = -1;

        // 'A'..'Z' map to 0..25, 'a'..'z' to 26..51, '0'..'9' to 52..61, '+' to 62 and '/' to 63;
        // encodeTable below is built as the exact inverse.
        for (i = 90; i >= 65; i--)
            decodeTable[i] = (byte)(i - 65);

        for (i = 122; i >= 97; i--)
            decodeTable[i] = (byte)((i - 97) + 26);

        for (i = 57; i >= 48; i--)
            decodeTable[i] = (byte)((i - 48) + 52);

        decodeTable[43] = 62;
        decodeTable[47] = 63;
        for (i = 0; i <= 25; i++)
            encodeTable[i] = (byte)(i + 65);

        i = 26;
        for (int idx = 0; i <= 51; idx++)
        {
            encodeTable[i] = (byte)(idx + 97);
            i++;
        }

        i = 52;
        for (int idx = 0; i <= 61; idx++)
        {
            encodeTable[i] = (byte)(idx + 48);
            i++;
        }

        encodeTable[62] = 43;
        encodeTable[63] = 47;
    }
}
