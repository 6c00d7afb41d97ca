/*
 * Shared result constants for the SSO code: a success code and flag, a failure flag, a generic
 * error message with code 9999, and message and code pairs grouped by area in nested interfaces.
 * Each message string sits next to a numeric field with the same name plus the _CODE suffix.
 */
package com.ai.sso.constant;

//基础控制类
public interface ControlConstant {
    /**
     * 成功标示
     */
    public static final long SUCCESS_CODE = 0; // 登陆成功

    /**
     * Fields declared in an interface are implicitly public, static and final, so these are
     * compile-time constants that callers inline; changing a value means recompiling the code that
     * uses it.
     */
    public static final String SUCCESS_FLAG = "SUCCESS"; // 登陆成功

    public static final String FAIL_FLAG = "FAIL"; // 失败

    public static final String CALL_METHOD_MESSAGE = "异常错误！";
    /**
     * Code 9999 goes with CALL_METHOD_MESSAGE and lies outside the small code ranges used by the
     * nested groups.
     */
    public static final long CALL_METHOD_MESSAGE_CODE = 9999;

    /**
     * Login codes run from 1 to 6, written in hex, and overlap the TenantRegister codes 1 to 6, so
     * a code only has meaning together with the group or message it came from.
     */
    public interface LOGIN {

        public static final String LOGIN_NO_VERCODE = "无验证码！";
        public static final long LOGIN_NO_VERCODE_CODE = 0x00000001;  // 无验证码

        public static final String LOGIN_NO_CLASS = "没有配置登陆类USER_LOGIN_AUTH_CLASS！";
        public static final long LOGIN_NO_CLASS_CODE = 0x00000002;  // 没有配置登陆类

        public static final String LOGIN_ERROR = "登陆错误！";
        public static final long LOGIN_ERROR_CODE = 0x00000003;  // 登陆错误

        public static final String LOGOUT_ERROR = "登出错误！";
        public static final long LOGOUT_ERROR_CODE = 0x00000004;  // 登出错误

        public static final String NOT_LOGIN_ERROR = "没有登陆！";
        public static final long NOT_LOGIN_ERROR_CODE = 0x00000005;  // 没有登陆

        public static final String VERCODE_ERROR = "验证码校验错误！";
        public static final long VERCODE_ERROR_CODE = 0x00000006; // 验证码错误

    }

    /**
     * Registration codes 1 to 6 cover name format, an already registered name, password format, an
     * internal register failure, a blank verification code and a failed mail send.
     */
    public interface TenantRegister {

        public static final String NAME_FORMAT_ERROR = "该邮箱地址或者手机号码格式不正确！";
        public static final long NAME_FORMAT_ERROR_CODE = 0x00000001;  // 邮箱地址或者手机号码格式错误

        public static final String NAME_REGISTERED = "该邮箱地址或者手机号码已注册！";
        public static final long NAME_REGISTERED_CODE = 0x00000002;  // 邮箱地址或者手机号码已被注册

        public static final String PASSWORD_FORMAT_ERROR = "密码格式不正确！";
        public static final long PASSWORD_FORMAT_ERROR_CODE = 0x00000003;  // 密码格式不正确

        public static final String RPC_REGISTER_ERROR = "注册内部失败！";
        public static final long RPC_REGISTER_ERROR_CODE = 0x00000004;  // 注册内部出错

        public static final String VERCODE_BLANK = "验证码为空！";
        public static final long VERCODE_BLANK_CODE = 0x00000005; // 验证码为空

        public static final String MAIL_SENT_FAIL = "邮箱发送验证码失败！";
        public static final long MAIL_SENT_FAIL_CODE = 0x00000006; // 邮箱验证码发送失败

    }


    /**
     * Param holds the key names servicecode, params, sessionid and sign, and repeats some result
     * constants, so ControlConstant.Param.SUCCESS_CODE and ControlConstant.SUCCESS_CODE are
     * separate fields with equal values.
     */
    public interface Param {
        public static final String SERVICE_CODE = "servicecode";

        public static final String PARAMS = "params";
        public static final String SESSION_ID = "sessionid";
        public static final String SIGN = "sign";

        /**
         * 成功标示
         */
        public static final long SUCCESS_CODE = 0; // 登陆成功

        public static final String SUCCESS_FLAG = "SUCCESS"; // 登陆成功

        public static final String FAIL_FLAG = "FLAG"; // 失败

        /**
         * 登陆提示信息
         */
        public static final String LOGIN_NO_VERCODE = "无验证码！";
        public static final long LOGIN_NO_VERCODE_CODE = 0x00000001;  // 无验证码

    }
}
