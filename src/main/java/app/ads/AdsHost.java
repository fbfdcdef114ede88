package app.ads;

/**
 * Marks the object that hosts the ad layer.
 */
public interface AdsHost {
}
