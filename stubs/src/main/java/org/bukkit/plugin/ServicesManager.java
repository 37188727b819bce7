// Stand-in for the server API's ServicesManager: one provider for each service type.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();

    public <T> void register(Class<T> service, T provider) {
        // A later provider replaces the earlier one; Bukkit keeps every provider and picks by
        // priority.
        providers.put(service, provider);
    }

    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        T provider = (T) providers.get(service);
        return provider == null ? null : new RegisteredServiceProvider<>(provider);
    }
}
