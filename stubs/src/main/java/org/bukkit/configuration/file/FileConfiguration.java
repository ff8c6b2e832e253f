/* Stand-in for the Bukkit server API, which no registry here serves: only what the PAPI plug-in calls. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;

/** A configuration kept in a file, with optional defaults behind it for the paths it lacks. */
public abstract class FileConfiguration extends ConfigurationSection {
    private final Options options = new Options();
    private ConfigurationSection defaults;

    public Options options() {
        return options;
    }

    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }

    @Override
    public Object get(String path) {
        Object value = super.get(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    protected abstract String saveToString();

    public static class Options {
        /** Defaults are never written into the saved file here. */
        public boolean copyDefaults() {
            return false;
        }
    }
}
