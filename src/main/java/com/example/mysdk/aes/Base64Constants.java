/*
 * Alphabet and padding character that Base64InputStream validates and maps against.
 */
package com.example.mysdk.aes;

/**
 * Constants used by the Base64 decoder.
 */
class Base64Constants {
	static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static char padChar = '=';
}
