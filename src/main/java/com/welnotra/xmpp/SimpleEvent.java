/*
 * Adds app-specific event name strings to the login, logout and forced-quit keys inherited from
 * BaseEvent. A sender and a receiver only match when both use the same constant, so a value must
 * stay unique across this class and BaseEvent.
 */
package com.welnotra.xmpp;

/**
 * Holds constants only and has no instance state or methods.
 */
public class SimpleEvent extends BaseEvent {

    /**
     * 新消息提醒
     */
    public static final String NEW_MESSAGE = "new_message";
    /**
     * 新粉丝
     */
    public static final String NEW_FANS = "new_fans";
    /**
     * 刷新个人中心
     */
    public static final String REFRESH_WECHAT = "refresh_wechat";
    /**
     * 刷新任务详情页
     */
    public static final String REFRESH_TASK_DETAIL = "refresh_task_detail";

    /**
     * Undocumented key, separate from NEW_MESSAGE; receivers that compare keys must use this exact
     * string.
     */
    public static final String NEW_MESSAGE_POINT = "new_message_point";
    /**
     * 刷新消息列表及更新MainTabActivity底部消息icon
     */
    public static final String DELETE_GROUP_MESSAGE = "delete_group_message";

    /**
     * Undocumented key whose value does not spell out the constant name, so search by the value
     * when tracing receivers.
     */
    public static final String SET_POINT_GONE = "set_point_g";

    /**
     *强制退出群组
     */
    public static final String QUIT_GROUP = "quit_group";

    /**
     * 调用发送验证码接口
     */
    public static final String START_VERFY_CODE = "start_verfy_code";

    /**
     * 新浪微博授权失败
     */
    public static final String SINA_AUTHOR_FAIL = "sina_fail";

    /**
     * 更新群组名称消息广播
     */
    public final static String CHANGE_GROUP_NAME = "change_group_name";

    /**
     * 消息刷新完成
     */
    public final static String REFRESH_COMPLETE = "refresh_complete";

    /**
     * 关闭首页界面的引导页
     */
    public final static String CLOSE_MAIN_GUIDE_PAGE = "close_main_guide_page";

    /**
     * 关闭登录页面
     */
    public final static String LOGIN_SUCCESS = "login_success";

    /**
     * 任务详情界面结束
     */
    public final static String TASK_DETAIL_FINISH = "task_detail_finish";

    /**
     * 聊天消息
     */
    public static final String CHAT_MESSAGE = "chat_";
    /**
     * 系统消息
     */
    public static final String SYSTEM_MESSAGE = "system_";
    /**
     * 微校通讯录加载完成
     */
    public static final String CONTACT_LOAD_SUCCESS = "contact_load_success";

}
