/* Stand-in for the Bukkit server API, which no registry here serves: only what the PAPI plug-in calls. */
package org.bukkit.event;

public interface Listener {
}
