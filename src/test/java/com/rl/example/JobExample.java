/*
 * Starts the Spring Boot host, takes its ElasticSimpleJobHandler bean and registers two jobs. In
 * both, JobExample is the job and the listener, so each firing prints the before, per-item and
 * after lines. One job goes through addSimpleJob with two shards. The other goes through
 * addSpringSimpleJob with one shard and an H2 file database for event tracing.
 */
package com.rl.example;

import com.dangdang.ddframe.job.api.ShardingContext;
import com.dangdang.ddframe.job.api.simple.SimpleJob;
import com.dangdang.ddframe.job.event.rdb.JobEventRdbConfiguration;
import com.dangdang.ddframe.job.executor.ShardingContexts;
import com.dangdang.ddframe.job.lite.api.listener.ElasticJobListener;
import com.rl.config.ApplicationConfig;
import com.rl.job.ElasticSimpleJobHandler;

import org.h2.jdbcx.JdbcDataSource;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

/**
 * @Description: 示例宿主应用，连接 application.properties 中的 ZooKeeper，调度两种简单任务，直到被停止
 */
@SpringBootApplication
@Import(ApplicationConfig.class)
public class JobExample implements SimpleJob, ElasticJobListener {

    public static void main(final String[] args) {
        ElasticSimpleJobHandler handler = SpringApplication.run(JobExample.class, args).getBean(ElasticSimpleJobHandler.class);
        JdbcDataSource dataSource = new JdbcDataSource();
        // A file URL, so the trace data written under ./target/job-events lasts past the process.
        dataSource.setURL("jdbc:h2:file:./target/job-events");
        // The cron has a seconds field, so it fires at seconds 0, 5, 10 and so on; with two
        // shards, each firing prints items 0 and 1 with parameter hello.
        handler.addSimpleJob(new JobExample(), "example-simple", "0/5 * * * * ?", 2, "hello", new JobExample());
        handler.addSpringSimpleJob(new JobExample(), "example-spring", "0/5 * * * * ?", 1, "world", new JobEventRdbConfiguration(dataSource), new JobExample());
    }

    @Override
    public void execute(final ShardingContext shardingContext) {
        System.out.printf("run %s item %d of %d, parameter %s%n", shardingContext.getJobName(), shardingContext.getShardingItem(),
                shardingContext.getShardingTotalCount(), shardingContext.getJobParameter());
    }

    @Override
    public void beforeJobExecuted(final ShardingContexts shardingContexts) {
        System.out.println("before " + shardingContexts.getJobName());
    }

    @Override
    public void afterJobExecuted(final ShardingContexts shardingContexts) {
        System.out.println("after " + shardingContexts.getJobName());
    }
}
