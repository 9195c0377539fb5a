package com.e2e.stingray.core.service.configuration;

import com.e2e.stingray.core.service.Stingray;

import java.util.List;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class ConfigurationService
{
    @Inject
    private Stingray stingray;

    /**
     * Reads the configuration whose id is the type's name less "Configuration", first letter lower
     * ("icmp" for IcmpConfiguration); null if there is none.
     */
    public <T> T retrieveConfiguration(Class<T> type)
    {
        String name = type.getSimpleName().replaceFirst("Configuration$", "");
        String id = Character.toLowerCase(name.charAt(0)) + name.substring(1);
        List<T> configurations = stingray.query("SELECT data FROM configuration WHERE id = ?",
            resultSet -> Stingray.MAPPER.readValue(resultSet.getString("data"), type), id);
        return configurations.isEmpty() ? null : configurations.get(0);
    }
}
