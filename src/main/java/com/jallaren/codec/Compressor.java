package com.jallaren.codec;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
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
     * are closed whether or not an exception is thrown.
     */
    public static void inflateFile(String fromFilename, String toFilename)
        throws IOException
    {
        FileInputStream dis = new FileInputStream(fromFilename);
        InflaterInputStream iis = new InflaterInputStream(dis);
        FileOutputStream zdos = null;
        try
        {
            zdos = new FileOutputStream(toFilename);
            byte buffer[] = new byte[1024];
            do
            {
                int n = iis.read(buffer);
                if (n != -1)
                    zdos.write(buffer, 0, n);
                else
                    break;
            } while (true);
        }
        finally
        {
            iis.close();
            dis.close();
            if (zdos != null)
                zdos.close();
        }
    }

    /**
     * Works in place on src and returns the same array; toggleXor does the same with the same key.
     */
    public static byte[] xorBytes(byte src[])
    {
        for (int i = 0; i < src.length; i++)
            src[i] ^= xorKey;

        return src;
    }

    public static byte[] toggleXor(byte src[])
    {
        for (int i = 0; i < src.length; i++)
            src[i] ^= xorKey;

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
            compresser.end();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return byteArrOutput.toByteArray();
    }

    /**
     * Throws IllegalArgumentException when the data is not a whole zlib stream, corrupt or cut
     * short, so that no caller takes part of it for the message.
     */
    public static byte[] inflate(byte data[])
    {
        ByteArrayOutputStream byteArrOutput = new ByteArrayOutputStream();
        int realLength = -1;
        Inflater decompresser = new Inflater();
        try
        {
            decompresser.setInput(data, 0, data.length);
            byte buffer[] = new byte[1024];
            // Stops when inflate returns 0, either at the end of the stream or when it needs more
            // input or a dictionary; only the first is a whole stream.
            do
            {
                if (realLength == 0)
                    break;
                realLength = decompresser.inflate(buffer);
                byteArrOutput.write(buffer, 0, realLength);
            } while (true);
            if (!decompresser.finished())
                throw new DataFormatException("incomplete zlib stream");
        }
        catch (DataFormatException e)
        {
            throw new IllegalArgumentException(e);
        }
        finally
        {
            decompresser.end();
        }
        return byteArrOutput.toByteArray();
    }

    /**
     * XOR key shared by xorBytes and toggleXor; changing it makes earlier compress output
     * unreadable by decompress.
     */
    static int xorKey = 110;

}
