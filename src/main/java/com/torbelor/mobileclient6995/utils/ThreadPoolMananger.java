/*
 * Process-wide singleton that holds one fixed thread pool. getNewInstance always returns the same
 * instance. The pool is null until initFreeThreadSize runs; it then has processors plus one
 * threads, for example 5 on four cores, and later calls keep the existing pool.
 */
package com.torbelor.mobileclient6995.utils;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理，StartupActivity启动时初始化
 */
public class ThreadPoolMananger {

	private static ThreadPoolMananger instance;
	/** 空闲任务线程池 */
	public ExecutorService executorFreeService;

	public static synchronized ThreadPoolMananger getNewInstance() {
		if (instance == null) {
			instance = new ThreadPoolMananger();
		}
		return instance;
	}

	/** 按CPU核数创建线程池 */
	public void initFreeThreadSize(Context context) {
		if (executorFreeService == null) {
			executorFreeService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1);
		}
	}
}
