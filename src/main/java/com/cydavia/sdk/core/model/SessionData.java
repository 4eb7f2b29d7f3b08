package com.cydavia.sdk.core.model;

/**
 * 内容： 对"sessionData"字段进行的封装<p>
 */
public class SessionData {
}
