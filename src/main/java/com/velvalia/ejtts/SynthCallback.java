/*
 * Callback taking an index plus input and output buffers, each with its size.
 */
package com.velvalia.ejtts;

/**
 * 
 * 合成回调
 */
public interface SynthCallback {
	int synthesize(short index, AudioBuffer audioBufferIn, long sizeIn,
			AudioBuffer audioBufferOut, long sizeOut);
}
