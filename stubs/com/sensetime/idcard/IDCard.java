// Stands in for the SenseTime ID card SDK's scan result: the card's text fields, handed back as the
// Parcelable extra "com.sensetime.card.scanResult" of the scan screen's result.
package com.sensetime.idcard;

import android.os.Parcel;
import android.os.Parcelable;

public class IDCard implements Parcelable {

	private final String strName;
	private final String strSex;
	private final String strDate;
	private final String strAddress;
	private final String strID;

	public IDCard(String strName, String strSex, String strDate, String strAddress, String strID) {
		this.strName = strName;
		this.strSex = strSex;
		this.strDate = strDate;
		this.strAddress = strAddress;
		this.strID = strID;
	}

	public String getStrName() {
		return strName;
	}

	public String getStrSex() {
		return strSex;
	}

	public String getStrDate() {
		return strDate;
	}

	public String getStrAddress() {
		return strAddress;
	}

	public String getStrID() {
		return strID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(strName);
		out.writeString(strSex);
		out.writeString(strDate);
		out.writeString(strAddress);
		out.writeString(strID);
	}

	public static final Parcelable.Creator<IDCard> CREATOR = new Parcelable.Creator<IDCard>() {
		@Override
		public IDCard createFromParcel(Parcel in) {
			return new IDCard(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public IDCard[] newArray(int size) {
			return new IDCard[size];
		}
	};
}
