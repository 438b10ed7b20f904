package com.rl.job;

import com.dangdang.ddframe.job.api.simple.SimpleJob;
import com.dangdang.ddframe.job.config.JobCoreConfiguration;
import com.dangdang.ddframe.job.config.simple.SimpleJobConfiguration;
import com.dangdang.ddframe.job.event.JobEventConfiguration;
import com.dangdang.ddframe.job.lite.api.JobScheduler;
import com.dangdang.ddframe.job.lite.api.listener.ElasticJobListener;
import com.dangdang.ddframe.job.lite.config.LiteJobConfiguration;
import com.dangdang.ddframe.job.lite.spring.api.SpringJobScheduler;
import com.dangdang.ddframe.job.reg.zookeeper.ZookeeperRegistryCenter;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * @Description: 创建简单任务处理类
 */
@Component
public class ElasticSimpleJobHandler {
    /**
     * The registry center bean, already initialised through its init method, shared by every
     * scheduler created here.
     */
    @Resource
    ZookeeperRegistryCenter regCenter;
    /**
     * 注入定时任务配置方法
     *
     * @param jobName             简单任务名称
     * @param jobClass            简单任务实现类
     * @param shardingTotalCount  总分片数
     * @param cron                cron表达式
     * @param jobParameter        作业自定义参数
     * @return                    定时任务配置类
     */
    private static LiteJobConfiguration.Builder simpleJobConfigBuilder(final String jobName, final Class<? extends SimpleJob> jobClass,
                                                                       final int shardingTotalCount, final String cron, String jobParameter) {
        // 定义 Lite 作业根配置
        JobCoreConfiguration simpleCoreConfig = JobCoreConfiguration.newBuilder(jobName, cron, shardingTotalCount).jobParameter(jobParameter).build();
        // 定义 SIMPLE 类型配置
        SimpleJobConfiguration simpleJobConfig = new SimpleJobConfiguration(simpleCoreConfig, jobClass.getCanonicalName());
        // 定义 Lite 作业配置
        return LiteJobConfiguration.newBuilder(simpleJobConfig);
    }

    /**
     * @param jobClass              简单任务实现类
     * @param jobName               简单任务名称
     * @param cron                  cron表达式
     * @param shardingTotalCount    总分片数
     * @param jobParameter          作业自定义参数
     * @param elasticJobListeners   elasticJobListener implements ElasticJobListener
     *                              可变参数，监听器可多个，例又希望监控任务执行时间，又希望监控它的执行失败情况就定义两个
     */
    public void addSimpleJob(final SimpleJob jobClass, final String jobName, final String cron, final Integer shardingTotalCount, String jobParameter, final ElasticJobListener... elasticJobListeners) {
        // 创建定时任务
        LiteJobConfiguration jobConfig = simpleJobConfigBuilder(jobName, jobClass.getClass(), shardingTotalCount, cron, jobParameter).overwrite(true).build();
        // The config above uses overwrite(true), so the cron, sharding count and parameter stored
        // in the registry are replaced on every call. JobScheduler gets only jobConfig, which
        // carries the class name, not the passed instance. Listeners are null only when null is
        // passed explicitly; passing no listeners gives an empty array and takes this branch.
        if (null != elasticJobListeners) {
            // 监听器不为空执行
            new JobScheduler(this.regCenter, jobConfig, elasticJobListeners).init();
        } else {
            // Passes an empty array rather than null when listeners is null.
            new JobScheduler(this.regCenter, jobConfig, new ElasticJobListener[]{}).init();
        }
    }

    /**
     * @param jobClass              简单任务实现类
     * @param jobName               简单任务名称
     * @param cron                  cron表达式
     * @param shardingTotalCount    总分片数
     * @param jobParameter          作业自定义参数
     * @param jobEventConfig        job event configuration implements JobEventConfiguration
     * @param elasticJobListeners   elasticJobListener implements ElasticJobListener
     *                              可变参数
     */
    public void addSpringSimpleJob(final SimpleJob jobClass, final String jobName, final String cron, final Integer shardingTotalCount, String jobParameter, final JobEventConfiguration jobEventConfig, final ElasticJobListener... elasticJobListeners) {
        // 创建定时任务
        LiteJobConfiguration jobConfig = simpleJobConfigBuilder(jobName, jobClass.getClass(), shardingTotalCount, cron, jobParameter).overwrite(true).build();
        // Each null combination picks a different SpringJobScheduler constructor, and null
        // listeners become an empty array. Unlike addSimpleJob, the scheduler receives the
        // jobClass instance itself, not just its class name.
        if (null != jobEventConfig && null != elasticJobListeners) {
            // 事件跟踪和事件监听都不为空执行
            new SpringJobScheduler(jobClass, this.regCenter, jobConfig, jobEventConfig, elasticJobListeners).init();
        } else if (null == jobEventConfig && null != elasticJobListeners) {
            // 执行事件监听器配置不为空执行
            new SpringJobScheduler(jobClass, this.regCenter, jobConfig, elasticJobListeners).init();
        } else if (null != jobEventConfig && null == elasticJobListeners) {
            // 执行事件跟踪不为空,事件监听为空执行
            new SpringJobScheduler(jobClass, this.regCenter, jobConfig, jobEventConfig, new ElasticJobListener[]{}).init();
        } else {
            // 事件跟踪和事件监听为空执行
            new SpringJobScheduler(jobClass, this.regCenter, jobConfig, new ElasticJobListener[]{}).init();
        }
    }
}
