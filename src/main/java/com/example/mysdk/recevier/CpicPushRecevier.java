/*
 * Adds no members to PushMessageReceiver; concrete subclasses supply its behavior.
 */
package com.example.mysdk.recevier;

import com.baidu.android.pushservice.PushMessageReceiver;

public abstract class CpicPushRecevier extends PushMessageReceiver {

}
