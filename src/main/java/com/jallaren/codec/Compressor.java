package com.jallaren.codec;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class Compressor
{

    public Compressor()
    {
    }

    /**
     * Reads zlib-compressed data from one file and writes the inflated bytes to another; streams
     * are closed only when no exception is thrown.
     */
    public static void inflateFile(String fromFilename, String toFilename)
        throws IOException
    {
        FileInputStream dis = new FileInputStream(fromFilename);
        InflaterInputStream iis = new InflaterInputStream(dis);
        FileOutputStream zdos = new FileOutputStream(toFilename);
        byte buffer[] = new byte[1024];
        do
        {
            int n = iis.read(buffer);
            if (n != -1)
                zdos.write(buffer, 0, n);
            else
                break;
        } while (true);
        iis.close();
        dis.close();
        zdos.close();
    }

    /**
     * Works in place on src and returns the same array; toggleXor does the same with the same key.
     */
    public static byte[] xorBytes(byte src[])
    {
        for (int i = 0; i < src.length; i++)
            src[i] ^= (byte)xorKey;

        return src;
    }

    public static byte[] toggleXor(byte src[])
    {
        for (int i = 0; i < src.length; i++)
            src[i] ^= (byte)xorKey;

        return src;
    }

    /**
     * Deflates first, then XORs; decompress undoes the steps in reverse order.
     */
    public static byte[] compress(byte src[])
    {
        return toggleXor(deflate(src));
    }

    public static byte[] decompress(byte src[])
    {
        return inflate(xorBytes(src));
    }

    public static byte[] deflate(byte data[])
    {
        ByteArrayOutputStream byteArrOutput = new ByteArrayOutputStream();
        try
        {
            int size = -1;
            byte buffer[] = new byte[100];
            Deflater compresser = new Deflater();
            compresser.setInput(data);
            compresser.finish();
            // Repeats until deflate returns 0 bytes, which after finish() marks that all output
            // has been taken.
            do
            {
                if (size == 0)
                    break;
                size = compresser.deflate(buffer);
                byteArrOutput.write(buffer, 0, size);
            } while (true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return byteArrOutput.toByteArray();
    }

    public static byte[] inflate(byte data[])
    {
        ByteArrayOutputStream byteArrOutput = new ByteArrayOutputStream();
        int realLength = -1;
        try
        {
            Inflater decompresser = new Inflater();
            decompresser.setInput(data, 0, data.length);
            byte buffer[] = new byte[1024];
            // Stops when inflate returns 0, either at the end of the stream or when it needs more
            // input or a dictionary.
            do
            {
                if (realLength == 0)
                    break;
                realLength = decompresser.inflate(buffer);
                byteArrOutput.write(buffer, 0, realLength);
            } while (true);
            decompresser.end();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return byteArrOutput.toByteArray();
    }

    /**
     * XOR key shared by xorBytes and toggleXor; changing it makes earlier compress output
     * unreadable by decompress.
     */
    static int xorKey = 110;

}
