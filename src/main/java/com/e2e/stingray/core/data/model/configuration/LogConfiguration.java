/*
 * Holds the log level stored under configuration id "log".
 */
package com.e2e.stingray.core.data.model.configuration;

public class LogConfiguration
{
    private String level;

    public String getLevel()
    {
        return level;
    }
}
