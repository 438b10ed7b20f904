/*
 * Acts as both job and listener, adding to static collections that are shared by every instance,
 * including ones the framework creates, so tests can see every run.
 */
package com.rl.job;

import com.dangdang.ddframe.job.api.ShardingContext;
import com.dangdang.ddframe.job.api.simple.SimpleJob;
import com.dangdang.ddframe.job.executor.ShardingContexts;
import com.dangdang.ddframe.job.lite.api.listener.ElasticJobListener;

import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * @Description: 测试用简单任务和监听器，记录每次执行；elastic-job 按类名加载它
 */
public class RecordingJob implements SimpleJob, ElasticJobListener {

    /**
     * Entries read "before name", "name item parameter" or "after name". The queue is concurrent
     * because job threads add while the test thread reads.
     */
    static final Queue<String> EVENTS = new ConcurrentLinkedQueue<>();

    /**
     * RecordingJob keeps Object equality, so this set holds the exact instances whose execute ran.
     */
    static final Set<RecordingJob> RUNNERS = ConcurrentHashMap.newKeySet();

    @Override
    public void execute(final ShardingContext shardingContext) {
        RUNNERS.add(this);
        EVENTS.add(shardingContext.getJobName() + " " + shardingContext.getShardingItem() + " " + shardingContext.getJobParameter());
    }

    @Override
    public void beforeJobExecuted(final ShardingContexts shardingContexts) {
        EVENTS.add("before " + shardingContexts.getJobName());
    }

    @Override
    public void afterJobExecuted(final ShardingContexts shardingContexts) {
        EVENTS.add("after " + shardingContexts.getJobName());
    }
}
