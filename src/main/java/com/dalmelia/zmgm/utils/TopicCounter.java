/*
 * Runs a task once every topic in an expected set has been reported done. Counters are kept in a
 * static map by tag, so separate code paths can reach the same counter. obtain reuses the counter
 * for an existing tag and ignores its new arguments, while create always replaces it. Each done
 * call records one topic, and the task runs when the done set reaches the size of the wanted set.
 * isDone keeps the task from running twice unless the run is forced.
 */
package com.dalmelia.zmgm.utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 话题计数器,用于多线程时准确得知计算结束时点
 */
public class TopicCounter {
    private String tag;
    private static Map<String, TopicCounter> counters = new HashMap<String, TopicCounter>();
    // 期待完成话题
    private Set<String> wantDoTopics;
    // 已经完成话题
    private Set<String> doneTopics = new HashSet<String>();
    private TaskRunner task;
    private boolean isDone = false;

    private TopicCounter() {

    }

    /**
     * 获得一个计数器实例，如果指定tag已经存在，则返回已存在的计数器实例
     * @param tag 计数器tag
     * @param wantDoTopics 需要完成的话题，参数不允许为空
     * @param runner 当所有话题完成后执行的任务
     * @return 计数器实例
     */
    public static TopicCounter obtain(String tag, Set<String> wantDoTopics, TaskRunner runner){
        TopicCounter counter = TopicCounter.get(tag);
        if(counter==null) counter = create(tag, wantDoTopics, runner);
        return counter;
    }

    /**
     * 根据tag获得计数器实例
     * @param tag 计数器tag
     * @return 计数器实例
     */
    public static TopicCounter get(String tag){
        return counters.get(tag);
    }

    /**
     * 创建一个计数器实例，如果指定tag已经存在，则返回一个新计数器实例并替换原有tag下计数器实例
     * @param tag 计数器tag
     * @param wantDoTopics 需要完成的话题，参数不允许为空
     * @param runner 当所有话题完成后执行的任务
     * @return 新的计数器实例
     */
    public static TopicCounter create(String tag, Set<String> wantDoTopics, TaskRunner runner) {
        TopicCounter counter = new TopicCounter();
        counter.wantDoTopics = wantDoTopics;
        counter.task = runner;
        counter.tag = tag;
        counters.put(tag, counter);
        return counter;
    }


    /**
     * Unknown topics and repeats are ignored, so the sizes match only when every wanted topic is
     * done. With {a, b}, calling done("a") twice leaves one topic done, and done("b") then runs
     * the task. An empty wanted set never triggers the task here.
     */
    public synchronized void done(String topic){
        if(wantDoTopics.contains(topic) && !doneTopics.contains(topic)){
            doneTopics.add(topic);
            if(wantDoTopics.size()==doneTopics.size()){
                excuteTask();
            }
        }
    }
    /**
     * 强制使任务运行，不需检测是否所有任务已全部完成
     */
    public void forceDone() {
        forceExcuteTask();
    }
    /**
     * 清空已完成的话题
     */
    public synchronized void reset(){
        this.doneTopics.clear();
    }

    /**
     * 将当前计数器实例释放
     */
    public void release(){
        counters.remove(tag);
    }

    /**
     * 强制执行任务
     */
    public void forceExcuteTask(){
        excuteTask(true);
    }

    /**
     * 当且仅当任务未执行时执行任务
     */
    public void excuteTask(){
        excuteTask(false);
    }

    public void excuteTask(boolean isForce){
        if(isForce){
            task.run(this);
        }else{
            if(!isDone) task.run(this);
        }
        isDone = true;
    }

    public interface TaskRunner {
        public void run(TopicCounter counter);
    }
}
