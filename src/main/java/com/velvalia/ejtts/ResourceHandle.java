package com.velvalia.ejtts;

/**
 * 资源句柄，WriteCallback以它代替长整型资源ID
 */
public class ResourceHandle {
}
