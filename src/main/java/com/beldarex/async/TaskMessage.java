/*
 * Pairs a task with the values that a ResultHandler message carries for it.
 */
package com.beldarex.async;

/**
 * 后台任务中向handle发送的消息的数据结构。
 * 
 *
 */
final class TaskMessage 
{
	
	final BackgroundTask task;
	final Object[] data;

	TaskMessage(BackgroundTask task, Object... data)
	{		
		this.task = task;
		this.data = data;
	}
	
}
