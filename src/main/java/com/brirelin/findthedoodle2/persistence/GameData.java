/*
 * Holds the game's tunable settings in one serializable object: server lists, consent and GDPR
 * flags, rate and tell prompt rules, coin rewards and prices, star offsets, queue timing and
 * nonstop-mode parameters. There are two kinds of instance. createInitial builds one through the
 * private constructor and marks it initial. The public no-arg constructor makes one marked not
 * initial, with every field at its Java default. setLostValues links the second kind to the first:
 * it keeps the initial object as a fallback and fills each null list, Boolean or Integer field
 * from it. The nullable getters then check their own value first, then the fallback, then a fixed
 * default.
 */
package com.brirelin.findthedoodle2.persistence;

import com.somecompany.common.IMarkerGsonSerializable;
import com.somecompany.common.storage.IGameData;
import com.somecompany.common.storage.PromoMessage;
import com.somecompany.common.storage.ServerInfo;

import java.util.List;

import settings.SplashStates.WelcomeDialogType;

/**
 * The self-typed IGameData<GameData> is what lets setLostValues take a GameData as its fallback
 * source.
 */
public class GameData implements IGameData<GameData>, IMarkerGsonSerializable {
    /**
     * Passed to WelcomeDialogType.fromValue by getWelcomeDialogType; being static, it is never
     * part of an instance's serialized state.
     */
    private static final transient WelcomeDialogType DEFAULT_welcomeDialogType = WelcomeDialogType.DIALOG_ACCEPT_ONLY;

    /**
     * The fallback given to setLostValues; being transient, it is not written out with the object
     * and stays null on a new instance until setLostValues runs.
     */
    private transient GameData initialGameData;
    /**
     * Set true only by the private constructor; the no-arg constructor sets it false, and being
     * transient it is not serialized.
     */
    private transient boolean isInitial;
    private List<ServerInfo> configServers;
    private List<ServerInfo> statServers;
    private List<ServerInfo> rewardServers;
    private List<String> amPubIds;
    /**
     * These nullable Booleans use null to mean "not set", and getters resolve that null through
     * the fallback or a default of true.
     */
    private Boolean consentFeatureEnable;
    private Boolean adsFreeInConsentFeatureEnable;
    private Boolean isStatisticsSdksUseGdpr;
    private Boolean isAdsSdksUseGdpr;
    private String privacyUrl;
    private String concernEmail;
    /**
     * Kept as the enum's int value rather than the enum; getWelcomeDialogType converts it back on
     * each call.
     */
    private int welcomeDialogType;

    private Boolean isLikeItRateItAvailable;
    /**
     * The InGameplay flags are primitives, so they read false when unset, and setLostValues never
     * fills them.
     */
    private boolean isLikeItRateItAvailableInGameplay;
    private List<Integer> callLikeItRateItAfterLevels;
    private Boolean isTellAvailable;
    private boolean isTellAvailableInGameplay;
    private List<Integer> callTellAfterLevels;

    /**
     * This int and the primitive int and float fields after it are never copied from the fallback,
     * so a missing value stays 0 or 0f.
     */
    private int initialCoins;
    private int dailyBonusCoins;
    private int coinsWinLevel;
    private int coinsLoseLevel;

    private int coinsOneStar;
    private int coinsTwoStar;
    private int coinsThreeStar;

    private int priceContinue;
    private int priceRemoveItem;
    private int replayCoinsDevider;

    private int levelComplexityWeight;
    private int threeStarsPercentOffset;
    private int twoStarsPercentOffset;
    private int oneStarsPercentOffset;

    private float timeInQueueSec;
    private float minTimeInQueueSec;
    private int reachableQueue;

    private int nonstopPrimitiveTimeAdd;
    private int nonstopVEasyTimeAdd;
    private int nonstopEasyTimeAdd;
    private int nonstopNormalTimeAdd;
    private int nonstopHardTimeAdd;
    private int nonstopVHardTimeAdd;
    private int nonstopUnrealTimeAdd;
    private int primitiveItemsPercent;
    private int veasyItemsPercent;
    private int easyItemsPercent;
    private int normalItemsPercent;
    private int hardItemsPercent;
    private int vhardItemsPercent;
    private int unrealItemsPercent;
    private float nonstopMaxTimeDevider;
    private List<PromoMessage> promoMessages;

    /**
     * Boxed so that "not set" can be told apart from 0; getCoinsPerRewardedVideo falls back to 100
     * when nothing is set.
     */
    private Integer coinsPerRewardedVideo;

    /**
     * This is the only route to an instance whose isInitial() returns true. A null
     * welcomeDialogType throws NullPointerException from getValue(). The consent and GDPR Boolean
     * arguments are stored as given, so null stays null. rewardedVideoCoins is stored into
     * coinsPerRewardedVideo. All list arguments are kept by reference.
     */
    public static GameData createInitial(
            List<ServerInfo> configServers,
            List<ServerInfo> statServers,
            List<ServerInfo> rewardServers,
            List<String> amPubIds,
            Boolean consentFeatureEnable,
            Boolean adsFreeInConsentFeatureEnable,
            Boolean isStatisticsSdksUseGdpr,
            Boolean isAdsSdksUseGdpr,
            String privacyUrl,
            String concernEmail,
            WelcomeDialogType welcomeDialogType,
            boolean isLikeItRateItAvailable,
            boolean isLikeItRateItAvailableInGameplay,
            List<Integer> callLikeItRateItAfterLevels,
            boolean isTellAvailable,
            boolean isTellAvailableInGameplay,
            List<Integer> callTellAfterLevels,
            int initialCoins, int dailyBonusCoins,
            int coinsWinLevel, int coinsLoseLevel,
            int coinsOneStar, int coinsTwoStar, int coinsThreeStar,
            int priceContinue,
            int priceRemoveItem,
            int replayCoinsDevider,
            int levelComplexityWeight,
            int threeStarsPercentOffset,
            int twoStarsPercentOffset,
            int oneStarsPercentOffset,
            float timeInQueueSec,
            float minTimeInQueueSec,
            int reachableQueue,
            int nonstopPrimitiveTimeAdd,
            int nonstopVEasyTimeAdd,
            int nonstopEasyTimeAdd,
            int nonstopNormalTimeAdd,
            int nonstopHardTimeAdd,
            int nonstopVHardTimeAdd,
            int nonstopUnrealTimeAdd,
            int primitiveItemsPercent,
            int veasyItemsPercent,
            int easyItemsPercent,
            int normalItemsPercent,
            int hardItemsPercent,
            int vhardItemsPercent,
            int unrealItemsPercent,
            float nonstopMaxTimeDevider,
            List<PromoMessage> promoMessages,
            int rewardedVideoCoins
    ) {
        return new GameData(
                configServers, statServers, rewardServers,
                amPubIds,
                consentFeatureEnable, adsFreeInConsentFeatureEnable, isStatisticsSdksUseGdpr, isAdsSdksUseGdpr,
                privacyUrl, concernEmail, welcomeDialogType.getValue(),
                isLikeItRateItAvailable,
                isLikeItRateItAvailableInGameplay,
                callLikeItRateItAfterLevels,
                isTellAvailable,
                isTellAvailableInGameplay,
                callTellAfterLevels,
                initialCoins, dailyBonusCoins,
                coinsWinLevel, coinsLoseLevel,
                coinsOneStar, coinsTwoStar, coinsThreeStar,
                priceContinue,
                priceRemoveItem,
                replayCoinsDevider,
                levelComplexityWeight,
                threeStarsPercentOffset,
                twoStarsPercentOffset,
                oneStarsPercentOffset,
                timeInQueueSec, minTimeInQueueSec, reachableQueue,
                nonstopPrimitiveTimeAdd,
                nonstopVEasyTimeAdd,
                nonstopEasyTimeAdd,
                nonstopNormalTimeAdd,
                nonstopHardTimeAdd,
                nonstopVHardTimeAdd,
                nonstopUnrealTimeAdd,
                primitiveItemsPercent,
                veasyItemsPercent,
                easyItemsPercent,
                normalItemsPercent,
                hardItemsPercent,
                vhardItemsPercent,
                unrealItemsPercent,
                nonstopMaxTimeDevider,
                promoMessages,
                rewardedVideoCoins
        );
    }

    /**
     * Every list, String, Boolean and Integer field starts null and every primitive starts at
     * zero, so callers should run setLostValues before reading nullable settings.
     */
    public GameData() {
        isInitial = false;
    }

    /**
     * The value is resolved in three steps: own field, then fallback, then true. For example, if
     * the field is null and the fallback holds false, the method returns false; if there is no
     * fallback, it returns true.
     */
    public boolean getAdsFreeInConsentFeatureEnable() {
        if (adsFreeInConsentFeatureEnable != null) {
            return adsFreeInConsentFeatureEnable.booleanValue();
        }
        // The fallback is consulted only when isInitialDataValid passes, which keeps a
        // self-referencing fallback from recursing into this same getter.
        if (isInitialDataValid()) {
            return initialGameData.getAdsFreeInConsentFeatureEnable();
        }
        return true;
    }

    public boolean getAdsSdksUseGdpr() {
        if (isAdsSdksUseGdpr != null) {
            return isAdsSdksUseGdpr.booleanValue();
        }
        if (isInitialDataValid()) {
            return initialGameData.getAdsSdksUseGdpr();
        }
        return true;
    }

    /**
     * This uses the same order as the Boolean getters, but with a numeric default: if the field is
     * null and there is no fallback, the result is 100.
     */
    public int getCoinsPerRewardedVideo() {
        if (coinsPerRewardedVideo != null) {
            return coinsPerRewardedVideo.intValue();
        }
        if (isInitialDataValid()) {
            return initialGameData.getCoinsPerRewardedVideo();
        }
        return 100;
    }

    public boolean getConsentFeatureEnable() {
        if (consentFeatureEnable != null) {
            return consentFeatureEnable.booleanValue();
        }
        if (isInitialDataValid()) {
            return initialGameData.getConsentFeatureEnable();
        }
        return true;
    }

    public boolean getStatisticsSdksUseGdpr() {
        if (isStatisticsSdksUseGdpr != null) {
            return isStatisticsSdksUseGdpr.booleanValue();
        }
        if (isInitialDataValid()) {
            return initialGameData.getStatisticsSdksUseGdpr();
        }
        return true;
    }

    /**
     * The declared return type is Boolean, but it is never null, because each branch autoboxes a
     * boolean.
     */
    public Boolean isLikeItRateItAvailable() {
        if (isLikeItRateItAvailable != null) {
            return isLikeItRateItAvailable.booleanValue();
        }
        if (this.isInitialDataValid()) {
            return initialGameData.isLikeItRateItAvailable();
        }
        return true;
    }

    public Boolean isTellAvailable() {
        if (isTellAvailable != null) {
            return isTellAvailable.booleanValue();
        }
        if (this.isInitialDataValid()) {
            return initialGameData.isTellAvailable();
        }
        return true;
    }

    @Override
    public void postProcess() {

    }

    /**
     * A null fromData does nothing and leaves any earlier fallback in place. A non-null one
     * becomes the new fallback. Lists are copied by reference and stay null if fromData's lists
     * are null. Boolean and Integer fields are read through fromData's getters, which return
     * primitives, so after this call they are all non-null. A second call replaces the fallback
     * but fills only fields that are still null, so values filled by an earlier call remain.
     */
    @Override
    public void setLostValues(GameData fromData) {
        if (fromData != null) {
            this.initialGameData = fromData;
            if (configServers == null) {
                configServers = initialGameData.getConfigServers();
            }
            if (rewardServers == null) {
                rewardServers = initialGameData.getRewardServers();
            }
            if (statServers == null) {
                statServers = initialGameData.getStatServers();
            }
            if (amPubIds == null) {
                amPubIds = initialGameData.getAmPubIds();
            }
            if (consentFeatureEnable == null) {
                // fromData's getter applies its own fallback chain and default of true, so the
                // value copied here may be a default rather than anything stored in fromData.
                consentFeatureEnable = initialGameData.getConsentFeatureEnable();
            }
            if (adsFreeInConsentFeatureEnable == null) {
                adsFreeInConsentFeatureEnable = initialGameData.getAdsFreeInConsentFeatureEnable();
            }
            if (isStatisticsSdksUseGdpr == null) {
                isStatisticsSdksUseGdpr = initialGameData.getStatisticsSdksUseGdpr();
            }
            if (isAdsSdksUseGdpr == null) {
                isAdsSdksUseGdpr = initialGameData.getAdsSdksUseGdpr();
            }
            if (isLikeItRateItAvailable == null) {
                isLikeItRateItAvailable = initialGameData.isLikeItRateItAvailable();
            }
            if (callLikeItRateItAfterLevels == null) {
                callLikeItRateItAfterLevels = initialGameData.getCallLikeItRateItAfterLevels();
            }
            if (isTellAvailable == null) {
                isTellAvailable = initialGameData.isTellAvailable();
            }
            if (callTellAfterLevels == null) {
                callTellAfterLevels = initialGameData.getCallTellAfterLevels();
            }
            if (coinsPerRewardedVideo == null) {
                coinsPerRewardedVideo = initialGameData.getCoinsPerRewardedVideo();
            }
        }
    }

    /**
     * This constructor is reachable only through createInitial. It stores every argument as given,
     * and the int welcomeDialogType is already the enum's numeric value.
     */
    private GameData(
            List<ServerInfo> configServers,
            List<ServerInfo> statServers,
            List<ServerInfo> rewardServers,
            List<String> amPubIds,
            Boolean consentFeatureEnable,
            Boolean adsFreeInConsentFeatureEnable,
            Boolean isStatisticsSdksUseGdpr,
            Boolean isAdsSdksUseGdpr,
            String privacyUrl,
            String concernEmail,
            int welcomeDialogType,
            Boolean isLikeItRateItAvailable,
            boolean isLikeItRateItAvailableInGameplay,
            List<Integer> callLikeItRateItAfterLevels,
            Boolean isTellAvailable,
            boolean isTellAvailableInGameplay,
            List<Integer> callTellAfterLevels,
            int initialCoins, int dailyBonusCoins,
            int coinsWinLevel, int coinsLoseLevel,
            int coinsOneStar, int coinsTwoStar, int coinsThreeStar,
            int priceContinue,
            int priceRemoveItem,
            int replayCoinsDevider,
            int levelComplexityWeight,
            int threeStarsPercentOffset,
            int twoStarsPercentOffset,
            int oneStarsPercentOffset,
            float timeInQueueSec,
            float minTimeInQueueSec,
            int reachableQueue,
            int nonstopPrimitiveTimeAdd,
            int nonstopVEasyTimeAdd,
            int nonstopEasyTimeAdd,
            int nonstopNormalTimeAdd,
            int nonstopHardTimeAdd,
            int nonstopVHardTimeAdd,
            int nonstopUnrealTimeAdd,
            int primitiveItemsPercent,
            int veasyItemsPercent,
            int easyItemsPercent,
            int normalItemsPercent,
            int hardItemsPercent,
            int vhardItemsPercent,
            int unrealItemsPercent,
            float nonstopMaxTimeDevider,
            List<PromoMessage> promoMessages,
            int rewardedVideoCoins
    ) {
        // Marks this object as the built-in initial data, as opposed to one made by the no-arg
        // constructor.
        this.isInitial = true;

        this.configServers = configServers;
        this.statServers = statServers;
        this.rewardServers = rewardServers;

        this.amPubIds = amPubIds;
        this.consentFeatureEnable = consentFeatureEnable;
        this.adsFreeInConsentFeatureEnable = adsFreeInConsentFeatureEnable;
        this.isStatisticsSdksUseGdpr = isStatisticsSdksUseGdpr;
        this.isAdsSdksUseGdpr = isAdsSdksUseGdpr;

        this.privacyUrl = privacyUrl;
        this.concernEmail = concernEmail;
        this.welcomeDialogType = welcomeDialogType;

        this.isLikeItRateItAvailable = isLikeItRateItAvailable;
        this.isLikeItRateItAvailableInGameplay = isLikeItRateItAvailableInGameplay;
        this.callLikeItRateItAfterLevels = callLikeItRateItAfterLevels;
        this.isTellAvailable = isTellAvailable;
        this.isTellAvailableInGameplay = isTellAvailableInGameplay;
        this.callTellAfterLevels = callTellAfterLevels;

        this.initialCoins = initialCoins;
        this.dailyBonusCoins = dailyBonusCoins;

        this.coinsWinLevel = coinsWinLevel;
        this.coinsLoseLevel = coinsLoseLevel;

        this.coinsOneStar = coinsOneStar;
        this.coinsTwoStar = coinsTwoStar;
        this.coinsThreeStar = coinsThreeStar;

        this.priceContinue = priceContinue;
        this.priceRemoveItem = priceRemoveItem;

        this.replayCoinsDevider = replayCoinsDevider;

        this.levelComplexityWeight = levelComplexityWeight;
        this.threeStarsPercentOffset = threeStarsPercentOffset;
        this.twoStarsPercentOffset = twoStarsPercentOffset;
        this.oneStarsPercentOffset = oneStarsPercentOffset;

        this.timeInQueueSec = timeInQueueSec;
        this.minTimeInQueueSec = minTimeInQueueSec;
        this.reachableQueue = reachableQueue;

        this.nonstopPrimitiveTimeAdd = nonstopPrimitiveTimeAdd;
        this.nonstopVEasyTimeAdd = nonstopVEasyTimeAdd;
        this.nonstopEasyTimeAdd = nonstopEasyTimeAdd;
        this.nonstopNormalTimeAdd = nonstopNormalTimeAdd;
        this.nonstopHardTimeAdd = nonstopHardTimeAdd;
        this.nonstopVHardTimeAdd = nonstopVHardTimeAdd;
        this.nonstopUnrealTimeAdd = nonstopUnrealTimeAdd;

        this.primitiveItemsPercent = primitiveItemsPercent;
        this.veasyItemsPercent = veasyItemsPercent;
        this.easyItemsPercent = easyItemsPercent;
        this.normalItemsPercent = normalItemsPercent;
        this.hardItemsPercent = hardItemsPercent;
        this.vhardItemsPercent = vhardItemsPercent;
        this.unrealItemsPercent = unrealItemsPercent;

        this.nonstopMaxTimeDevider = nonstopMaxTimeDevider;

        this.promoMessages = promoMessages;

        this.coinsPerRewardedVideo = rewardedVideoCoins;
    }

    /**
     * The fallback counts only when it is set and is not this object. For example, after
     * setLostValues(this), getConsentFeatureEnable with a null field skips the fallback and
     * returns true instead of calling itself until the stack overflows.
     */
    private boolean isInitialDataValid() {
        return (initialGameData != null) && (initialGameData != this);
    }

    public List<String> getAmPubIds() {
        return amPubIds;
    }

    public List<Integer> getCallLikeItRateItAfterLevels() {
        return callLikeItRateItAfterLevels;
    }

    public List<Integer> getCallTellAfterLevels() {
        return callTellAfterLevels;
    }

    public int getCoinsLoseLevel() {
        return coinsLoseLevel;
    }

    public int getCoinsOneStar() {
        return coinsOneStar;
    }

    public int getCoinsThreeStar() {
        return coinsThreeStar;
    }

    public int getCoinsTwoStar() {
        return coinsTwoStar;
    }

    public int getCoinsWinLevel() {
        return coinsWinLevel;
    }

    public String getConcernEmail() {
        return concernEmail;
    }

    public List<ServerInfo> getConfigServers() {
        return configServers;
    }

    public int getDailyBonusCoins() {
        return dailyBonusCoins;
    }

    public int getEasyItemsPercent() {
        return easyItemsPercent;
    }

    public int getHardItemsPercent() {
        return hardItemsPercent;
    }

    public int getInitialCoins() {
        return initialCoins;
    }

    /**
     * Only 0 is replaced; a negative weight is returned unchanged.
     */
    public int getLevelComplexityWeight() {
        // an unset weight counts as 1
        return levelComplexityWeight == 0 ? 1 : levelComplexityWeight;
    }

    public float getMinTimeInQueueSec() {
        return minTimeInQueueSec;
    }

    public int getNonstopEasyTimeAdd() {
        return nonstopEasyTimeAdd;
    }

    public int getNonstopHardTimeAdd() {
        return nonstopHardTimeAdd;
    }

    public float getNonstopMaxTimeDevider() {
        return nonstopMaxTimeDevider;
    }

    public int getNonstopNormalTimeAdd() {
        return nonstopNormalTimeAdd;
    }

    public int getNonstopPrimitiveTimeAdd() {
        return nonstopPrimitiveTimeAdd;
    }

    public int getNonstopUnrealTimeAdd() {
        return nonstopUnrealTimeAdd;
    }

    public int getNonstopVEasyTimeAdd() {
        return nonstopVEasyTimeAdd;
    }

    public int getNonstopVHardTimeAdd() {
        return nonstopVHardTimeAdd;
    }

    public int getNormalItemsPercent() {
        return normalItemsPercent;
    }

    public int getOneStarsPercentOffset() {
        return oneStarsPercentOffset;
    }

    public int getPriceContinue() {
        return priceContinue;
    }

    public int getPriceRemoveItem() {
        return priceRemoveItem;
    }

    public int getPrimitiveItemsPercent() {
        return primitiveItemsPercent;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public List<PromoMessage> getPromoMessages() {
        return promoMessages;
    }

    public int getReachableQueue() {
        return reachableQueue;
    }

    public int getReplayCoinsDevider() {
        return replayCoinsDevider;
    }

    public List<ServerInfo> getRewardServers() {
        return rewardServers;
    }

    public List<ServerInfo> getStatServers() {
        return statServers;
    }

    public int getThreeStarsPercentOffset() {
        return threeStarsPercentOffset;
    }

    public float getTimeInQueueSec() {
        return timeInQueueSec;
    }

    public int getTwoStarsPercentOffset() {
        return twoStarsPercentOffset;
    }

    public int getUnrealItemsPercent() {
        return unrealItemsPercent;
    }

    public int getVeasyItemsPercent() {
        return veasyItemsPercent;
    }

    public int getVhardItemsPercent() {
        return vhardItemsPercent;
    }

    /**
     * The stored int is converted on every call, with DEFAULT_welcomeDialogType passed as
     * fromValue's second argument.
     */
    public WelcomeDialogType getWelcomeDialogType() {
        return WelcomeDialogType.fromValue(welcomeDialogType, DEFAULT_welcomeDialogType);
    }

    /**
     * This reports whether createInitial built the object; it is not restored from serialized
     * data, since the field is transient.
     */
    @Override
    public boolean isInitial() {
        return isInitial;
    }

    /**
     * Plain primitive read with no fallback, so an object made by the no-arg constructor reports
     * false unless the field is set some other way.
     */
    public boolean isLikeItRateItAvailableInGameplay() {
        return isLikeItRateItAvailableInGameplay;
    }

    public boolean isTellAvailableInGameplay() {
        return isTellAvailableInGameplay;
    }
}
