/*
 * Turns a stream of Base64 characters into decoded bytes, one at a time. read serves bytes from
 * the decoded buffer and calls fillDecoded to decode the next four-character group when the buffer
 * runs dry. Line breaks are skipped, and any other character outside the alphabet throws. A group
 * that ends in padding must be the last in the source.
 */
package com.example.mysdk.aes;

import java.io.IOException;
import java.io.InputStream;

public class Base64InputStream extends java.io.InputStream {

	private InputStream	source;
	private int		decoded[];
	private int		pos  = 0;
	/**
	 * Set once the source is exhausted or a padded final group is decoded, so later reads return
	 * -1 without touching the source.
	 */
	private boolean eof  = false;

	public Base64InputStream(InputStream source) {

		this.source = source;
	}

	@Override
	public int read() throws IOException {

		int retVal = -1;
		if (decoded == null || pos == decoded.length) {
			if (eof) {
				return retVal;
			}
			fillDecoded();
			if (decoded.length == 0) {
				decoded = null;
				return retVal;
			}
			pos = 0;
		}
		// Values come from a byte masked with 0xff, so callers see 0 to 255 and never confuse data
		// with -1.
		retVal = decoded[pos++];
		return retVal;
	}

	private void fillDecoded() throws IOException {

		char encoded[] = new char[4];
		int len = 0;
		do {
			int i;
			// A source that ends partway through a group throws; ending on a group boundary yields
			// an empty buffer and sets eof.
			if ((i = source.read()) == -1) {
				if (len != 0) {
					throw new IOException("Bad base64 stream");
				}
				decoded = new int[0];
				eof = true;
				return;
			}
			char ch = (char) i;
			if (Base64Constants.alphabet.indexOf(ch) != -1 || ch == Base64Constants.padChar) {
				encoded[len++] = ch;
			} else if (ch != '\r' && ch != '\n') {
				throw new IOException("Bad base64 stream");
			}
		} while (len < 4);
		// once a padding character appears, only padding may follow
		boolean endOfStream = false;
		for (int i = 0; i < 4; i++) {
			if (encoded[i] == Base64Constants.padChar) {
				if (!endOfStream) {
					endOfStream = true;
				}
				continue;
			}
			if (endOfStream) {
				throw new IOException("Bad base64 stream");
			}
		}
		int byteCount;
		if (encoded[3] == Base64Constants.padChar) {
			// only line breaks may follow the padding, as they may between the groups
			int rest = source.read();
			while (rest == '\r' || rest == '\n') {
				rest = source.read();
			}
			if (rest != -1) {
				throw new IOException("Bad base64 stream");
			}
			eof = true;
			if (encoded[2] == Base64Constants.padChar) {
				byteCount = 1;
			} else {
				byteCount = 2;
			}
		} else {
			byteCount = 3;
		}
		// Each character adds six bits, starting from the top; for "TWE=" the values 19, 22 and 4
		// give 5071104, which yields the bytes 77 and 97.
		int bits = 0;
		for (int i = 0; i < 4; i++) if (encoded[i] != Base64Constants.padChar) {
			bits |= Base64Constants.alphabet.indexOf(encoded[i]) << 6 * (3 - i);
		}

		decoded = new int[byteCount];
		for (int i = 0; i < byteCount; i++) {
			decoded[i] = bits >>> 8 * (2 - i) & 0xff;
		}
	}

	@Override
	public void close() throws IOException {

		source.close();
	}

}
