/*
 * Boots ApplicationConfig once for the whole class against an in-process ZooKeeper. Each test then
 * registers jobs through the shared handler and waits for RecordingJob to record their runs. Jobs
 * stay scheduled until the context closes, so events from earlier tests keep arriving. Each test
 * therefore uses its own job names and checks with containsAll, which ignores order and extra
 * entries.
 */
package com.rl.job;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dangdang.ddframe.job.event.rdb.JobEventRdbConfiguration;
import com.dangdang.ddframe.job.lite.api.listener.ElasticJobListener;
import com.dangdang.ddframe.job.reg.zookeeper.ZookeeperRegistryCenter;
import com.rl.config.ApplicationConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.List;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.test.TestingServer;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

/**
 * @Description: 在进程内 ZooKeeper 上，按宿主应用的方式启动 ApplicationConfig 并调度任务
 */
class ElasticSimpleJobHandlerTest {

    /**
     * Quartz-style cron with a seconds field that fires every second, so the waits stay short.
     */
    private static final String EVERY_SECOND = "* * * * * ?";

    private static TestingServer zookeeper;

    private static ConfigurableApplicationContext context;

    private static ElasticSimpleJobHandler handler;

    @EnableAutoConfiguration
    @Import(ApplicationConfig.class)
    static class Host {
    }

    @BeforeAll
    static void start() throws Exception {
        zookeeper = new TestingServer();
        // Command-line arguments set elasticjob.serverLists to the test server's random port, and
        // set test-ns as the namespace that the config path below starts with.
        context = new SpringApplicationBuilder(Host.class).run("--elasticjob.serverLists=" + zookeeper.getConnectString(), "--elasticjob.namespace=test-ns");
        handler = context.getBean(ElasticSimpleJobHandler.class);
    }

    @AfterAll
    static void stop() throws Exception {
        context.close();
        zookeeper.close();
    }

    /**
     * Polls the shared event queue for up to 15 seconds and fails with a timeout if any expected
     * entry is still missing.
     */
    private static void awaitEvents(final String... events) {
        await().atMost(Duration.ofSeconds(15)).until(() -> RecordingJob.EVENTS.containsAll(List.of(events)));
    }

    @Test
    void addSimpleJobRunsEveryItemOnAnInstanceMadeFromTheClass() {
        RecordingJob passed = new RecordingJob();
        handler.addSimpleJob(passed, "simple", EVERY_SECOND, 2, "p1", passed);
        awaitEvents("before simple", "simple 0 p1", "simple 1 p1", "after simple");
        // At this point execute has not run on the passed instance, so items 0 and 1 came from
        // other instances.
        assertFalse(RecordingJob.RUNNERS.contains(passed));
    }

    @Test
    void addSpringSimpleJobRunsThePassedInstanceAndTracesToTheDatabase() throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so trace rows
        // remain for the query to read.
        dataSource.setURL("jdbc:h2:mem:trace;DB_CLOSE_DELAY=-1");
        RecordingJob passed = new RecordingJob();
        handler.addSpringSimpleJob(passed, "spring", EVERY_SECOND, 1, "p2", new JobEventRdbConfiguration(dataSource), passed);
        awaitEvents("before spring", "spring 0 p2", "after spring");
        assertTrue(RecordingJob.RUNNERS.contains(passed));
        // Polled with the same 15-second limit; an empty result or a count of 0 keeps waiting.
        await().atMost(Duration.ofSeconds(15)).until(() -> {
            try (Connection connection = dataSource.getConnection();
                 PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM JOB_EXECUTION_LOG WHERE job_name = ?")) {
                statement.setString(1, "spring");
                try (ResultSet resultSet = statement.executeQuery()) {
                    return resultSet.next() && resultSet.getInt(1) > 0;
                }
            }
        });
    }

    @Test
    void registryHoldsTheLatestConfigAndNullListenersOrTraceStillSchedule() throws Exception {
        CuratorFramework client = (CuratorFramework) context.getBean(ZookeeperRegistryCenter.class).getRawClient();
        handler.addSimpleJob(new RecordingJob(), "overwritten", EVERY_SECOND, 1, "old");
        // Registers the same name again with a new parameter; the cast passes a null array rather
        // than an array holding one null listener.
        handler.addSimpleJob(new RecordingJob(), "overwritten", EVERY_SECOND, 1, "new", (ElasticJobListener[]) null);
        // usingNamespace(null) drops the client's namespace, so the path spells out test-ns. The
        // stored JSON shows that the second registration replaced the first.
        String config = new String(client.usingNamespace(null).getData().forPath("/test-ns/overwritten/config"));
        assertTrue(config.contains("\"jobParameter\":\"new\""), config);
        handler.addSpringSimpleJob(new RecordingJob(), "untraced", EVERY_SECOND, 1, "p3", null, (ElasticJobListener[]) null);
        awaitEvents("overwritten 0 new", "untraced 0 p3");
    }
}
