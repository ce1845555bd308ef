/*
 * Holds the server base address for one of three environments and builds every request URL from
 * it. setEnvironment swaps the shared static baseUrl, and each getter concatenates at call time.
 * URLs built after a switch therefore point at the new environment, while strings built earlier
 * keep the old one. The upload address is separate and does not change with the environment.
 */
package com.velderex.facewin.api;

/**
 * 管理后台切换服务
 */
public class ApiEndpoints {

	/**
	 * Display names, indexed by the same 0 to 2 environment numbers that setEnvironment accepts.
	 */
	private static final String[] environmentNames = {"正式环境", "预发布环境", "测试环境"};
	
	public static String baseUrl = "https://api.service.example";

	// 七牛上传地址
	public static String uploadUrl = "https://up.qbox.me";

	public static void setEnvironment(int environment) {
		// Numbers outside 0 to 2 leave baseUrl as it was.
		switch (environment) {
		case 0:
			baseUrl = "https://api.service.example";
			break;
		case 1:
			baseUrl = "https://pre-api.service.example";
			break;
		case 2:
			baseUrl = "https://test-api.service.example";
			break;
		}
	}
	
	public static String[] getEnvironmentNames() {
		// Returns the array itself, so a caller that writes into it changes what
		// getEnvironmentName returns.
		return environmentNames;
	}
	
	public static String getEnvironmentName(int environment) {
		String result = null;
		switch (environment) {
		case 0: result = environmentNames[0]; break;
		case 1: result = environmentNames[1]; break;
		case 2: result = environmentNames[2]; break;
		}
		// Returns null for any number outside 0 to 2.
		return result;
	}
	
	public static String getUploadUrl() {
		return uploadUrl;
	}
	
	public static String getHomePageUrl() {
		return baseUrl + "/api200/home/page";
	}
	
	public static String getOrgansPageUrl() {
		return baseUrl + "/api210/src/organs/page";
	}
	
	// 明星数据
	public static String getStarPageUrl() {
		return baseUrl + "/api/src/star/page";
	}
	
	public static String getHomeResultUrl() {
		return baseUrl + "/api/home/result";
	}
	
	// 版本信息
	public static String getUpgradeUrl() {
		return baseUrl + "/api/config/upgrad";
	}
	
	public static String getConfigInfoUrl() {
		return baseUrl + "/api/config/info";
	}
	
	// 发型
	public static String getHairPageUrl() {
		return baseUrl + "/api210/src/hair/page";
	}
	
	// 造型
	public static String getModelPageUrl() {
		return baseUrl + "/api210/src/model/page";
	}
	
	// 用户动作
	public static String getLogActionUrl(String action) {
		// The action is appended as given, with no encoding.
		return baseUrl + "/api/config/log/action/" + action;
	}
	
	// 获取上传token
	public static String getUploadTokenUrl() {
		return baseUrl + "/api/image/uptoken";
	}
	
	// 用户意见反馈
	public static String getOpinionUrl() {
		return baseUrl + "/api/user/opinion";
	}
	
	// 获取公告
	public static String getNoticeUrl() {
		return baseUrl + "/api/src/notice";
	}
	
	// 首页广告
	public static String getAdPageUrl() {
		return baseUrl + "/api/src/ad/page";
	}
	
	public static String getTopicUrl(long topicId) {
		return baseUrl + "/api/topic/" + topicId;
	}
	
	// 父母
	public static String getParentsPageUrl() {
		return baseUrl + "/api/src/parents/page";
	}
	
	// 主页广告图
	public static String getHomeAdUrl() {
		return baseUrl + "/api/home/ad";
	}
}
