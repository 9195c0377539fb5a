/*
 * Schedules repeating tasks on one shared pool and shuts that pool down when the container
 * destroys the bean.
 */
package com.e2e.stingray.core.service.task;

import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;

/**
 * Runs scheduled tasks; its threads keep the program alive until the container shuts down.
 */
@ApplicationScoped
public class TaskService
{
    /**
     * All tasks share these four threads. At a fixed rate, a run that overruns its period delays
     * the next run rather than overlapping it.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(4,
        new ThreadFactoryBuilder().setNameFormat("task-%d").build());

    public Task scheduleAtFixedRate(Runnable runnable, long delay, long period, ScheduleTimeUnit unit)
    {
        // ScheduleTimeUnit names must match TimeUnit constant names, or valueOf throws
        // IllegalArgumentException.
        return new Task(scheduler.scheduleAtFixedRate(runnable, delay, period, TimeUnit.valueOf(unit.name())));
    }

    @PreDestroy
    void stop()
    {
        // This interrupts running tasks and drops any not yet started.
        scheduler.shutdownNow();
    }
}
