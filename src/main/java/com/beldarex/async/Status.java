package com.beldarex.async;

/**
 * execute moves a task from PENDING to RUNNING. Only a delivered result moves it to FINISHED.
 */
public enum Status 
{
    // 等待中	
	PENDING, 
	// 运行中
	RUNNING, 
	// 已结束	
	FINISHED;
}
