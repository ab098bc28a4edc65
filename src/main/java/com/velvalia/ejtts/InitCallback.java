/*
 * Argument-less callback interface whose single method returns an int.
 */
package com.velvalia.ejtts;

/**
 * 
 * 初始化回调
 */
public interface InitCallback {
	int init();
}
