/*
 * Callback taking an ID and a parameter as longs, returning an int.
 */
package com.velvalia.ejtts;

/**
 * 
 * 控制回调
 */
public interface ControlCallback {
	int control(long iRessID, long wParam);
}
