/*
 * start(service) reads that service's schedules, matches each schedule's collector name against
 * every Collector bean by simple class name, and schedules one fixed-rate task per match through
 * TaskService. Each run fetches the service's devices again, so it sees devices added or removed
 * since the last run. The tasks are kept so stop() can cancel them all.
 */
package com.e2e.stingray.core.service.collection;

import com.e2e.stingray.core.data.model.collection.CollectionSchedule;
import com.e2e.stingray.core.data.model.collection.Collector;
import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;
import com.e2e.stingray.core.service.Stingray;
import com.e2e.stingray.core.service.device.DeviceService;
import com.e2e.stingray.core.service.service.ManagedService;
import com.e2e.stingray.core.service.task.Task;
import com.e2e.stingray.core.service.task.TaskService;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

/**
 * Runs each collector scheduled for a service, every period, on that service's devices.
 */
@ApplicationScoped
public class CollectionSchedulerService implements ManagedService
{
    @Inject
    private Stingray stingray;

    @Inject
    private TaskService taskService;

    @Inject
    private DeviceService deviceService;

    @Inject
    private Instance<Collector> collectors;

    /**
     * Holds every task started since the last stop, across calls to start for different services.
     */
    private final List<Task> tasks = new ArrayList<>();

    public void start(String service)
    {
        List<CollectionSchedule> schedules = stingray.query("SELECT collector, service, period FROM collection_schedules WHERE service = ?",
            resultSet -> new CollectionSchedule(resultSet.getString("collector"), resultSet.getString("service"), resultSet.getLong("period")),
            service);
        for (CollectionSchedule schedule : schedules)
        {
            for (Collector collector : collectors)
            {
                // A schedule whose name matches no bean schedules nothing; two beans with the same
                // simple name both get tasks.
                if (collector.getName().equals(schedule.getCollector()))
                {
                    // The period serves as both initial delay and interval, so a period of 60000
                    // first runs a minute after start and then every minute.
                    tasks.add(taskService.scheduleAtFixedRate(() -> collector.run(schedule, deviceService.retrieveDevicesByService(service)),
                        schedule.getPeriod(), schedule.getPeriod(), ScheduleTimeUnit.MILLISECONDS));
                }
            }
        }
    }

    @Override
    public void stop()
    {
        tasks.forEach(task -> task.cancel(false));
        // Clearing lets a later start begin from an empty list.
        tasks.clear();
    }
}
