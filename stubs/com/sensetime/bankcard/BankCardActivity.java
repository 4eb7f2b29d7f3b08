// Stands in for the SenseTime bank card scan screen: the same plain screen as the ID card one (back
// button and scan tips, no camera or recognizer); leaving it answers "cancelled" (result 0). The scan
// result (result 1 with a BankCard) comes from the device, which a test supplies as the activity result.
package com.sensetime.bankcard;

import com.sensetime.idcard.IDCardActivity;

public class BankCardActivity extends IDCardActivity {
}
