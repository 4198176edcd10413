package com.bradedor.tvapp.tv.model;

/**
 * One stream option of a channel: the player type (0 ExoPlayer, 1 and 2 web players, 5 token
 * stream), the stream address and its format, and the HTTP method of a web player's page.
 */
public class Channel {

    private String name;
    private String url;
    private int playerType;
    private String format;
    private String method;

    public Channel(String name, String url, int playerType, String format) {
        this.name = name;
        this.url = url;
        this.playerType = playerType;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getPlayerType() {
        return playerType;
    }

    public String getFormat() {
        return format;
    }

    public String getMethod() {
        return method;
    }
}
