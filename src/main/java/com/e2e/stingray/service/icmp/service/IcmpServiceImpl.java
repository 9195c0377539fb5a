/*
 * Runs ICMP discovery over an IP range and ICMP availability collection for known devices, and
 * keeps its device set and settings in step with database change events. discoverDevices runs a
 * discovery pipeline on the caller's thread and schedules a SubmitDiscoveryResultsTask to publish
 * progress every few seconds. When the pipeline finishes, discoverDevices marks the task for
 * cancellation so that the task's next run publishes the final results and releases itself through
 * taskCompleted. discoveryInterimResults holds each running discovery by request id so that
 * cancelDiscovery, called from another thread, can reach it. Collection pings devices by id and
 * submits availability observations for each reply that has no exception.
 */
package com.e2e.stingray.service.icmp.service;

import com.e2e.stingray.core.data.model.collection.IcmpCollectionRequest;
import com.e2e.stingray.core.data.model.configuration.IcmpConfiguration;
import com.e2e.stingray.core.data.model.configuration.PingServiceConfiguration;
import com.e2e.stingray.core.data.model.data.Timestamp;
import com.e2e.stingray.core.data.model.db.DbEvent;
import com.e2e.stingray.core.data.model.db.DbOperation;
import com.e2e.stingray.core.data.model.device.CoreDeviceData;
import com.e2e.stingray.core.data.model.device.Device;
import com.e2e.stingray.core.data.model.device.DeviceObject;
import com.e2e.stingray.core.data.model.discovery.CancelDiscoveryRequest;
import com.e2e.stingray.core.data.model.discovery.IcmpDiscoveryRequest;
import com.e2e.stingray.core.data.model.schedule.ScheduleTimeUnit;
import com.e2e.stingray.core.data.model.service.ServiceStatus;
import com.e2e.stingray.core.service.ServiceException;
import com.e2e.stingray.core.service.Stingray;
import com.e2e.stingray.core.service.collection.CollectionSchedulerService;
import com.e2e.stingray.core.service.component.LicensedComponentService;
import com.e2e.stingray.core.service.configuration.ConfigurationService;
import com.e2e.stingray.core.service.device.DeviceDataService;
import com.e2e.stingray.core.service.device.DeviceService;
import com.e2e.stingray.core.service.filemanagement.FileManagementService;
import com.e2e.stingray.core.service.icmp.ICMPContext;
import com.e2e.stingray.core.service.icmp.ICMPResponseQueueInterface;
import com.e2e.stingray.core.service.icmp.IcmpCollectionExecutor;
import com.e2e.stingray.core.service.icmp.IcmpDiscoveryExecutor;
import com.e2e.stingray.core.service.icmp.IcmpService;
import com.e2e.stingray.core.service.icmp.IcmpServiceRoute;
import com.e2e.stingray.core.service.jvm.JvmMonitoringService;
import com.e2e.stingray.core.service.log.LogService;
import com.e2e.stingray.core.service.service.HaService;
import com.e2e.stingray.core.service.service.ManagedService;
import com.e2e.stingray.core.service.task.TaskService;
import com.e2e.stingray.service.hostmonitoring.service.HostMonitoringService;
import com.e2e.stingray.service.icmp.collectors.IcmpCollector;
import com.e2e.stingray.service.icmp.integration.IcmpServiceRoutes;
import com.e2e.stingray.service.icmp.model.DiscoveryInterimResult;
import com.e2e.stingray.service.icmp.model.IcmpServiceParameters;
import com.e2e.stingray.service.icmp.pipeline.IcmpDiscoveryPipeline;
import com.e2e.stingray.service.icmp.pipeline.IcmpResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
@Named("icmpService")
public class IcmpServiceImpl extends HaService implements IcmpService, IcmpCollectionService,
        DiscoveryResultsTaskListener {
    private static final Logger logger = LoggerFactory.getLogger(IcmpServiceImpl.class);

    /**
     * delay value in milliseconds for how often interim discovery results are submitted
     */
    private static final int DISCOVERY_UPDATE_DELAY = 3000;

    @Inject
    private Stingray stingray;

    @Inject
    private ConfigurationService configurationService;

    @Inject
    private LogService logService;

    @Inject
    private LicensedComponentService licensedComponentService;

    @Inject
    private DeviceDataService deviceDataService;

    @Inject
    private IcmpDeviceService icmpDeviceService;

    @Inject
    private DeviceService deviceService;

    @Inject
    private CollectionSchedulerService collectionSchedulerService;

    @Inject
    private IcmpDiscoveryExecutor icmpDiscoveryExecutor;

    @Inject
    private IcmpCollectionExecutor icmpExecutor;

    /**
     * Yields a new task instance for each discovery; every instance taken with get must be handed
     * back through destroy, which taskCompleted does.
     */
    @Inject
    private Instance<SubmitDiscoveryResultsTask> submitDiscoveryResultsTaskProvider;

    @Inject
    private TaskService taskService;

    @Inject
    private JvmMonitoringService jvmMonitoringService;

    @Inject
    private HostMonitoringService hostMonitoringService;

    @Inject
    private FileManagementService fileManagementService;

    @Inject
    @IcmpServiceRoute
    private IcmpServiceRoutes icmpServiceRoutes;

    /**
     * holds interim discovery results by request id while a discovery is running
     */
    private final Map<String,DiscoveryInterimResult> discoveryInterimResults = new ConcurrentHashMap<>();

    /**
     * Starts the platform first, then the inherited service setup and monitoring, then host
     * monitoring; any failure is rethrown as a ServiceException.
     */
    @Override
    public void start() {
        try {
            stingray.start();
            initService("icmp");
            initMonitoring();
            hostMonitoringService.start(host);
        } catch (Exception ex) {
            throw new ServiceException("Could not start Icmp Service", ex);
        }
    }

    /**
     * Loads the known ICMP devices before the routes and executors start, because
     * determineExclusionList reads that device set for every discovery; any failure is rethrown as
     * an IcmpServiceException.
     */
    public void startService() {
        try {
            logger.info("start Icmp service");
            licensedComponentService.start();
            deviceDataService.start();
            icmpDeviceService.loadDevices();
            collectionSchedulerService.start("icmp");
            jvmMonitoringService.start(serviceId);
            fileManagementService.start("icmp");
            icmpServiceRoutes.start();
            icmpDiscoveryExecutor.start();
            icmpExecutor.start();
        } catch (Exception ex) {
            throw new IcmpServiceException("Could not start Icmp Service", ex);
        }
    }

    /**** DISCOVERY ******/

    public void discoverDevices(IcmpDiscoveryRequest request) {
        // Blocks until the discovery pipeline completes, publishing progress through a periodic
        // task; exceptions are logged and not rethrown.
        String requestId = request.getRequestId();

        List<String> includeIps = request.getIncludeIps();
        // The exclusion list always contains the IPs of the already known ICMP devices, so
        // rediscovery skips them.
        List<String> excludeIps = determineExclusionList(request.getExcludeIps());

        // Each discovery gets its own task instance. It is released through taskCompleted once the
        // task has submitted its final results, or here if it was never scheduled.
        SubmitDiscoveryResultsTask submitResultsTask = submitDiscoveryResultsTaskProvider.get();
        DiscoveryRunner runner = new DiscoveryRunner();
        long startTime = System.currentTimeMillis();
        boolean scheduled = false;
        try {
            logger.info("BEGIN discoverDevices({}), includeIps=[{}],  excludeIps=[{}]",
                    requestId, String.join(", ", includeIps), String.join(", ", excludeIps));

            final IcmpDiscoveryPipeline discoveryPipeline = new IcmpDiscoveryPipeline();
            runner.setIcmpExecutor(icmpDiscoveryExecutor)
                    .setDiscoveryPipeline(discoveryPipeline);
            // The host list is computed before init so that the task's total host count matches
            // the search space.
            List<String> ipList = DiscoveryRunner.determineHostList(includeIps, excludeIps);
            // init immediately submits an empty result with 0% progress for this request.
            submitResultsTask.init(requestId, ipList.size());
            submitResultsTask.setDiscoveryRunner(runner);

            // Configuration is read fresh for each discovery, so setting changes apply to the next
            // request.
            final IcmpServiceParameters icmpParameters = new IcmpServiceParameters(configurationService.retrieveConfiguration(IcmpConfiguration.class),
                                              configurationService.retrieveConfiguration(PingServiceConfiguration.class));
            IcmpResults results = runner.run(ipList, icmpParameters);
            // Registered before the pipeline is awaited so that cancelDiscovery can find this
            // request while it is running; the finally block removes it.
            discoveryInterimResults.put(requestId, new DiscoveryInterimResult(submitResultsTask, results));

            // The pipeline results must be set before scheduling, because the task reads them on
            // every run and the first run has no initial delay.
            submitResultsTask.setPipelineResults(results);
            // Runs immediately, then every DISCOVERY_UPDATE_DELAY ms (3000), publishing progress
            // until the task cancels itself.
            submitResultsTask.setTask(taskService.scheduleAtFixedRate(submitResultsTask, 0, DISCOVERY_UPDATE_DELAY, ScheduleTimeUnit.MILLISECONDS));
            // From this point the task releases itself through its listener, so the finally block
            // must not destroy it.
            scheduled = true;
            submitResultsTask.setTaskListener(this);

            logger.debug("discoverRadios(requestId={}) waiting for discovery to complete execution...", requestId);
            // Returns once the pipeline has finished; the final results are not submitted here but
            // by the task's next run.
            results.await();
            logger.info("discoverRadios(requestId={}) discovery execution completed... Marking discovery task for cancellation to submit final results", requestId);
        } catch (Exception ex) {
            logger.error("discoverRadios(requestId={}) Unexpected exception thrown during discovery", requestId, ex);
        } finally {
			logger.info("END discoverDevices({}), time taken: {} ms", requestId, (System.currentTimeMillis() - startTime));
            if (submitResultsTask != null) {
                submitResultsTask.markForCancellation();
            }
            if (!scheduled) {
                taskCompleted(submitResultsTask);
            }
            discoveryInterimResults.remove(requestId);
        }

    }

    /**
     * Only discoveries still inside discoverDevices are in the map; an unknown or finished request
     * id is just logged.
     */
    public void cancelDiscovery(CancelDiscoveryRequest request) {
        String requestId = request.getRequestId();
        logger.debug("cancelling discovery {}", requestId);
        DiscoveryInterimResult dir = discoveryInterimResults.get(requestId);
        if (dir != null) {
            dir.cancelDiscovery();
        } else {
            logger.debug("discoverRadios(requestId={}) unable to find discovery task with matching requestId", requestId);
        }
    }

    /**
     * Looks the device up by id and pings only that device; a missing device ends the request
     * without any observation.
     */
    public void runAvailabilityCollection(IcmpCollectionRequest request) {
        Device device = deviceService.retrieveDevice(request.getDeviceId());
        if (device == null) {
            logger.info("device {} not found", request.getDeviceId());
            return;
        }
        pingDevices(Collections.singletonList(device));
    }

    /**
     * Called by the task from its finally block, or by discoverDevices for a task it never
     * scheduled, so every task instance obtained from the provider is destroyed once it has finished.
     */
    @Override
    public void taskCompleted(SubmitDiscoveryResultsTask task) {
        submitDiscoveryResultsTaskProvider.destroy(task);
    }


    /****** ICMP COLLECTION ******/

    @Override
    public void runAvailabilityCollection(IcmpCollector collector, List<Device> devices) {
        logger.info("BEGIN availability collection: {}", collector.getName());
        pingDevices(devices);
        logger.info("END availability collection: {}", collector.getName());
    }


    /************ PRIVATE METHODS *************/


    // combines the requested exclusions with the IPs of the already known ICMP devices
    private List<String> determineExclusionList(List<String> excludeIpList) {
        // A null or empty requested list yields only the known device IPs; duplicates are not
        // removed.
        List<String> excludeIps = new ArrayList<>();

        if (CollectionUtils.isNotEmpty(excludeIpList)) {
            excludeIps.addAll(excludeIpList);
        }
        for (Device device : icmpDeviceService.getDevices()) {
            String ip = device.getDataAsString(CoreDeviceData.IP_ADDRESS);
            excludeIps.add(ip);
        }
        return excludeIps;
    }


    /**
     * Device ids serve as the addresses to ping, and replies are matched back by host address.
     * Collectors.toMap throws on duplicate ids, and an empty list returns before any ping.
     */
    private void pingDevices(List<Device> devices) {
        Map<String, Device> ipsToPing = devices.stream().collect(Collectors.toMap(DeviceObject::getId, d -> d));
        if (ipsToPing.isEmpty()) {
            logger.debug("No devices to ping");
            return;
        }
        ICMPResponseQueueInterface queue = this.icmpExecutor.pingHosts(ipsToPing.keySet(),
                new IcmpServiceParameters(configurationService.retrieveConfiguration(IcmpConfiguration.class),
                configurationService.retrieveConfiguration(PingServiceConfiguration.class)) );
        // With a null queue nothing is pinged and nothing is submitted.
        if (queue != null) {
            while (queue.mightHaveNext()) {
                ICMPContext icmpContext = queue.next();
                // A null result while more results are expected means waiting timed out; the
                // remaining hosts are abandoned and the network stats are logged.
                if (icmpContext == null) {
                    logger.info("No ICMP result was found though results were expected. The ICMP timeout may need to be increased. {} {}", queue.getNetStats(), queue.getCompletedICMPResponses());
                    return;
                }
                // Replies that carry an exception produce no observation, so those devices keep
                // their previous availability.
                if (icmpContext.getException() == null) {
                    String ip = icmpContext.getHostAddress();
                    Device device = ipsToPing.get(ip);
                    processPingResult(device, icmpContext);
                }
            }
        }
    }


    /**
     * A fresh Device holding only the id is submitted, so the observation carries just the ICMP
     * fields and no other stored data.
     */
    private void processPingResult(Device device, ICMPContext icmpContext) {
        Device d = new Device(device.getId());
        setICMPDetailsForDevice(d, icmpContext);
        deviceService.submitObservations(d);
    }

    /**
     * A null context counts as unreachable. Reachable sets availability 100.0, the response time
     * and the poll time; unreachable sets availability 0.0 and leaves the response and poll times
     * untouched.
     */
    private void setICMPDetailsForDevice(Device device, ICMPContext icmpContext) {
        boolean isReachable = (icmpContext != null && icmpContext.isReachableByIcmp());
        if (isReachable) {
            device.setData(CoreDeviceData.AVAILABILITY, 100.0);
            device.setData(CoreDeviceData.AVAILABLE, true);
            device.setData(CoreDeviceData.RESPONSE_TIME, icmpContext.getIcmpResponseTime());
            device.setData(CoreDeviceData.LAST_POLL_TIME, Timestamp.now().asEpochMillis());
        } else {
            device.setData(CoreDeviceData.AVAILABILITY, 0.0);
            device.setData(CoreDeviceData.AVAILABLE, false);
        }
    }

    /**
     * Dispatches on the event's collection and id; every Throwable is caught and logged so that
     * one bad event cannot escape this handler.
     */
    public void onDbEvent(DbEvent event) {
        logger.debug("{}", event);

        try {
            if (event.getCollection().equals("configuration")) {
                if (event.getId().equals("log")) {
                    logService.setLogLevel();
                } else if (event.getId().equals("icmp")) {
                    onIcmpConfigurationUpdate();
                }
            } else if (event.getCollection().equals("devices") && isIcmpDevice(event)) {
                onDeviceEvent(event.getId());
            } else if (event.getCollection().equals("decommissionedDevices") && event.getOperation() == DbOperation.INSERT) {
                decommissionDevice(event.getId());
            }
        } catch (Throwable t) {
            logger.warn("error handling db event", t);
        }
    }


    /**
     * Only the collection executor is updated here; discovery reads the configuration anew for
     * each request.
     */
    private void onIcmpConfigurationUpdate() {
        logger.debug("handle icmp configuration update");
        IcmpConfiguration icmpConfiguration = configurationService.retrieveConfiguration(IcmpConfiguration.class);
        this.icmpExecutor.updateConfiguration(icmpConfiguration);
    }

    /**
     * Removes the device, then reloads the whole ICMP device set so that it no longer contains the
     * removed device.
     */
    private void decommissionDevice(String deviceId) {
        logger.debug("decommission device {}", deviceId);
        deviceService.removeDevice(deviceId);
        icmpDeviceService.loadDevices();
    }

    /**
     * An insert is judged by the service that created the record, because the device is not yet in
     * the local set; any other operation counts only if the device is already known locally.
     */
    private boolean isIcmpDevice(DbEvent event) {
        if (event.getOperation() == DbOperation.INSERT) {
            return "icmp".equals(event.getService());
        } else {
            return icmpDeviceService.deviceExists(event.getId());
        }
    }

    /**
     * A device that can no longer be retrieved is dropped from the local set; otherwise the local
     * copy is added or replaced.
     */
    private void onDeviceEvent(String deviceId) {
        logger.debug("handle device event: {}", deviceId);

        Device device = deviceService.retrieveDevice(deviceId);
        if (device == null) {
            logger.debug("device {} not found...removing from authorized devices", deviceId);
            icmpDeviceService.removeDevice(deviceId);
            return;
        }

        icmpDeviceService.addOrUpdateDevice(device);
    }

    /**
     * Stops roughly in reverse of startService and clears the map of running discoveries;
     * deviceDataService is left running here and is stopped only in stop.
     */
    public void stopService() {
        logger.info("Icmp Service stopped");
        icmpServiceRoutes.stop();
        ManagedService.stop(icmpDiscoveryExecutor);
        ManagedService.stop(icmpExecutor);
        discoveryInterimResults.clear();
        ManagedService.stop(licensedComponentService);
        ManagedService.stop(collectionSchedulerService);
        ManagedService.stop(jvmMonitoringService);
        ManagedService.stop(fileManagementService);
        icmpDeviceService.unloadDevices();
    }

    /**
     * Stops the inherited service first, then the services that start and startService bring up
     * outside stopService. Status updates are sent only once a service id exists, each wrapped by
     * stopProcess.
     */
    @Override
    public void stop() {
        super.stop();
        ManagedService.stop(deviceDataService);
        ManagedService.stop(hostMonitoringService);
        if (serviceId != null) {
            ManagedService.stopProcess(() -> updateServiceStatus(ServiceStatus.NOT_RUNNING));
            ManagedService.stopProcess(() -> sendServiceStatus(ServiceStatus.NOT_RUNNING));
        }
    }

}
