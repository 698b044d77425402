package com.lanvivan.ads;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorvarex.lanvivan.basesdk.rxbus.RxBus;
import com.dorvarex.lanvivan.basesdk.utils.Logger;
import com.facebook.ads.AudienceNetworkActivity;
import com.google.android.gms.ads.AdActivity;
import com.lanvivan.ads.base.AdsShowLoadHandlerImpl;
import com.lanvivan.ads.base.IAdsAdapter;
import com.lanvivan.ads.base.IAdsLifecycle;
import com.lanvivan.ads.base.IAdsLoadShowHandler;
import com.lanvivan.ads.base.IAdsShowHandler;
import com.lanvivan.ads.event.AudienceNetworkActivityEvent;
import com.lanvivan.ads.event.AudienceNetworkActivityStatus;
import com.lanvivan.ads.http.AdsInfoViewModel;
import com.lanvivan.ads.model.AdsData;
import com.lanvivan.ads.model.AdsModel;
import com.lanvivan.ads.model.BasicAdsInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.impl.base.AdmobAdsAdapter;
import ads.impl.base.AdsControl;
import ads.impl.base.BasicConfig;
import ads.impl.base.CustomAdsAdapter;
import ads.impl.base.FBAdsAdapter;

/**
 * The app's ads: fetches the server's ad config once, then for each request picks the site's ad
 * and its platform's adapter (AdMob, Facebook or the own server) and loads and shows it. A site
 * that the config leaves out, or any site while the user is ads-VIP, gets no ad: the handler hears
 * onLoadFail. Requests made before the config has come wait for it, at most Ads_TimeOut_Default.
 */
public class AdsManager {

    private static final String TAG = "AdsManager";
    private static AdsManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdsInfoViewModel adsInfoViewModel;
    private final Map<String, IAdsAdapter> adapters = new HashMap<>();
    /** The adapter that took each request, so a dismissed ad can be torn down by it. */
    private final Map<AdsModel, IAdsAdapter> servedBy = new HashMap<>();
    private final List<Runnable> waitingForConfig = new ArrayList<>();
    private boolean configReady;

    /** One manager for each start of the app (its context). */
    public static AdsManager getInstance() {
        Context appContext = BasicConfig.getInstance().getAppContext();
        if (instance == null || instance.context != appContext) {
            instance = new AdsManager(appContext);
        }
        return instance;
    }

    public static Handler getHandler() {
        return getInstance().handler;
    }

    private AdsManager(Context context) {
        this.context = context;
        Application application = (Application) context.getApplicationContext();
        adsInfoViewModel = new AdsInfoViewModel(application);
        adapters.put(AdsConstantsKt.AD_PLATFORM_GOOGLE, new AdmobAdsAdapter(adsInfoViewModel));
        adapters.put(AdsConstantsKt.AD_PLATFORM_FACEBOOK, new FBAdsAdapter(adsInfoViewModel));
        adapters.put(AdsConstantsKt.AD_PLATFORM_CUSTOM, new CustomAdsAdapter(adsInfoViewModel));
        for (IAdsAdapter adapter : adapters.values()) {
            adapter.init(application);
        }
        application.registerActivityLifecycleCallbacks(new AdsActivityWatcher());
        adsInfoViewModel.getAdsDataList().observeForever(list -> onAdsConfig());
        adsInfoViewModel.initAdsInfoData();
    }

    public Context getContext() {
        return context;
    }

    public void loadAndShow(LifecycleOwner owner, AdsModel adsModel, IAdsLoadShowHandler adsLoadShowHandler) {
        Runnable request = () -> {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                return;
            }
            BasicAdsInfo info = pickAdsInfo(adsModel);
            IAdsAdapter adapter = info == null ? null : adapters.get(info.getAdPlatType());
            if (adapter == null) {
                Logger.info(TAG, "no ad for " + adsModel.getAdsSiteId());
                adsLoadShowHandler.onLoadFail(adsModel, AdsConstantsKt.AD_ERROR_PLATFORM);
                return;
            }
            servedBy.put(adsModel, adapter);
            adapter.loadShowAds(owner, adsModel, adsLoadShowHandler, info);
        };
        if (configReady) {
            request.run();
            return;
        }
        waitingForConfig.add(request);
        handler.postDelayed(() -> {
            if (waitingForConfig.remove(request)) {
                adsLoadShowHandler.onLoadFail(adsModel, "no ads config");
            }
        }, AdsConstantsKt.Ads_TimeOut_Default);
    }

    /** Shows the site's ad, loading it first; an ad that can't be had is a failed show. */
    public void showAds(LifecycleOwner owner, AdsModel adsModel, IAdsShowHandler adsShowHandler) {
        loadAndShow(owner, adsModel, new AdsShowLoadHandlerImpl() {
            @Override
            public void onLoadFail(AdsModel model, Object error) {
                adsShowHandler.onShowFail(model, error);
            }

            @Override
            public void onLoadTimeout(AdsModel model) {
                adsShowHandler.onShowFail(model, "load timeout");
            }

            @Override
            public void onShow(AdsModel model) {
                adsShowHandler.onShow(model);
            }

            @Override
            public void onClick(AdsModel model) {
                adsShowHandler.onClick(model);
            }

            @Override
            public void onDismiss(AdsModel model) {
                adsShowHandler.onDismiss(model);
            }

            @Override
            public void onShowFail(AdsModel model, Object error) {
                adsShowHandler.onShowFail(model, error);
            }
        });
    }

    /** The user closed the ad of adsModel: its adapter lets it go. */
    public void onAdDismissed(AdsModel adsModel) {
        IAdsAdapter adapter = servedBy.remove(adsModel);
        if (adapter instanceof IAdsLifecycle) {
            ((IAdsLifecycle) adapter).onDestroy(adsModel);
        }
    }

    /** The site's first ad of a platform there is an adapter for, or null when none may be shown. */
    private BasicAdsInfo pickAdsInfo(AdsModel adsModel) {
        if (!AdsControl.INSTANCE.isAdSiteShow(adsModel)) {
            return null;
        }
        AdsData data = adsInfoViewModel.getAdsInfoItem(adsModel);
        if (data == null || data.getAdsInfoList() == null) {
            return null;
        }
        for (BasicAdsInfo info : data.getAdsInfoList()) {
            if (adapters.containsKey(info.getAdPlatType())) {
                return info;
            }
        }
        return null;
    }

    private void onAdsConfig() {
        configReady = true;
        List<Runnable> requests = new ArrayList<>(waitingForConfig);
        waitingForConfig.clear();
        for (Runnable request : requests) {
            request.run();
        }
    }

    /** Tells the adapters (AudienceNetworkActivityEvent) when a platform's full-screen ad comes and goes. */
    private static class AdsActivityWatcher implements Application.ActivityLifecycleCallbacks {

        private static void post(Activity activity, AudienceNetworkActivityStatus status) {
            if (activity instanceof AudienceNetworkActivity || activity instanceof AdActivity) {
                RxBus.getDefault().post(new AudienceNetworkActivityEvent<>(status, activity));
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            post(activity, AudienceNetworkActivityStatus.OnCreate);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            post(activity, AudienceNetworkActivityStatus.OnDestroy);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
