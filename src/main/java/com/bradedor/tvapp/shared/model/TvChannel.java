/*
 * Holds one channel from the API, filled by Gson: its name, logo and image names, category, and
 * the stream options the player can pick from.
 */
package com.bradedor.tvapp.shared.model;

import com.bradedor.tvapp.tv.model.Channel;

import java.util.ArrayList;
import java.util.List;

public class TvChannel {

    private String name;
    private String logoImage;
    private String image;
    private int categoryId;
    /**
     * The initializer leaves an empty list when the JSON has no options field, and
     * AppSession.saveTv depends on isEmpty for that case.
     */
    private List<Channel> optMedia = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public String getImage() {
        return image;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public List<Channel> getOptMedia() {
        return optMedia;
    }
}
