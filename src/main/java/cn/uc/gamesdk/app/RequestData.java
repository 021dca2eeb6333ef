package cn.uc.gamesdk.app;

import org.json.JSONObject;

// 请求的业务数据，作为请求json的data部分发送
public class RequestData extends JSONObject {
}
