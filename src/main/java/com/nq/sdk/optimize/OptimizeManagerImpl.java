/*
 * Static entry points for device optimization: killing unprotected apps, querying and setting
 * per-app protection, collecting cache sizes and clearing caches. Most methods delegate to
 * CommonMethod, ProcessListPrefs, RunningAppLister or CacheManager. clearCache with a null list
 * chains two steps: CacheCollectCallback gathers every published Application into a new list, then
 * hands that list to CacheManager.clearCache on completion. The two listing methods set each
 * running app's isDefaultProtected and isProtectedNow. They differ only in whether
 * isOptimizeExempt can lift default protection.
 */
package com.nq.sdk.optimize;

import android.content.Context;

import com.nq.sdk.common.bean.AppQueryCondition;
import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.i.IPublishCallback;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.common.util.ListUtils;
import com.nq.sdk.optimize.i.IClearCacheCallback;
import com.nq.sdk.optimize.i.IOptimizeStateCallback;
import com.nq.sdk.service.RunningAppLister;

import java.util.ArrayList;
import java.util.List;

/**
 * 优化软件管理类。
 *
 * @see Application
 * @see IOptimizeStateCallback
 * @see IClearCacheCallback
 */
public class OptimizeManagerImpl {

    /**
     * <p>
     * 描述：批量杀死进程。
     * 
     * @param context 调用者的上下文
     * @return 被杀死的进程数量
     */
    public static int getKillAppCount(Context context) {
        // Kills the unprotected apps as a side effect and returns how many killUnprotectedApps
        // reports as killed.
        return CommonMethod.killUnprotectedApps(context);
    }

    /**
     * <p>
     * 描述：是否在用户白名单中。
     *
     * @return 如果app在白名单中则返回true，否则返回false 
     */
    public static boolean isAppWhitelisted(Context context, String packageName) {
        return ProcessListPrefs.isWhite(context, packageName);
    }

    /**
     * <p>
     * 描述：是否受保护。
     *
     * @return 如果app是受保护的，则返回true，否则返回false 
     */
    public static boolean isAppProtected(Context context, String packageName) {
        // 内置白名单
        ArrayList homeAppList = CommonMethod.getHomeLauncherPackages(context);
        // isExcluded checks the package name against the home launcher and wallpaper packages,
        // which form the built-in list.
        ArrayList wallpaperAppList = CommonMethod.getWallpaperPackages(context);
        return CommonMethod.isExcluded(context, packageName, homeAppList, wallpaperAppList);
    }

    /**
     * <p>
     * 描述：启动优化。
     * 
     * @param context 调用者的上下文
     * @param callback 优化状态回调
     * @param minIntervalMs 两次优化的最少间隔(毫秒)
     */
    public static void startOptimize(Context context, IOptimizeStateCallback callback, long minIntervalMs) {
        // 新线程执行优化操作
        new OptimizeThread(context, callback, minIntervalMs).start();
    }

    /**
     * <p>
     * 描述：清除选中应用列表的缓存。
     * 
     * @param list   需要清除缓存的应用列表，如果list = null表示先搜集全部缓存再清除
     * @param callback 清除结果的处理回调函数。
     */
    public static void clearCache(Context context, ArrayList list, IClearCacheCallback callback) {
        // A null list means clear everything: a new list is filled during collection and cleared
        // from CacheCollectCallback.onComplete, so the caller's callback hears nothing until
        // collection ends. A non-null list, even an empty one, is cleared directly; an empty one
        // reports onClearFinished(0, 0).
        if(list == null) {
            list = new ArrayList();
            CacheManager.collectCacheInfo(context, new CacheCollectCallback(list, context, callback));
        }else{
            CacheManager.clearCache(context, list, callback);
        }
    }

    /**
     * <p>
     * 描述：停止指定的应用。
     * @param context 调用者的上下文
     * @param apps 需要处理的应用
     */
    public static void applyProtectionToApps(Context context, Application ...apps) {
        // The varargs array is passed on as is; a call with no apps passes an empty array.
        CommonMethod.stopApplications(context, apps);
    }

    /**
     * <p>
     * 描述：根据默认保护状态设置应用的优化选项。
     * @param context 调用者的上下文
     * @param app 需要处理的应用
     */
    public static void toggleProtection(Context context, Application app) {
        if(context != null && app != null) {
            // Both flags follow isDefaultProtected: true gives (true, true) and false gives
            // (false, false), unlike applyProtection.
            if(app.isDefaultProtected) {
                CommonMethod.optimizeApp(context, app.packageName, true, true);
            }else{
                CommonMethod.optimizeApp(context, app.packageName, false, false);
            }
        }
    }

    /**
     * <p>
     * 描述：列出正在运行的应用及其保护状态。
     * @param context 调用者的上下文
     * @return 应用列表，没有应用时返回null
     */
    public static List listProtectedAppsStrict(Context context) {
        // Run as important
        AppQueryCondition condition = new AppQueryCondition();
        condition.appLevel = 3;
        ArrayList appList = RunningAppLister.getRunningApps(context, condition);

        // 获取内置白名单列表
        ArrayList homeAppList = CommonMethod.getHomeLauncherPackages(context);
        ArrayList wallpaperAppList = CommonMethod.getWallpaperPackages(context);

        // A null or empty result returns null. Otherwise the same list is returned, with each
        // Application's flags set in place.
        if(!ListUtils.isEmpty(appList)) {
            for(Application app : (ArrayList<Application>) appList) {
                // 是否是内置的保护列表
                boolean isProtectedAppDefaultNow = CommonMethod.isPackageScannable(context, app.packageName, homeAppList,
                        wallpaperAppList);
                app.isDefaultProtected = isProtectedAppDefaultNow;

                // Checks run in order and stop at the first hit: own package, then the user
                // whitelist, then built-in protection. An app matching none is unprotected.
                // isDefaultProtected is set before these checks, so it holds the built-in result
                // even for this app itself or a whitelisted app.
                if(app.packageName.equals(context.getPackageName())) {
                    // 自身不能杀
                    app.isProtectedNow = true;
                    continue;
                }

                if(ProcessListPrefs.isWhite(context, app.packageName)) {
                    // 当前用户设定的，不能杀
                    app.isProtectedNow = true;
                    continue;
                }

                // Unlike listProtectedApps, built-in protection here cannot be lifted by
                // isOptimizeExempt.
                if(isProtectedAppDefaultNow) {
                    // 内置保护
                    app.isProtectedNow = true;
                    continue;
                }

                app.isProtectedNow = false;
            }
            return appList;
        }
        return null;
    }
    
    /** 
     * <p>描述：根据默认保护状态设置应用的优化选项。</p>
     * @param context 调用者的上下文
     * @param app 需要处理的应用
     */
    public static void applyProtection(Context context, Application app) {
        if(context != null && app != null) {
            // Flags are crossed compared with toggleProtection: a default-protected app gets
            // (true, false), others (false, true).
            if(app.isDefaultProtected) {
                CommonMethod.optimizeApp(context, app.packageName, true, false);
            }else{
                CommonMethod.optimizeApp(context, app.packageName, false, true);
            }
        }
    }

    /**
     * <p>
     * 描述：列出正在运行的应用及其保护状态。
     * @param context 调用者的上下文
     * @return 应用列表，没有应用时返回null
     */
    public static List listProtectedApps(Context context) {
        // Run as important
        AppQueryCondition condition = new AppQueryCondition();
        condition.appLevel = 3;
        ArrayList appList = RunningAppLister.getRunningApps(context, condition);

        // 获取内置白名单列表
        ArrayList homeAppList = CommonMethod.getHomeLauncherPackages(context);
        ArrayList wallpaperAppList = CommonMethod.getWallpaperPackages(context);

        if(!ListUtils.isEmpty(appList)) {
            for(Application app : (ArrayList<Application>) appList) {
                // 是否是内置的保护列表
                boolean isProtectedAppDefaultNow = CommonMethod.isPackageScannable(context, app.packageName, homeAppList,
                        wallpaperAppList);
                app.isDefaultProtected = isProtectedAppDefaultNow;

                if(app.packageName.equals(context.getPackageName())) {
                    // 自身不能杀
                    app.isProtectedNow = true;
                    continue;
                }

                if(ProcessListPrefs.isWhite(context, app.packageName)) {
                    // 当前用户设定的，不能杀
                    app.isProtectedNow = true;
                    continue;
                }

                // A built-in protected app that isOptimizeExempt reports as exempt falls through
                // to unprotected; e.g. an exempt launcher package ends with isDefaultProtected
                // true but isProtectedNow false.
                if(isProtectedAppDefaultNow && !CommonMethod.isOptimizeExempt(context, app.packageName)) {
                    // 内置保护且未被排除
                    app.isProtectedNow = true;
                    continue;
                }

                app.isProtectedNow = false;
            }
            return appList;
        }
        return null;
    }

    /**
     * 
     * <p>
     * 描述：搜集缓存信息。
     *
     * @param context 上下文
     * @param callback 回调
     */
    public static void collectCacheInfo(Context context, IPublishCallback callback) {
        // A null callback makes this a no-op instead of starting a collection whose results nobody
        // receives.
        if(callback != null) {
            CacheManager.collectCacheInfo(context, callback);
        }
    }

    /**
     * <p>
     * 描述：搜集缓存信息的总大小。
     *
     * @param context 上下文
     * @param callback 回调
     */
    public static void collectTotalCacheSize(Context context, IPublishCallback callback) {
        // Same null guard; the callback receives a single Long total before onComplete.
        if(callback != null) {
            CacheManager.collectTotalCacheSize(context, callback);
        }
    }

    static class CacheCollectCallback implements IPublishCallback {
        private final ArrayList list;

        private final IClearCacheCallback callback;

        private final Context context;

        /**
         * <p>
         * 名称：OptimizeManagerImpl.java
         * <p>
         * 描述：构造方法。
         *
         * @param list
         * @param context
         * @param callback
         */
        CacheCollectCallback(ArrayList list, Context context, IClearCacheCallback callback) {
            super();
            this.list = list;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public boolean isCanceled() {
            // Never asks to cancel, so this callback does not stop collection early.
            return false;
        }

        @Override
        public void onComplete(int state) {
            // The state is ignored: clearing starts on any completion, with whatever Applications
            // were collected.
            CacheManager.clearCache(context, list, callback);
        }

        public void addApplication(Application app) {
            list.add(app);
        }

        @Override
        public void onPublish(Object o) {
            // The cast holds because collection here runs with isTotalOnly false, so only
            // Application objects are published.
            addApplication((Application) o);
        }

    }
}
