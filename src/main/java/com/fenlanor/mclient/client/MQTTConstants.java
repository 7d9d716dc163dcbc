/*
 * String names for MQTT message types: door-unit monitoring, text, image, voice and video
 * messages, call setup and teardown, elevator control results, remote screen control and door-open
 * notices. The class has no state or methods, and every member is a public static final String.
 * Because each value is an exact literal, a change of one character or of case gives a different
 * message type name. Spelling styles vary from one value to the next (snake_case "hang_up",
 * camelCase "hangUp", PascalCase "LadderFail"), so copy a value exactly rather than rebuilding it
 * from its constant name.
 */
package com.fenlanor.mclient.client;

public class MQTTConstants {
    public static final String	CCTV				= "cctv";                   //猫眼监控
    public static final String	LIN_OUT				= "lin_out";                //猫眼关闭
    public static final String	MSG_TXT				= "msg_txt";                //消息:文本
    public static final String	MSG_IMG				= "msg_img";                //消息:图片
    public static final String	MSG_VOICE			= "msg_voice";              //消息:语音
    public static final String	MSG_VIDEO			= "msg_video";              //消息:视频
    public static final String	ANSWER				= "answer";                 //已点击等待接听
    public static final String	BROADCAST			= "broadcast";              //呼叫管理员
    public static final String	BROADCAST_CLOSE		= "broadcast_close";        //停止呼叫管理员
    public static final String	BROADCAST_BACK		= "broadcast_back";         //呼叫管理员回调
    public static final String	ANSWERED			= "answered";               //进入通话界面
    public static final String	REFUSE				= "refuse";                 //取消等待接听
    public static final String	ANSWER_LIN			= "answer_lin";             //已进入通话界面
    /**
     * HANG_UP and HANG_UP2 both mean ending a call, under two spellings: camelCase "hangUp" and
     * snake_case "hang_up". Editing one leaves the other unchanged.
     */
    public static final String	HANG_UP				= "hangUp";                 //结束呼叫
    public static final String	HANG_UP2			= "hang_up";                //结束呼叫
    public static final String	LADDER_UP			= "ladder_up";              //梯控上电驱动程序
    public static final String	LADDER_DOWN			= "ladder_down";            //梯控下电关闭程序
    /**
     * The two ladder result names use PascalCase, unlike the snake_case ladder_up and ladder_down
     * control names above them.
     */
    public static final String	LADDER_FAIL			= "LadderFail";             //梯控故障
    public static final String	LADDER_SUCCESS		= "LadderSuccess";          //梯控发送命令成功

    public static final String	LADDER_NO			= "Ladderno";               //左电梯停，开关2不亮
    public static final String	FRESH				= "fresh";                  //刷新
    public static final String	CCTV_BACK			= "cctv_back";              //门口机有人按按钮进入视频模式
    public static final String	NEED_RELOGIN		= "need_relogin";           //需要重新登录
    public static final String	SYNCAD				= "syncAd";
    public static final String	SCREEN_CONTROL		= "screen_control";         //屏幕控制,开始控制
    public static final String	SCREEN_CONTROL_BACK	= "screen_control_back";    //屏幕控制,返回
    public static final String	SCREEN_CONTROL_HOME	= "screen_control_home";    //屏幕控制,主页
    public static final String	SCREEN_CONTROL_STOP	= "screen_control_stop";    //屏幕控制,停止
    public static final String	SCREEN_CONTROL_CLICK= "screen_control_click";   //屏幕控制,手指点击
    public static final String	SCREEN_CONTROL_SHOW	= "screen_control_show";    //屏幕重启,显示
    public static final String	OPEN_DOOR_SUCCESS	= "openDoorSuccess";        //门口机开门成功推送
    public static final String	SIP_ONLINE			= "'sipOnline'";            //sip在线提示
    public static final String	CALL_UP				= "callUp";                 //呼叫视频
    public static final String	CALL_VIDEO			= "callVideo";              //呼叫视频
    public static final String	CALL_CANCEL			= "callCancel";             //取消监控和呼叫


    /**
     * Declared apart from the block above. The value is all lowercase with no separator.
     */
    public static final String CCTVSECRET = "cctvsecret" ;  //门口机监控需要输入密码

}
