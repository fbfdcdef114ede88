package com.somecompany.common.storage;

/**
 * Supplies the default values a storage object fills in before stored data is laid over it.
 */
public interface IDefaultValuesProviderSTO {
}
