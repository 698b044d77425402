/*
 * Declares the operations of a virtual app environment: resolving a package path, installing from
 * an AppInfoLite, and loading app lists asynchronously. The lists come back as jdeferred Promises
 * that fail with a Throwable and report no progress. It also declares checking or trying to enable
 * an app, given a package name and an int argument.
 */
package ads.impl.base;

import android.content.Context;

import com.lody.virtual.client.core.VCore;
import com.lody.virtual.remote.InstallResult;

import lanvivan.models.AppEntry;
import lanvivan.models.AppInfoLite;
import lanvivan.models.AppItem;

import java.util.List;

import org.jdeferred.Promise;

public interface VirtualAppManager {

    String getPackagePath(String pkgName);

    InstallResult install(AppInfoLite info);

    Promise<List<AppEntry>, Throwable, Void> loadApps(Context context);

    Promise<List<AppItem>, Throwable, Void> getInstalledApps();

    boolean isAppEnabled(String packageName, int i);

    boolean tryEnableApp(String packageName, int i, VCore.c bean);

}
