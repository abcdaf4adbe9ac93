// Stand-in for the Umeng push SDK's message; "custom" is the message's custom payload.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
}
