/*
 * Reads the level string from the stored log configuration and applies it to the root logback
 * logger, so loggers without their own level follow it.
 */
package com.e2e.stingray.core.service.log;

import com.e2e.stingray.core.data.model.configuration.LogConfiguration;
import com.e2e.stingray.core.service.configuration.ConfigurationService;

import ch.qos.logback.classic.Level;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
public class LogService
{
    private static final Logger logger = LoggerFactory.getLogger(LogService.class);

    @Inject
    private ConfigurationService configurationService;

    /**
     * Sets the root log level from the log configuration.
     */
    public void setLogLevel()
    {
        // Level.toLevel falls back to DEBUG for a null or unknown name. The cast only works when
        // logback is the SLF4J binding.
        String level = configurationService.retrieveConfiguration(LogConfiguration.class).getLevel();
        ((ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.toLevel(level));
        logger.info("root log level set to {}", level);
    }
}
