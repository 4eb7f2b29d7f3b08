/*
 * Decodes a whole Base64 byte array by wrapping it in byte-array streams and pumping it through
 * Base64InputStream in 1024-byte chunks. Malformed input surfaces from decodeBase64 as a
 * RuntimeException wrapping the stream's IOException.
 */
package com.example.mysdk.aes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Base64Decoder {

	public static byte[] decodeBase64(byte[] base64Data) throws RuntimeException {
		ByteArrayInputStream instr = new ByteArrayInputStream(base64Data);
		ByteArrayOutputStream outstr = new ByteArrayOutputStream();
		try {
			decodeBase64Stream(instr, outstr);
		} catch (IOException ioe) {
			throw new RuntimeException("Unexpected I/O error", ioe);
		} finally {
			try {
				instr.close();
			} catch (Throwable ignore) {
			}
			try {
				outstr.close();
			} catch (Throwable ignore) {
			}
		}
		// Still valid after the close above, since closing a ByteArrayOutputStream keeps its
		// contents.
		return outstr.toByteArray();
	}

	public static void decodeBase64Stream(InputStream inbase64, OutputStream outstr) throws IOException {

		InputStream instr = new Base64InputStream(inbase64);
		copyStream(instr, outstr);
	}

	private static void copyStream(InputStream in, OutputStream out) throws IOException {

		byte[] buffer = new byte[1024];
		// Ends only when the decoding stream reports -1.
		for (;;) {
			int read = in.read(buffer);
			if (read == -1) {
				break;
			}
			out.write(buffer, 0, read);
		}
	}
}
