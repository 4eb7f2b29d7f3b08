/*
 * Holds one immutable set of camera settings that can only be made through the nested Builder. The
 * Builder has no setters, so createDefault and every build() give the Builder's starting values.
 * The facing, orientation and focus defaults come from the public static constants, so changing a
 * constant changes what every new Builder starts with.
 */
package com.zenbeno.sdk.configuration;

/**
 * CameraConfiguration collect all the configurations for Camera module.
 */
public final class CameraConfiguration {
    public static final Facing defaultFacing = Facing.FRONT;
    public static final Orientation defaultOrientation = Orientation.LANDSCAPE;
    public static final FocusMode defaultFocusMode = FocusMode.AUTO;

    /**
     * Copies each Builder field into a final field. The constructor is private, so Builder.build
     * is the only way to get an instance.
     */
    private CameraConfiguration(Builder builder) {
            this.width = builder.width;
            this.height = builder.height;
            this.facing = builder.facing;
            this.frameRate = builder.frameRate;
            this.orientation = builder.orientation;
            this.focusMode = builder.focusMode;
    }

    public final int width;
    public final int height;
    public final Facing facing;
    public final int frameRate;
    public final Orientation orientation;
    public final FocusMode focusMode;

    public enum Facing {
        FRONT, BACK
    }
    public enum FocusMode {
        AUTO, TOUCH
    }
    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    public static CameraConfiguration createDefault() {
        return new Builder().build();
    }

    public static class Builder {
        private int width;
        private int height;
        private Facing facing;
        private int frameRate;
        private Orientation orientation;
        private FocusMode focusMode;

        /**
         * Starts at 480 wide, 640 high, 20 frames per second, front facing, landscape and auto
         * focus. build() copies whatever the builder holds at that moment.
         */
        public Builder() {
            this.width = 480;
            this.height = 640;
            this.frameRate = 20;
            this.facing = defaultFacing;
            this.orientation = defaultOrientation;
            this.focusMode = defaultFocusMode;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
