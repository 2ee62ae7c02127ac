/*
 * XORs each byte of the caller's array in place with Compressor.xorKey and returns that same
 * array, so encode and decode are identical and each undoes the other.
 */
package com.jallaren.codec;

public class XorCipher
{

    public XorCipher()
    {
    }

    public static byte[] encode(byte src[])
    {
        for (int i = 0; i < src.length; i++)
            src[i] ^= Compressor.xorKey;

        return src;
    }

    public static byte[] decode(byte src[])
    {
        for (int i = 0; i < src.length; i++)
            src[i] ^= Compressor.xorKey;

        return src;
    }
}
