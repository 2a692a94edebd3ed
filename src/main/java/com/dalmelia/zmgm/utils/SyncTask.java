/*
 * Runs tasks as a chain: add links each new task as the previous one's next, and execute starts
 * the first task with no arguments. Each task passes its results onward by calling next, which
 * does nothing after the last task.
 */
package com.dalmelia.zmgm.utils;

import java.util.ArrayList;
import java.util.List;

public class SyncTask {
	List<Task> tasks = new ArrayList<SyncTask.Task>();
	public void add(Task task){
		if(tasks.size()>0){
			tasks.get(tasks.size()-1).next = task;
		}
		tasks.add(task);
	}
	
	public void execute(){
		if(tasks.size()>0){
			tasks.get(0).run();
		}
	}
	
	public static abstract class Task{
		public Task next;
		protected abstract void run(Object... objs);
		
		public void next(Object... objs){
			if(next!=null) next.run(objs);
		}
	}
	
	public static SyncTask create(){
		return new SyncTask();
	}
}
