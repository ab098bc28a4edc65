/*
 * Holds the app-wide constants: preference keys, server addresses, service method names, database
 * names, broadcast codes, activity request and result codes, and the timeouts and sizes. The
 * timeouts are 50 * 1000 = 50000 ms each. SERVER_BASE_URL is a static final that is read from a
 * system property once, when the class is initialized. Setting the property after that has no
 * effect, and MUTUAL_INTERFACE_URL is built by appending its path to that same value.
 */
package com.torbelor.mobileclient6995;

/**
 * debugFlag is the only non-final field here. Any code can change it at runtime, and the change is
 * seen by everyone who reads it.
 */
public class Config {
	
	/** 记录数据库操作日志开关 */
	public static boolean debugFlag = false;
	
	/* 抽象的SharedPreferences Key */
	public static final class PrefKeys {
		/** SharedPreferences_name的名称 */
		public static final String PREFS_NAME = "com_torbelor_mobile_client_6995_sharedPreferences";
		/** 手机号码的标识 */
		public static final String KEY_PHONE_NUMBER = "setting_phone_number";
		/** 是否开启耳机智能模式（开关状态） */
		public static final String KEY_INTELLIGENT_OPEN = "is_open_intelligent";
		/** 是否开启位置短信（开关状态） */
		public static final String KEY_LOCATION_MSG_OPEN = "is_open_location_msg";
		/** 智能模式次数 */
		public static final String KEY_INTELLIGENT_TIMES = "setting_intelligent_times";
		/**上次登录的号码  */
		public static final String KEY_LAST_LOGIN_PHONE = "last_login_phone";
		/**上次登录时服务器返回的令牌*/
		public static final String KEY_LAST_LOGIN_TOKEN = "last_login_token";
		/**是否第一次安装的key*/
		public static final String KEY_FIRST_INSTALL = "is_first_install";
		/**是否需要显示用户使用协议*/
		public static final String KEY_SHOW_USER_AGREEMENT = "need_show_user_agreement";
		/**用户头像的id*/
		public static final String KEY_PORTRAIT_ID = "protrait_id";
		/**定位的省地址*/
		public static final String KEY_LOCATION_PROVINCE = "location_provience";
		/**定位的详细地址*/
		public static final String KEY_LOCATION_ADDRESS = "location_address";
		/**历史通知读取到的数据的最大id*/
		public static final String KEY_EVENT_READ_ID = "event_has_read_id";
	}

	/** WEB路径、接口地址、更新地址等 */
	public static final class Urls {
		/** 服务器地址，可由系统属性mobileclient6995.server指定 */
		public static final String SERVER_BASE_URL = System.getProperty("mobileclient6995.server", "http://203.0.113.38:8082");
		/** 公用接口地址 */
		public static final String MUTUAL_INTERFACE_URL = SERVER_BASE_URL+"/mutual_cms/mutualInterface.action";
		/** 加载Web页的首页 */
		public static final String WEB_INDEX_URL = "http://portal.example/m/index.jsp";
	}

	/* 抽象的Service接口方法名 */
	public static final class ServiceMethods {
		
		/**
		 * These string values are matched exactly as written and are case-sensitive. Renaming a
		 * Java constant keeps the string, but editing a value changes what every user of that
		 * constant gets.
		 */
		public static final String GET_GROUPS = "getGroups"; // 获取联系人组
		public static final String GET_MEMBER_INFO_BY_GROUP = "getMemberInfoByGroup"; // 获取组成员
		public static final String LOGIN = "login";// 登录接口
		public static final String ALARM_INFO = "alarmInfo";
		public static final String OTHER_ALARM_INFO = "otherAlarmInfo";
		public static final String REQUEST_VERIFY_CODE = "requestVerifyCode";
		public static final String LOGIN_OUT = "loginOut";
		public static final String GET_VERSION_ANDROID = "getVersionforAndroid";
		public static final String STATISTICS_RECORDS = "statisticsRecords";
		public static final String QUERY_ACTIVITY = "queryActivit";// ※首字母查询(面向应用接口)
		public static final String QUERY_CALLED_MSISDNS = "queryCalledMsisdns";// 首字母\号码查询历史拨打(面向应用接口)
		public static final String QUERY_ZJ_LIST_BY_TYPE_ID = "queryZJListByTypeId";// 查询推荐字母的快捷列表数据

	}
	
	/* 抽象的数据库表名 */
	public static final class DbConstants {
		/* 数据库名称 */
		public static final String DB_NAME = "sxit_mobile_client_6995_db";
		/* 数据库版本 */
		public static final int DB_VERSION = 2;
		/* 数据库调试开关 */
		public static final boolean DB_DEBUG = false;
		/* "我的帮助"记录表 */
		public static final String TABLE_HELP_INFO = "sxit_my_help_info";
		/* 统计记录表 */
		public static final String TABLE_STATISTICAL = "sxit_statistical";
		/* “通知公告”表 */
		public static final String TABLE_EVENT = "sxit_event";
		
	}
	
	/* 抽象的耳机智能监听模块 */
	public static final class IntelligentConstants {
		/**
		 * The strings and codes are grouped by prefix. ACTION_INTELLIGENT and KEY_INTELLIGENT go
		 * with codes 80 and 81, and ACTION_LOCATION_MSG and KEY_LOCATION_MSG go with codes 90 and
		 * 91. When adding codes, keep them distinct from these and from the 70, 31–37 and 121–122
		 * values elsewhere in this class.
		 */
		public static final String ACTION_INTELLIGENT = "sxit_intelligent_action";
		public static final String KEY_INTELLIGENT = "sxit_intelligent_key";
		public static final int INTELLIGENT_CODE_80 = 80;
		public static final int INTELLIGENT_CODE_81 = 81;	
		public static final String ACTION_LOCATION_MSG = "sxit_location_msg_action";
		public static final String KEY_LOCATION_MSG = "sxit_location_msg_key";
		public static final String KEY_CALL_FROM_LOCATION_MSG = "sxit_call_from_location_msg";
		public static final int LOCATION_CODE_90 = 90;
		public static final int LOCATION_CODE_91 = 91;	
	}
	
	/* 应用编码 */
	public static final String APP_CODE = "6995";
	
	/* 尾号自定义服务号码 */
	public static final String SERVICE_NUMBER = "10650000000";
	
	/** 没有Key值的情况下 */
	public static final class Placeholder {
		
	}
	
	/* 抽象的MiscFragment通讯用code */
	public static final class MiscConstants {
		/**
		 * Value 70 sits apart from the 80s and 90s codes above, so a handler that receives both
		 * kinds can tell them apart.
		 */
		public static final int MISC_CODE_70 = 70;
	}
	
	/*Activity 请求码与返回码*/
	public static final int REQUEST_CODE_31 = 31;
	/**
	 * All request codes, 31 to 37, and result codes, 121 and 122, are distinct. A switch on them
	 * can therefore never match two constants, and new codes must stay outside these values.
	 */
	public static final int REQUEST_CODE_32 = 32;
	public static final int REQUEST_CODE_33 = 33;
	public static final int REQUEST_CODE_34 = 34;
	public static final int REQUEST_CODE_35 = 35;
	public static final int REQUEST_CODE_36 = 36;
	public static final int REQUEST_CODE_37 = 37;
	public static final int RESULT_CODE_121 = 121;
	public static final int RESULT_CODE_122 = 122;
	
	
	/* HttpClient连接超时设定 */
	public static final int CONNECT_TIMEOUT = 50 * 1000; // 单位:ms，等同于50秒
	/* 超时1 */
	public static final int READ_TIMEOUT = 50 * 1000; // 单位:ms，等同于50秒
	/* 超时2 */
	public static final int WRITE_TIMEOUT = 50 * 1000; // 单位:ms，等同于50秒
	/* 缓存过期时间（分钟数） */
	public static final int CACHE_EXPIRE_MINUTES = 60;
	/* 缓存最大条数 */
	public static final int MAX_CACHE_SIZE = 500;
	
	/* 上次浏览记录保存条数 */
	public static final int MAX_LIST_SIZE = 100;
	
	/**
	 * Arithmetic with the sizes above: 100 / 20 = 5 full pages for MAX_LIST_SIZE, and 500 / 20 =
	 * 25 for MAX_CACHE_SIZE.
	 */
	public static final int PAGE_SIZE = 20;
}
