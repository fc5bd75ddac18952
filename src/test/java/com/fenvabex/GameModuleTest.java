/*
 * Declares three modules in the manifest meta-data and restarts the application. It then checks
 * that only entries valued game_module become modules, and that they are told in descending
 * priority.
 */
package com.fenvabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModulePriority;
import com.fenvabex.modules.ModuleProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Game modules named in the manifest's meta-data, as MyApplication starts them.
 */
@RunWith(RobolectricTestRunner.class)
public class GameModuleTest {
    /**
     * Static, so each module's onApplicationCreate can append its name; tearDown empties it
     * between tests.
     */
    static final List<String> told = new ArrayList<>();

    public static class PlainModule implements IModule {
        @Override
        public void onApplicationCreate() {
            told.add("PlainModule");
        }
    }

    @ModulePriority(5)
    public static class HighModule implements IModule {
        @Override
        public void onApplicationCreate() {
            told.add("HighModule");
        }
    }

    @ModulePriority(-1)
    public static class LowModule implements IModule {
        @Override
        public void onApplicationCreate() {
            told.add("LowModule");
        }
    }

    @After
    public void tearDown() {
        // The provider is a shared singleton, so its modules are dropped after each test.
        ModuleProvider.get().recycle();
        told.clear();
    }

    @Test
    public void modulesInMetaDataAreCreatedAndToldInPriorityOrder() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The bundle is edited in place in Robolectric's package record, which the restarted
        // application then reads.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString(LowModule.class.getName(), "game_module");
        metaData.putString(PlainModule.class.getName(), "game_module");
        metaData.putString(HighModule.class.getName(), "game_module");
        // A different value, so this name must not be loaded; the size check below counts 3, not
        // 4.
        metaData.putString("com.fenvabex.NotAModule", "other");

        // Robolectric created the application before the test could declare modules, so the
        // application starts once more as Android starts it.
        app.onCreate();

        // Priority 5 comes first and -1 last, with the unannotated module between them.
        assertEquals(Arrays.asList("HighModule", "PlainModule", "LowModule"), told);
        assertEquals(3, ModuleProvider.get().getGameModules().size());
    }
}
