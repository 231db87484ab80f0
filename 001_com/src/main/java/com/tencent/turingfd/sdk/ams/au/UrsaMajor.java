package com.tencent.turingfd.sdk.ams.au;

import java.util.Map;

/**
 * The server overrides that the caller of Virgo.refresh hands in.
 */
public interface UrsaMajor {

    Map<Integer, Integer> getOverrides();
}
