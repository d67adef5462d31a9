package com.albera.core.widget.scanner;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * 扫码控件的参数,由Builder创建
 * <p>
 * Sizes and lengths are in dp. The decode hints, character set, sound and result thumbnail have no
 * setter yet, so they keep their defaults: no extra hints, no character set, no sound, no thumbnail.
 */
public final class ScannerOptions {

    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;
    private int mediaResId;
    private boolean showResultThumbnail;
    private boolean viewfinderHidden;
    private boolean scanFullScreen;
    private float frameStrokeWidth = 1f;
    private int frameCornerLength = 15;
    private int frameCornerColor = 0xFFFFFFFF;
    private int frameWidth = 200;
    private int frameHeight = 200;
    private int maskAlpha = 0x60;
    private int laserLineColor = 0xFF00FF00;
    private String tipText = "";

    private ScannerOptions() {
    }

    /** Null means every format MultiFormatReader knows. */
    public Collection<BarcodeFormat> getDecodeFormats() {
        return decodeFormats;
    }

    public Map<DecodeHintType, ?> getDecodeHints() {
        return decodeHints;
    }

    public String getCharacterSet() {
        return characterSet;
    }

    /** A raw sound played on each result; 0 plays none. */
    public int getMediaResId() {
        return mediaResId;
    }

    public boolean isShowResultThumbnail() {
        return showResultThumbnail;
    }

    public boolean isViewfinderHidden() {
        return viewfinderHidden;
    }

    /** True decodes the whole preview; false only the part under the frame. */
    public boolean isScanFullScreen() {
        return scanFullScreen;
    }

    public float getFrameStrokeWidth() {
        return frameStrokeWidth;
    }

    public int getFrameCornerLength() {
        return frameCornerLength;
    }

    public int getFrameCornerColor() {
        return frameCornerColor;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getMaskAlpha() {
        return maskAlpha;
    }

    public int getLaserLineColor() {
        return laserLineColor;
    }

    public String getTipText() {
        return tipText;
    }

    public static final class Builder {

        private final ScannerOptions options = new ScannerOptions();

        /** The width of the frame's border line; 0 draws only the corners. */
        public Builder setFrameStrokeWidth(float frameStrokeWidth) {
            options.frameStrokeWidth = frameStrokeWidth;
            return this;
        }

        public Builder setFrameCornerLength(int frameCornerLength) {
            options.frameCornerLength = frameCornerLength;
            return this;
        }

        public Builder setFrameCornerColor(int frameCornerColor) {
            options.frameCornerColor = frameCornerColor;
            return this;
        }

        public Builder setFrameSize(int width, int height) {
            options.frameWidth = width;
            options.frameHeight = height;
            return this;
        }

        /** The alpha (0-255) of the black mask around the frame. */
        public Builder setMaskAlpha(int maskAlpha) {
            options.maskAlpha = maskAlpha;
            return this;
        }

        /** True hides the frame, mask and laser line. */
        public Builder setFrameHide(boolean frameHide) {
            options.viewfinderHidden = frameHide;
            return this;
        }

        /** Text drawn under the frame; empty draws none. */
        public Builder setTipText(String tipText) {
            options.tipText = tipText == null ? "" : tipText;
            return this;
        }

        public Builder setLaserLineColor(int laserLineColor) {
            options.laserLineColor = laserLineColor;
            return this;
        }

        public Builder setScanFullScreen(boolean scanFullScreen) {
            options.scanFullScreen = scanFullScreen;
            return this;
        }

        /** The formats to decode. */
        public Builder setScanMode(BarcodeFormat... formats) {
            options.decodeFormats = Arrays.asList(formats);
            return this;
        }

        public ScannerOptions build() {
            return options;
        }
    }
}
