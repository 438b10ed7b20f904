package com.rl.config;

import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * @Description: spring 注解配置
 */
@Configuration
@ComponentScan(basePackages = "com.rl.job")
@ImportAutoConfiguration(ElasticJobConfig.class)
public class ApplicationConfig {

}
