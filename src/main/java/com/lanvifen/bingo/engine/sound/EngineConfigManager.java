/*
 * Keeps one EngineConfigBean in a single, eagerly created instance for the whole process; here it
 * is only ever set, never read.
 */
package com.lanvifen.bingo.engine.sound;

import com.lanvifen.bingo.entity.EngineConfigBean;

/** Holds the scoring engine's configuration; null means the defaults. */
public class EngineConfigManager {
    private static final EngineConfigManager INSTANCE = new EngineConfigManager();
    private EngineConfigBean config;

    private EngineConfigManager() {
    }

    public static EngineConfigManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(EngineConfigBean config) {
        this.config = config;
    }
}
