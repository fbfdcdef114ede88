package com.somecompany.common.storage;

/**
 * Holds one storage object for the whole run. Storage fills that same object in place, so
 * references to it stay valid; equality is identity (wrappers are map keys).
 */
public class STOWrapper<T extends IStorageObject, P extends IDefaultValuesProviderSTO> {
	private final T sto;

	public STOWrapper(T sto) {
		this.sto = sto;
	}

	public T getSto() {
		return sto;
	}
}
