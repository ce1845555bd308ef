/*
 * Stand-in for the Getui push SDK constants (com.igexin.sdk.PushConsts): the values of the int
 * extra "action" in the SDK's broadcast to the app. GET_MSG_DATA comes with byte[] "payload",
 * String "taskid" and "messageid" for a pass-through message; GET_CLIENTID with String "clientid".
 */
package com.igexin.sdk;

public class PushConsts {
    public static final int GET_MSG_DATA = 10001;
    public static final int GET_CLIENTID = 10002;
}
