/*
 * Stand-in for TelegramGallery's GalleryConfig (com.tangxiaolv.telegramgallery): TelegramGallery
 * is not served by any Maven registry. What GalleryActivity lets the user pick.
 */
package com.tangxiaolv.telegramgallery;

import java.io.Serializable;

public class GalleryConfig implements Serializable {
    int limitPickPhoto = 1;
    boolean singlePhoto;
    String hintOfPick;
    /** MIME types left out of the list. */
    String[] filterMimeTypes = new String[0];

    public static class Build {
        private final GalleryConfig config = new GalleryConfig();

        public Build limitPickPhoto(int limit) {
            config.limitPickPhoto = limit;
            return this;
        }

        public Build singlePhoto(boolean single) {
            config.singlePhoto = single;
            return this;
        }

        public Build hintOfPick(String hint) {
            config.hintOfPick = hint;
            return this;
        }

        public Build filterMimeTypes(String[] mimeTypes) {
            config.filterMimeTypes = mimeTypes;
            return this;
        }

        public GalleryConfig build() {
            return config;
        }
    }
}
