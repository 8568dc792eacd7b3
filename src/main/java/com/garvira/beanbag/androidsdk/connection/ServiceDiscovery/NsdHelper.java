/*
 * Finds a named _ws._tcp service on the local network through Android's NsdManager and reports to
 * one IDiscoveryCallback. getInstance keeps a single object, so the context and callback from the
 * first call are kept and later ones ignored. discoverServices starts a search, and the listener's
 * onDiscoveryStarted then sets a 20-second timer that stops discovery and reports failure unless a
 * service was resolved in time. A found service of the right type whose name contains the target
 * name is resolved, but success is reported only on an exact name match. isResolved and
 * isDiscoveryStarted are shared between NSD callbacks and the timer thread.
 */
package com.garvira.beanbag.androidsdk.connection.ServiceDiscovery;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import com.garvira.beanbag.androidsdk.common.BBLogger;

import java.util.Timer;
import java.util.TimerTask;

public class NsdHelper {
    private static final String LOG_TAG = NsdHelper.class.getSimpleName();

    // SERVICE_TYPE is used by NsdManager to discover services.
    private static final String SERVICE_TYPE = "_ws._tcp";

    /**
     * Volatile because NSD callbacks write it and the Timer thread reads it.
     */
    private volatile boolean isResolved;
    /**
     * Set true by discoverServices and false by the stopped callback; while true, later
     * discoverServices calls return without starting a second search.
     */
    private boolean isDiscoveryStarted;

    // Class instance.
    private static NsdHelper mInstance;

    // Interface to NSD.
    private NsdManager mNsdManager;

    // Interface to SDK callback.
    private IDiscoveryCallback mServiceDiscoveryCallBack;

    // The name of the service to look for.
    private String mServiceName;

    // Discovered service object.
    private NsdServiceInfo mService;

    // Discovery listener object.
    private NsdManager.DiscoveryListener mDiscoveryListener;

    private NsdHelper(Context context, IDiscoveryCallback serviceDiscoveryCallBack) {
        mNsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        mServiceDiscoveryCallBack = serviceDiscoveryCallBack;
        initializeNsd();
    }

    public static synchronized NsdHelper getInstance(Context mContext,
                                                     IDiscoveryCallback serviceDiscoveryCallBack) {
        // The method is synchronized, so two threads calling at once still get the same single
        // instance.
        if (mInstance == null) {
            mInstance = new NsdHelper(mContext, serviceDiscoveryCallBack);
        }
        return mInstance;
    }

    /**
     * Called by constructor.
     */
    private void initializeNsd() {
        initializeDiscoveryListener();
    }

    /**
     * Used to initialize discovery callbacks.
     */
    private void initializeDiscoveryListener() {
        isDiscoveryStarted = false;
        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                BBLogger.trace(LOG_TAG, "Start discovery failed with error code = " + errorCode);
                if(mServiceDiscoveryCallBack != null) {
                    mServiceDiscoveryCallBack.onDiscoveryStopped(DiscoveryStopReason.CouldNotStart);
                }
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                BBLogger.trace(LOG_TAG, "Stop discovery failed with error code = " + errorCode);
                if(mServiceDiscoveryCallBack != null) {
                    mServiceDiscoveryCallBack.onDiscoveryStopped(DiscoveryStopReason.CouldNotStop);
                }
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                BBLogger.trace(LOG_TAG, "Discovery started");
                // Cleared at each start so a result from an earlier run cannot hide a timeout in
                // this one.
                isResolved = false;
                if (mServiceDiscoveryCallBack != null) {
                    mServiceDiscoveryCallBack.onDiscoveryStarted();
                }
                try {
                    // Each start makes its own Timer, and the cancel call in the task ends that
                    // Timer's thread after its single run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Discovery is stopped whether or not a service was resolved, so a
                            // search lasts at most 20 seconds after it starts, even after a
                            // success.
                            stopDiscovery();
                            if(mServiceDiscoveryCallBack != null && !isResolved) {
                                mServiceDiscoveryCallBack.
                                        onDiscoveryFailed("MDNS Discovery Failed");
                            }
                            timer.cancel();
                        }
                    }, 20000L);
                } catch (IllegalStateException ex) {
                    BBLogger.debug(LOG_TAG, "Error in scheduling timer");
                }
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                BBLogger.trace(LOG_TAG, "Service found " + service);
                // The type may arrive with a trailing dot, so both forms are accepted; "_ws._tcp."
                // passes just as "_ws._tcp" does.
                if (!service.getServiceType().equals(SERVICE_TYPE)
                        && !service.getServiceType().equals(SERVICE_TYPE + ".")) {
                    BBLogger.trace(LOG_TAG, "Unknown Service Type: " +
                            service.getServiceType());
                } else if (service.getServiceName().equals(mServiceName) ||
                        service.getServiceName().contains(mServiceName)) {
                    BBLogger.trace(LOG_TAG, "Service Resolving started " + service);
                    mNsdManager.resolveService(service, new NsdManager.ResolveListener() {
                        @Override
                        public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                            BBLogger.trace(LOG_TAG, "Resolve failed" + errorCode);
                        }

                        @Override
                        public void onServiceResolved(NsdServiceInfo serviceInfo) {
                            BBLogger.trace(LOG_TAG, "Resolve Succeeded. " + serviceInfo);
                            // The resolve step accepts names that only contain the target, but
                            // success needs an exact match; with target "Bag", a found "Bag (2)"
                            // is resolved and reported nowhere.
                            if (serviceInfo.getServiceName().equals(mServiceName)) {
                                mService = serviceInfo;
                                isResolved = true;
                                mServiceDiscoveryCallBack.onDiscoverySuccess(mService);
                            }
                        }
                    });
                } else {
                    BBLogger.trace(LOG_TAG, "Service type and name not matching");
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                BBLogger.trace(LOG_TAG, "Service lost " + service);
                // Clearing isResolved here means that, if the resolved service is lost before the
                // 20-second timer fires, the timer reports failure.
                if (mService != null && mService.equals(service)) {
                    mService = null;
                    isResolved = false;
                }
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                // Reset so a later discoverServices call can start a new search.
                isDiscoveryStarted = false;
                BBLogger.trace(LOG_TAG, "Discovery stopped for type = " + serviceType);
                if(mServiceDiscoveryCallBack != null) {
                    mServiceDiscoveryCallBack.onDiscoveryStopped(DiscoveryStopReason.Normal);
                }
            }
        };
    }

    /**
     * Starts discovery unless the name is empty or discovery is already running.
     * @param serviceName Name of the service to be used for discovery
     */
    public void discoverServices(String serviceName) {
        // The name is stored even when the method returns early, so it replaces the name a running
        // search matches against.
        mServiceName = serviceName;
        if(TextUtils.isEmpty(mServiceName) || isDiscoveryStarted) {
            return;
        }
        BBLogger.trace(LOG_TAG, "Starting discovery for service = " + mServiceName);
        mNsdManager.discoverServices(
                SERVICE_TYPE,
                NsdManager.PROTOCOL_DNS_SD,
                mDiscoveryListener);
        // Set right after the request is made, before any start callback, so repeated calls are
        // blocked at once.
        isDiscoveryStarted = true;
    }

    /**
     * Used to stop discovery from MDNS
     * when the discovery timeout has elapsed.
     */
    private void stopDiscovery() {
        BBLogger.trace(LOG_TAG, "Stopping service discovery");
        // The listener given here is the one used to start, and NsdManager answers through its
        // onDiscoveryStopped or onStopDiscoveryFailed, which forward Normal or CouldNotStop to the
        // callback.
        mNsdManager.stopServiceDiscovery(mDiscoveryListener);
    }
}
