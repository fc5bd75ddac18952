/*
 * Keeps one process-wide registry of IModule instances, created by reflection on first request and
 * cached under each class's simple name, along with the current Activity and MyApplication that
 * callers assign. Lookups by full class name and by Class go through the same cache, so each
 * simple name maps to one instance until recycle() clears the map. sortModulesMap() rebuilds the
 * map as a LinkedHashMap ordered by ModulePriority, so getGameModules() returns modules in
 * priority order only after a sort has run.
 */
package com.fenvabex.modules;

import android.app.Activity;
import android.util.Log;

import com.fenvabex.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleProvider {
    private static ModuleProvider sInstance;

    //Application或者Activity中初始化为当前对象
    public Activity activity;
    public MyApplication application;

    /**
     * Keyed by simple class name, so classes with the same simple name in different packages share
     * one slot, and a lookup returns whichever instance was stored first under it.
     */
    private Map<String, IModule> mGameModuleStore = new HashMap<>();

    //1.静态单例单例
    public static ModuleProvider get() {
        if (sInstance == null) {
            sInstance = new ModuleProvider();
        }
        return sInstance;
    }

    private ModuleProvider() {

    }

    /**
     * 根据类的完整名字获取模块
     */
    public IModule getGameModule(String gameModuleClassStr) {
        try {
            // Delegates to the Class overload so both lookups share one cache; an unknown class
            // name surfaces as a RuntimeException rather than a checked exception.
            Class gameModuleCla = Class.forName(gameModuleClassStr);
            return getGameModule(gameModuleCla);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Generate game module instance failed.", e);
        }
    }

    /**
     * 根据类信息获取模块
     */
    public <T extends IModule> T getGameModule(Class<T> gameModuleClass) {
        String simpleName = gameModuleClass.getSimpleName();
        IModule module = mGameModuleStore.get(simpleName);
        if (module != null) {
            return (T) module;
        }
        try {
            // Needs an accessible no-argument constructor; any failure, including one thrown by
            // the constructor, is wrapped in a RuntimeException and nothing is cached.
            T gameModule = gameModuleClass.newInstance();
            mGameModuleStore.put(simpleName, gameModule);
            return gameModule;
        } catch (Exception e) {
            throw new RuntimeException("Generate game module instance failed.", e);
        }
    }

    /**
     * 获取所有模块信息
     */
    public List<IModule> getGameModules() {
        // Returns a copy, so the list does not change when modules are added later; its order is
        // the map's, which is hash order until sortModulesMap() has run.
        return new ArrayList<>(mGameModuleStore.values());
    }

    /**
     * 请在所有使用完成之后调用此处重置数据
     */
    public void recycle() {
        //回收到默认无参模式
        mGameModuleStore.clear();
        // The module map and activity are reset, while application keeps its value.
        activity = null;
    }

    public Activity getActivity() {
        return activity;
    }


    public MyApplication getApplication() {
        return application;
    }

    public void sortModulesMap() {
        if (mGameModuleStore.isEmpty()) return;
        List<Map.Entry<String, IModule>> list = new ArrayList<>(this.mGameModuleStore.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, IModule>>() {
            @Override
            // 按优先级从高到低排序,未标注优先级的按0处理
            public int compare(Map.Entry<String, IModule> o1, Map.Entry<String, IModule> o2) {
                ModulePriority o1Priority = o1.getValue().getClass().getAnnotation(ModulePriority.class);
                int o1Value = o1Priority == null ? 0 : o1Priority.value();
                ModulePriority o2Priority = o2.getValue().getClass().getAnnotation(ModulePriority.class);
                int o2Value = o2Priority == null ? 0 : o2Priority.value();
                // Sorts descending: for priorities 5 and 0 this gives 0 - 5 = -5, placing the
                // priority-5 module first; Collections.sort is stable, so equal priorities keep
                // their previous relative order.
                return o2Value - o1Value;
            }
        });
        // 2.将排序好的map存入一个新建的LinkedHashMap中
        mGameModuleStore = new LinkedHashMap<>();
        Log.d(MyApplication.TAG, "Print modules order. ");
        for (Map.Entry<String, IModule> entry : list) {
            Log.d(MyApplication.TAG, "modules[" + list.indexOf(entry) + "][" + entry.getKey() + "]");
            mGameModuleStore.put(entry.getKey(), entry.getValue());
        }
    }

}
