package globaldata;

import com.meltara.speech.voicereadsdk.bean.ReportDependData;

/**
 * Data held once per process for the SDK's parts.
 */
public final class GlobalDataHolder {

    private GlobalDataHolder() { }

    /**
     * Holds the values every report depends on; the remote process receives the host's copy.
     */
    public enum ReportHolder {
        /**
         * An enum constant is one instance per process. Its field is null until set.
         */
        INSTANCE;

        public ReportDependData reportDependData;
    }
}
