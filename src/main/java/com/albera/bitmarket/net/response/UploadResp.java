package com.albera.bitmarket.net.response;

/**
 * The id the server gives an uploaded image.
 */
public class UploadResp extends BaseResp {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String imageId;

        public String getImageId() {
            return imageId;
        }
    }
}
