/*
 * Creates the threads of a pool, each running its given runnable and numbered in the order the
 * threads are made.
 */
package com.beldarex.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the threads of BackgroundTask's pool, named "BackgroundTask #n".
 */
final class TaskThreadFactory implements ThreadFactory
{
	/**
	 * Starts at 1, and getAndIncrement is atomic, so threads made at the same time never share a
	 * number.
	 */
	private final AtomicInteger count = new AtomicInteger(1);

	public final Thread newThread(Runnable runnable)
	{
		return new Thread(runnable, "BackgroundTask #" + count.getAndIncrement());
	}
}
