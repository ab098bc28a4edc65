/*
 * Callback that fills a given AudioBuffer and reports a size through LongHolder.
 */
package com.velvalia.ejtts;

/**
 * 
 * 获得AudioBuffer的借口方法
 */
public interface BufferProvider {
	int fill(AudioBuffer audioBuffer, LongHolder size);
}
