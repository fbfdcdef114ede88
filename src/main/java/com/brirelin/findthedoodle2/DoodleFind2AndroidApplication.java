/*
 * Builds the shared game application once in onCreate and then acts as its Android bridge.
 * onCreate wires the main-looper handler, settings provider, logger, common storage and an
 * inactivity notifier into the game application. It then attaches localization, store links, an
 * online check and a consent listener. Later platform callbacks forward intents and foreground
 * events to the notifier, and runOnUiThread posts work through the handler. create builds a
 * consent request from the loaded game data. The static instance is assigned only in onCreate, so
 * getInstance returns null before the platform creates the application.
 */
package com.brirelin.findthedoodle2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.somecompany.android.impl.update.AInactivityHandler;
import com.somecompany.android.impl.update.AUpdateBootHandler;

import java.util.List;

import appinfo.AndroidAppInfo;
import consent.ConsentPermissionRequest;
import deviceinfo.AndroidDeviceInfo;
import environment.EnvironmentManager;
import app.events.HostContext;
import inactivity.InactivityNotifier;
import inactivity.InactivityNotifierConfig;
import app.registry.Registry;
import logging.LogHost;
import app.logging.Logger;
import notification.NotificationHandler;
import app.consent.ConsentForm;
import permission.PermissionRequestFactory;
import platform.MainThreadRunner;
import app.events.PrefsProvider;
import prefs.PreferencesFactory;
import receiver.BootListener;
import receiver.InactivityListener;
import storage.AndroidStorage;
import textloader.AndroidTextLoader;
import texts.TextFallback;
import app.localization.Localizer;

public class DoodleFind2AndroidApplication extends Application implements LogHost, MainThreadRunner, HostContext, PermissionRequestFactory<Activity>, BootListener, InactivityListener {

    /**
     * Shared with the game application as its notification controller; null until onCreate assigns
     * it, which is why both callbacks below check it before use.
     */
    InactivityNotifier inactivityNotifier;

    private Handler handler;
    private AndroidSettings settingsProvider;

    /**
     * Passes the received intent to the notifier; the context argument is unused, and any
     * exception from the notifier is discarded so the callback returns normally.
     */
    @Override
    public void handleIntent(Context context, Intent intent) {
        NotificationHandler aH = inactivityNotifier;
        if (aH != null) {
            try {
                aH.onIntent(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Calls the notifier's onInactivity on this callback; as in handleIntent, a null notifier or a
     * thrown exception makes it a no-op.
     */
    @Override
    public void onAppForeground(Context context) {
        NotificationHandler aH = inactivityNotifier;
        if (aH != null) {
            try {
                aH.onInactivity();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns null, meaning no consent form, when the game application is not built yet, when the
     * user is premium, or when the game data holds no publisher id list; otherwise the request is
     * configured with those ids and the privacy URL. An empty list still yields a request, with an
     * empty array.
     */
    @Override
    public ConsentForm<Activity> create() {
        if (getGameApplication() == null) return null;
        if (getGameApplication().isPremium()) return null;

        List<String> gAmPub = getGameApplication().getAmPubIds2();
        // Converted because configure takes a String array rather than a List.
        String[] mAmPub = gAmPub != null ? gAmPub.toArray(new String[0]) : null;
        if (mAmPub == null) {
            return null;
        }

        ConsentPermissionRequest pr = new ConsentPermissionRequest(this, this);
        pr.configure(mAmPub, getGameApplication().getPrivacyUrl2());
        return pr;
    }

    /**
     * Runs the task inline when already on the main looper, otherwise posts it to the main-looper
     * handler; this depends on onCreate having created the handler first, and a null runnable is
     * ignored.
     */
    @Override
    public void runOnUiThread(Runnable runnable) {
        if (runnable != null) {
            try {
                if (isOnMainThread()) {
                    runnable.run();
                } else {
                    handler.post(runnable);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onCreate() {
        // The handler, settings provider and logger come first, because the notifier config, the
        // localizer and runOnUiThread read them later.
        handler = new Handler(Looper.getMainLooper());
        settingsProvider = new AndroidSettings();
        Logger.get().init(this);
        super.onCreate();
        instance = this;

        EnvironmentManager envMngr = EnvironmentManager.getInstance();
        PrefsProvider sett = PreferencesFactory.open("settings_prefs.xml");
        AndroidStorage commonStor = new AndroidStorage(this, null, null);
        // The notifier must exist before the game application, because it is passed into its
        // constructor and uses the same common storage as its registry.
        inactivityNotifier = createInactivityNotifier(commonStor);
        gameApplication =
                new DoodleFind2GameApplication(settingsProvider,
                        new AndroidAppInfo(this),
                        new AndroidDeviceInfo(this), envMngr, commonStor, sett, this, inactivityNotifier
                );
        // Built after the game application, which it receives as its first two arguments; the text
        // options come from the settings provider.
        Localizer localizer = new Localizer<>(getGameApplication(), getGameApplication(),
                new AndroidTextLoader(this), new TextFallback(getGameApplication()), "!missed_text!", settingsProvider.getTextOptions()
        );
        gameApplication.setStringProvider(localizer);
        gameApplication.setLinks(new AndroidLinks(this, gameApplication.getStoreUrl(), gameApplication.getPackageId()));
        // The method reference queries the ConnectivityManager on every check, so the result
        // follows the current network rather than the state at startup.
        gameApplication.setOnlineCheck(this::isNetworkConnected);
        // The consent info update's done goes on to the form, shown if the SDK says it is required.
        gameApplication.setConsentListener(gameApplication::showConsentFormIfRequired);
        // Registered last, so any callback these handlers deliver finds the notifier and game
        // application already set.
        AUpdateBootHandler.register(this);
        AInactivityHandler.register(this);
    }

    /**
     * The anonymous config reads the settings provider and string resources each time a getter is
     * called rather than caching them; isEnabled is fixed to true, and the activity to open is
     * MainActivity.
     */
    private InactivityNotifier createInactivityNotifier(Registry co) {
        return new InactivityNotifier(new InactivityNotifierConfig() {
            @Override
            public String getChannelId() {
                return settingsProvider.getInactivityChannelId();
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public Context getContext() {
                return DoodleFind2AndroidApplication.this;
            }

            @Override
            public String getChannelDescription() {
                return getString(R.string.inact_ntfc_channel_desc);
            }

            @Override
            public Class getActivityClass() {
                return MainActivity.class;
            }

            @Override
            public String getTitle() {
                return getString(R.string.inact_ntcf_title);
            }

            @Override
            public int getFirstDelay() {
                return settingsProvider.getInactivityFirstDelay();
            }

            @Override
            public int getRepeatDelay() {
                return settingsProvider.getInactivityRepeatDelay();
            }

            @Override
            public int getMaxCount() {
                return settingsProvider.getInactivityMaxCount();
            }

            @Override
            public int getSmallIconResId() {
                return R.drawable.ic_stat_name;
            }

            @Override
            public String getBody() {
                return getString(R.string.inact_ntcf_body);
            }

            @Override
            public String getChannelName() {
                return getString(R.string.inact_ntfc_channel_name);
            }

        }, co);
    }

    /** The ConnectivityManager reports an active, connected network. */
    boolean isNetworkConnected() {
        // getActiveNetworkInfo returns null when no network is active, which the null check turns
        // into false.
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static DoodleFind2AndroidApplication getInstance() {
        return instance;
    }

    @Override
    public Context getContext() {
        return this;
    }

    public DoodleFind2GameApplication getGameApplication() {
        return gameApplication;
    }

    /**
     * A thread without a looper gets null from myLooper and so compares unequal; any throwable
     * also leaves the result false.
     */
    public boolean isOnMainThread() {
        boolean res = false;
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) res = true;
        } catch (Throwable ignored) {
        }
        return res;
    }

    private static DoodleFind2AndroidApplication instance;
    private DoodleFind2GameApplication gameApplication;
}
