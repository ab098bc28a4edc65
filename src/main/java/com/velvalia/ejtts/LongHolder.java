/*
 * Mutable long box that lets a method hand a value back through a parameter.
 */
package com.velvalia.ejtts;

/**
 * 
 * 长整型变量持有者　<通过一个类来持有该长整型变量>
 */
public class LongHolder {
	
	public long value;

}
