package device;

/**
 * Marks the platform's device information.
 */
public interface DeviceInfo {
}
