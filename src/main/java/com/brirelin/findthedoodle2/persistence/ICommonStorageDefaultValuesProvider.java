/*
 * Storage default-values contract that also supplies the starting coin count.
 */
package com.brirelin.findthedoodle2.persistence;

import com.somecompany.common.storage.IDefaultValuesProviderSTO;

public interface ICommonStorageDefaultValuesProvider extends IDefaultValuesProviderSTO {
    int getInitialCoinsCount();
}
