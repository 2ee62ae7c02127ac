package com.nq.sdk.net.approtocol;

import com.jallaren.codec.Compressor;
import com.jallaren.system.SystemInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Frames AV protocol messages as the cloud protocol does: a 16-byte header of four little-endian
 * ints (5, 1, 1, 0), then the XML deflated and XOR-ed by Compressor.
 */
public class PayloadCodec {
	private static final int HEADER_LENGTH = 16;

	public static byte[] encodePayload(String xml) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Four 4-byte ints make up the 16-byte header that decodePayload skips.
		out.write(SystemInfo.intToBytes(5));
		out.write(SystemInfo.intToBytes(1));
		out.write(SystemInfo.intToBytes(1));
		out.write(SystemInfo.intToBytes(0));
		out.write(Compressor.compress(xml.getBytes(StandardCharsets.UTF_8)));
		return out.toByteArray();
	}

	public static String decodePayload(byte[] data) {
		// The header is skipped without being checked. Data shorter than 16 bytes makes
		// copyOfRange throw.
		return new String(Compressor.decompress(Arrays.copyOfRange(data, HEADER_LENGTH, data.length)), StandardCharsets.UTF_8);
	}
}
