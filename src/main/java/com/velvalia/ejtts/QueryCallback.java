/*
 * Boolean callback given an ID plus mutable buffer and size holders.
 */
package com.velvalia.ejtts;

/**
 * 
 * 资源设置回调
 */
public interface QueryCallback {
	boolean query(long RessID, AudioBuffer audioBuffer, LongHolder cbBufSize);
}
