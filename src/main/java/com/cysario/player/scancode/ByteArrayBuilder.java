/*
 * A growable byte buffer. Each add appends one byte to a backing array, which grows in 2048-byte
 * steps when it is full. count marks how many bytes are valid; clear and setLength only move
 * count, so old bytes stay in the array.
 */
package com.cysario.player.scancode;

public class ByteArrayBuilder {

	private static final int DEFAULT_SIZE = 2048;
	/**
	 * Backing store; only the first count entries are valid data, and the rest is spare or stale.
	 */
	private byte[] array;

	private int count;

	public ByteArrayBuilder(int size) {
		array = new byte[size];
	}

	public ByteArrayBuilder() {
		this(DEFAULT_SIZE);
	}

	public void add(byte b) {
		updateArray();
		array[count] = b;
		count++;
	}

	public void add(byte[] b) {
		add(b, 0, b.length);
	}

	public void add(byte[] buffer, int start, int end) {
		for (int i = start; i < end; i++) {
			add(buffer[i]);
		}
	}

	/**
	 * Grows only once count reaches the array length, to count + 2048; a full 2048-byte array
	 * becomes 4096 bytes with its bytes copied over.
	 */
	private void updateArray() {
		if (array.length > count) {
			return;
		}

		int len = count + DEFAULT_SIZE;
		byte[] newArray = new byte[len];

		for (int i = 0; i < array.length; i++) {
			newArray[i] = array[i];
		}

		array = newArray;
	}

	/**
	 * Returns the backing array itself when it is exactly full, otherwise a copy of the first
	 * count bytes.
	 */
	public byte[] getArray() {
		if (array.length == count) {
			return array;
		}
		byte[] ret = new byte[count];
		for (int i = 0; i < count; i++) {
			ret[i] = array[i];
		}
		return ret;
	}

	public byte[] getArray(int start, int end) {
		int endIndex = Math.min(end, count);

		if (array.length == endIndex) {
			return array;
		}

		byte[] ret = new byte[endIndex];

		for (int i = start; i < endIndex; i++) {
			ret[i] = array[i];
		}

		return ret;
	}

	/**
	 * No copy is made, and the array can be longer than length().
	 */
	public byte[] getRawArray() {
		return array;
	}

	public final int length() {
		return count;
	}

	public final void setLength(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		byte[] bytes = getArray();
		return toString(bytes);
	}

	public final static String toString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			sb.append('[');
			sb.append(bytes[i]);
			sb.append(']');
			if (i != bytes.length - 1) {
				sb.append(',');
			}
		}
		return sb.toString();
	}

	public void clear() {
		count = 0;
	}
}
