/*
 * Holds a media id and a URL as a pair, set once in the constructor and read through the getters
 * or the public fields.
 */
package cn.landezo.wapsdk.bean;

import androidx.annotation.NonNull;

public class StatisticState {
    public String distributionId;//媒体id
    public String url;
    public StatisticState(@NonNull String distributionId, @NonNull String url){
        this.distributionId = distributionId;
        this.url = url;
    }

    public String getDistributionId() {
        return distributionId;
    }

    public String getUrl() {
        return url;
    }
}
