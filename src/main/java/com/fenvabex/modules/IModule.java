package com.fenvabex.modules;

/**
 * A game module named in the manifest's meta-data (value "game_module"). MyApplication creates it
 * through ModuleProvider and tells it when the application is created.
 */
public interface IModule {
    void onApplicationCreate();
}
