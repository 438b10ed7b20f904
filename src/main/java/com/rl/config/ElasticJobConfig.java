/*
 * Binds properties under the "elasticjob" prefix and turns them into a ZooKeeper registry center
 * bean: the server list and namespace build the ZooKeeper configuration, which Spring then injects
 * into the registry center.
 */
package com.rl.config;

import com.dangdang.ddframe.job.reg.zookeeper.ZookeeperConfiguration;
import com.dangdang.ddframe.job.reg.zookeeper.ZookeeperRegistryCenter;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @Description: elasticjob 注册中心配置
 */
@Configuration
@ConfigurationProperties(prefix = "elasticjob")
@Data
public class ElasticJobConfig {

    private String namespace;
    private String serverLists;
    private String baseSleepTimeMilliseconds;

    @Bean
    public ZookeeperConfiguration zkConfig() {
        return new ZookeeperConfiguration(serverLists, namespace);
    }

    /**
     * Spring calls init once the registry center is constructed, before injecting it elsewhere.
     */
    @Bean(initMethod = "init")
    public ZookeeperRegistryCenter regCenter(final ZookeeperConfiguration zookeeperConfiguration) {
        return new ZookeeperRegistryCenter(zookeeperConfiguration);
    }

}
