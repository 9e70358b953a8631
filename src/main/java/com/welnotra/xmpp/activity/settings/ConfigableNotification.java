package com.welnotra.xmpp.activity.settings;

import android.app.Notification;

/**
 * Pairs a notification id with a prebuilt Notification; subclasses decide on each call whether
 * user settings allow showing it.
 */
public abstract class ConfigableNotification{
    private int id;
    private Notification mNotification;

    public ConfigableNotification(int id, Notification notification)
    {
        this.id = id;
        mNotification = notification;
    }

    public int getId()
    {
        return id;
    }

    /**
     * 得到配置好的Notification，配置包括震动、声音等。
     * @return 通知
     */
    public Notification getNotification()
    {
        return mNotification;
    }

    /**
     * 配置好的Notification是否可以使用，这是针对用户在-设置中可能禁掉某种类型的Notification
     * @return Notification是否可用
     */
    public abstract boolean isEnable();
}
