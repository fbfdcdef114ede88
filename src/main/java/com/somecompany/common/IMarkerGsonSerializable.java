package com.somecompany.common;

/**
 * Marks classes whose fields are written and read with Gson.
 */
public interface IMarkerGsonSerializable {
}
