package com.tencent.turingfd.sdk.ams.au;

/**
 * Handed to CryptoHelper.codec along with a config response.
 */
public interface ConfigListener {
}
