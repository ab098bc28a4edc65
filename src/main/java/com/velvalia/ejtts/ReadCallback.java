/*
 * Callback given an ID, a buffer and a long size, returning an int.
 */
package com.velvalia.ejtts;

/**
 * 
 * 读回调
 */
public interface ReadCallback {
	int read(long iRessID, AudioBuffer audioBuffer, long size);
}
