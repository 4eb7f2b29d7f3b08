// Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption), written
// from the project's calls; the values are read by the stand-in LocationClient. Coordinates are the
// platform's whatever coordinate type is asked for.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan = 0;
    boolean needAddress = false;
    boolean openGps = false;

    public void setLocationMode(LocationMode mode) {
        locationMode = mode;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
