package com.bradedor.tvapp.shared.model;

import com.bradedor.tvapp.tv.model.Channel;

/**
 * What the player reads: the current stream option and its address, which a web player may
 * change. Player type -1 while no option is chosen.
 */
public class Settings {

    private final String configUrl;
    private Channel channel;
    private String streamUrl;

    public Settings(String configUrl) {
        this.configUrl = configUrl;
    }

    public void setStream(Channel channel) {
        this.channel = channel;
        this.streamUrl = channel.getUrl();
    }

    public void setChannel(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getPlayerType() {
        return channel == null ? -1 : channel.getPlayerType();
    }

    public String getStreamFormat() {
        return channel == null ? null : channel.getFormat();
    }

    public String getMethod() {
        return channel == null ? null : channel.getMethod();
    }

    public String getConfigUrl() {
        return configUrl;
    }
}
