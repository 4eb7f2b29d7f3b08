// Stands in for the SenseTime ID card SDK's recognizer: only the side-to-scan mode the app passes
// to the scan screen.
package com.sensetime.idcard;

public class IDCardRecognizer {

	public enum Mode {
		FRONT
	}
}
