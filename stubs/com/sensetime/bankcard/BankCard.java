// Stands in for the SenseTime bank card SDK's scan result: number, card type and bank
// identification number, handed back as the Parcelable extra "com.sensetime.card.scanResult".
package com.sensetime.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCard implements Parcelable {

	private final String number;
	private final String cardType;
	private final String bankIdentificationNumber;

	public BankCard(String number, String cardType, String bankIdentificationNumber) {
		this.number = number;
		this.cardType = cardType;
		this.bankIdentificationNumber = bankIdentificationNumber;
	}

	public String getNumber() {
		return number;
	}

	public String getCardType() {
		return cardType;
	}

	public String getBankIdentificationNumber() {
		return bankIdentificationNumber;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(number);
		out.writeString(cardType);
		out.writeString(bankIdentificationNumber);
	}

	public static final Parcelable.Creator<BankCard> CREATOR = new Parcelable.Creator<BankCard>() {
		@Override
		public BankCard createFromParcel(Parcel in) {
			return new BankCard(in.readString(), in.readString(), in.readString());
		}

		@Override
		public BankCard[] newArray(int size) {
			return new BankCard[size];
		}
	};
}
