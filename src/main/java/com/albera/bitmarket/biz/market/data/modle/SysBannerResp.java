/*
 * Holds a response body with two lists: banners, each with image link, target link and text, and
 * notifies, each with target link and text. Each URL getter runs the stored value through
 * UrlUtils.normalizeUrl on every read, while each setter stores the raw value, so a field and its
 * getter can differ. @Keep on every class stops code shrinking from removing or renaming them or
 * their members.
 */
package com.albera.bitmarket.biz.market.data.modle;

import androidx.annotation.Keep;

import com.albera.bitmarket.net.response.BaseResp;
import com.albera.core.config.http.UrlUtils;

import java.util.List;

@Keep
public class SysBannerResp extends BaseResp {

    /**
     * Stays null until setData is called; callers reading getData must handle that.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    @Keep
    public static class DataBean {
        /**
         * Neither list gets a default, so either getter returns null when no value was set, not an
         * empty list.
         */
        private List<BannersBean> banners;
        private List<NotifiesBean> notifies;

        public List<BannersBean> getBanners() {
            return banners;
        }

        public List<NotifiesBean> getNotifies() {
            return notifies;
        }

        public void setBanners(List<BannersBean> banners) {
            this.banners = banners;
        }

        public void setNotifies(List<NotifiesBean> notifies) {
            this.notifies = notifies;
        }

        @Keep
        public static class BannersBean {
            private String imageUrl;
            private String gotoUrl;
            private String info;

            public String getGotoUrl() {
                // Normalizes at read time, so the raw value from setGotoUrl is kept and repeated
                // calls normalize again.
                return UrlUtils.normalizeUrl(gotoUrl);
            }

            /**
             * Same read-time normalization as the target link; the stored image link is left
             * untouched.
             */
            public String getImageUrl() {
                return UrlUtils.normalizeUrl(imageUrl);
            }

            public String getInfo() {
                return info;
            }

            public void setGotoUrl(String gotoUrl) {
                this.gotoUrl = gotoUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public void setInfo(String info) {
                this.info = info;
            }
        }

        @Keep
        public static class NotifiesBean {
            private String gotoUrl;
            private String info;

            public String getGotoUrl() {
                // Normalized on each read, the same way as in the banner type.
                return UrlUtils.normalizeUrl(gotoUrl);
            }

            public String getInfo() {
                return info;
            }

            public void setGotoUrl(String gotoUrl) {
                this.gotoUrl = gotoUrl;
            }

            public void setInfo(String info) {
                this.info = info;
            }
        }
    }
}
