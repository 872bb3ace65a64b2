package com.beldarex.async;

import java.util.concurrent.Callable;

/**
 * 这是一个抽象类，将 BackgroundTask 类中传递参数的类Object[]封装，
 * 不直接使用，而是由 WorkerCallable 继承。
 * 
 *
 */
abstract class ParamsCallable implements Callable
{
	/**
	 * Set by execute before the future is submitted, and read in call().
	 */
	Object[] params;
}
