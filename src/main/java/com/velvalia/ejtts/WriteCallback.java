/*
 * Callback taking a ResourceHandle and a long size, returning an int.
 */
package com.velvalia.ejtts;

/**
 * 
 * 写回调
 */
public interface WriteCallback {
	int write(ResourceHandle jRessID, long size);
}
