/*
 * Public byte-array holder, so a callee can replace the array itself.
 */
package com.velvalia.ejtts;

public class AudioBuffer {
	public byte[] data;
}
