package com.mm.mediasdk.dynamicresources;

import java.io.File;

/**
 * Model files, kept in one folder that the app sets with init. No resource server exists to load
 * missing ones from.
 */
public class DynamicResourceManager {
    private static final DynamicResourceManager INSTANCE = new DynamicResourceManager();

    private File resourceDir;

    public static DynamicResourceManager getInstance() {
        return INSTANCE;
    }

    public void init(File dir) {
        resourceDir = dir;
    }

    /**
     * The file of that name, or null when it is missing.
     */
    public File getResource(String name) {
        File file = getResourceThenLoad(name);
        return file != null && file.exists() ? file : null;
    }

    /**
     * The file's path even when it is missing; null while no folder is set.
     */
    public File getResourceThenLoad(String name) {
        return resourceDir == null ? null : new File(resourceDir, name);
    }
}
