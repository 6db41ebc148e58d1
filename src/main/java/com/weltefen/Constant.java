/*
 * Holds the app's fixed strings: the server base URL, endpoint paths, message attribute keys,
 * reserved conversation names and local table names. BASE_URL is read once, when the class
 * initializes, from the system property weltefen.base_url, with the literal as the default, so
 * setting the property later has no effect. Only UP_LOAD_MULTI_FILE is already joined to BASE_URL;
 * the other endpoint strings carry no host. Many constants share one value, such as "ig/",
 * "state/" or "user/attention/", and are told apart only by name.
 */
package com.weltefen;

/**
 * Members set from string literals are compile-time constants that get copied into calling
 * classes, so changing one means recompiling those classes. BASE_URL and UP_LOAD_MULTI_FILE are
 * instead computed at run time.
 */
public class Constant {

    // 用于连接服务器，登录，注销
    public static final String BASE_URL = System.getProperty("weltefen.base_url", "http://api.clubhub.example/apiv1/");

    // 用于上传图片
    public static final String UP_LOAD_MULTI_FILE = BASE_URL + "file/multi/upload";

    /**
     * A relative path with no leading slash and no query.
     */
    public static final String VERSION = "admin/version";

    // 用于登录
    public static final String LOGIN_URL = "user/loginf/";

    // 用于注册
    public static final String REGISTER_URL = "user/reg/";

    // 用于注销
    public static final String LOGOUT_URL = "user/logout";

    // 用于更新地址信息
    public static final String UPDATE_LOCATION = "user/location/update?TRANSKEY=";

    /**
     * Like every path here ending in "?TRANSKEY=", the parameter value is left empty, so any
     * appended text becomes that value; appending "abc" gives
     * "user/location/findpro?TRANSKEY=abc".
     */
    public static final String PEOPLE_NEARBY = "user/location/findpro?TRANSKEY=";

    public static final String GET_ALL_MESSAGE = "user/history?TRANSKEY=";

    public static final String GET_NOTIFICATION_MESSAGE = "user/message/";

    public static final String GET_IG_ACTIVITIES = "/ig/event/query";

    public static final String PHOTO_UPLOAD = "file/single/upload/";

    public static final String APPEND_IMAGE = "ig/event/";

    public static final String GET_IG_ACTIVITIES_COMMENT = "ig/event/";

    public static final String SEARCH_ACTIVITIES = "ig/event/search";

    // 获得Ig详细信息
    public static final String GET_IG_INFOR_BY_ID = "ig/";

    public static final String GET_IG_INFOR = "ig/query";

    // 获得已加入的IG
    public static final String GET_MY_JOIN_IG = "ig/query/join?TRANSKEY=";

    // 已关注的IG
    public static final String MY_ATTENTION_IG = "ig/query/attention?TRANSKEY=";

    /**
     * Holds the same "ig/" value as ATTENTION_2_IG, GET_IG_INFOR_BY_ID, CHANGE_IG_ADMIN and
     * others, so comparing these strings cannot tell the actions apart.
     */
    public static final String DEL_ATTENTION_2_IG = "ig/";

    public static final String ATTENTION_2_IG = "ig/";

    /**
     * A complete relative path, unlike the bare "ig/" prefixes around it.
     */
    public static final String GET_IG_INFOR_BYBATCH = "ig/get/batch";

    public static final String CHANGE_IG_ADMIN = "ig/";

    public static final String DEL_IG_ADMIN = "ig/";

    // 搜索用户
    public static final String SEARCH_USER = "user/search";

    public static final String SEARCH_IG = "ig/search";

    /**
     * The "state/" prefix is shared with GET_USER_FOR_LIKE_TO_INFOR, INFOR_REMARK, GET_INFOR_BY_ID
     * and LIKE_2_INFOR.
     */
    public static final String DELETE_INFOR = "state/";

    public static final String BATCH_USER_INFO = "user/get/batch";

    public static final String GET_USER_FOR_LIKE_TO_INFOR = "state/";

    // 用于获得用户信息
    public static final String USER_INFO_URL = "user/get/";

    /**
     * MY_ATTENTION ends in "list/to" and MY_FANS in "list/by"; that suffix is the only difference
     * between the two paths.
     */
    public static final String MY_ATTENTION = "user/attention/list/to?TRANSKEY=";

    public static final String MY_FANS = "user/attention/list/by?TRANSKEY=";

    /**
     * Has the same value as REMOVE_ATTENTION, GET_ATTENTION_BY_ID and GET_FANS_BY_ID.
     */
    public static final String ATTENTION = "user/attention/";

    public static final String REMOVE_ATTENTION = "user/attention/";

    public static final String GET_ATTENTION_BY_ID = "user/attention/";

    public static final String GET_FANS_BY_ID = "user/attention/";

    public static final String GET_INFOR_BY_ATTENTION = "state/find/attention?TRANSKEY=";

    public static final String CREATE_IG = "ig/create?TRANSKEY=";

    /**
     * A fixed name string rather than an endpoint, like NEW_FRIENDS_USERNAME below.
     */
    public static final String GROUP_USERNAME = "item_groups";

    // 创建新的环信群组
    public static final String NEW_GROUP = "easemob/group/create?TRANSKEY=";

    // 查询某个群组中的信息
    public static final String GROUP_DESC_BYID = "easemob/group/";

    public static final String UPDATE_GROUP_INFO = "ig/";

    // 获得我已加入的群的列表
    public static final String GET_MY_GROUP = "easemob/group/";

    // messge extendattr 群活动
    public static final String MESSAGE_ATTR_IS_ACTIVITY = "is_activity";

    // messge extendattr 语音通话
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

    // messge extendattr 视频通话
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

    // 新好友请求
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

    public static final String KEFU = "kefu";

    public static final String GROUP_NEARBY = "easemob/group/find/location?TRANSKEY=";

    /**
     * Holds exactly the same path as UPDATE_LOCATION.
     */
    public static final String USER_LOCATION = "user/location/update?TRANSKEY=";

    public static final String SEARCH_GROUP = "easemob/group/search";

    public static final String MY_JOIN_GROUP = "easemob/group/";

    /**
     * NEW_GROUP_ACTIVITY and GET_GROUP_ACTIVITY share "group/", while GET_GROUP_ACTIVITY_BY_ID is
     * the complete path "group/event/query".
     */
    public static final String NEW_GROUP_ACTIVITY = "group/";

    public static final String GET_GROUP_ACTIVITY = "group/";

    public static final String GET_GROUP_ACTIVITY_BY_ID = "group/event/query";


    // 上传用户头像的接口
    public static final String UPLOAD_ICON = "file/icon/upload";

    // 上传IG图像
    public static final String UPDATE_IG_ICON = "ig/";

    // 更新用户信息
    public static final String UPDATE_USER_INFO = "user/update/info?TRANSKEY=";


    // 存放用户信息的数据库表名
    public static final String DB_USER_INFOR = "UserInfor";

    // user信息缓存直接cache的目录
    public static final String CACHE_DIR = "";

    public static final String CACHE_DIR_IMAGE = "";


    // 删除照片
    public static final String PHOTO_DELETE = "ig/event/";

    // 评论IG活动
    public static final String REMARK_2_IG_ACTIVITIES = "ig/event/";

    // like一个启动的活动
    public static final String LIKE_2_IG_ACTIVITIES = "ig/event/";

    // 回复SAYWHAT
    public static final String INFOR_REMARK = "state/";

    // 获得特定SAYWHAT
    public static final String GET_INFOR_BY_ID = "state/";

    // 获得特定SAYWHAT
    public static final String GET_INFOR_BY_USERID = "state/find/user/";

    // 获得特定SAYWHAT
    public static final String GET_INFOR_BY_IGID = "state/find/ig/";

    // 获得本地SAYWHAT
    public static final String GET_INFORMATION_NEARBY = "state/find/location?TRANSKEY=";

    // like 或取消like一个SAYWHAT
    public static final String LIKE_2_INFOR = "state/";

    // 评论SAYWHAT
    public static final String LAUNCH_REMARK = "state/commit?TRANSKEY=";

    // 发布SAYWHAT
    public static final String LAUNCH_INFORMATION = "state/create?TRANSKEY=";

    /**
     * Like the other calendar paths, it starts with "user/calendar/" and ends with an empty
     * TRANSKEY value.
     */
    public static final String ADD_ACTIVITIES_CALENDAR = "user/calendar/save?TRANSKEY=";

    // 点赞
    public static final String PHOTO_LIKEORUNLIKE = "ig/event/";

    // 创建IG活动
    public static final String LANUNCH_IG_ACTIVITIES = "ig/event/create?TRANSKEY=";

    // 获得点赞saywhat
    public static final String GET_MY_LIKE_FOR_OTHER = "state/great/to?TRANSKEY=";

    // 获得用户相册
    public static final String GET_USER_ALBUM = "user/album/";

    // 获得个人日历
    public static final String GET_ACTIVITIES_CALENDAR = "user/calendar/get?TRANSKEY=";

    // 删除个人日历
    public static final String DEL_ACTIVITIES_CALENDAR = "user/calendar/del?TRANSKEY=";

    // 存放就近意向的数据库表名
    public static final String DB_JOIN_PLAN_INDEX = "JoinInPlanIndex";

    // 存放用户关注数据库表名
    public static final String DB_MY_ATTENTION = "MyAttention";

    // 存放用户粉丝数据库表名
    public static final String DB_MY_FANS = "MyFans";

    // 存放用户粉丝数据库表名(临时)
    public static final String DB_IG_FANS_TEMP = "IGFansTemp";

    // 存放用户已经加入的IG的表名
    public static final String DB_MY_JOIN_IG = "MyJoinIG";

    // 存放用户已经关注的IG的表名
    public static final String DB_MY_ATTENTION_IG = "MyAttentingIG";

    // 存放用户群组的表名
    public static final String DB_MY_GROUP = "MyGroup";

    // 存放同学关注人的表名
    public static final String DB_MY_ATTENTION_BY_SAMECOLLEGE = "MyAttentionBySameCollege";

    // 存放同考本学院IG的表名~
    public static final String DB_IG_ACTIVITIES_BY_SAMECOLLEGE = "IGActivitiesBySameCollege";

    // 获得本考本同学的信息
    public static final String GET_SAME_COLLEGE_IG = "state/find/college?TRANSKEY=";

    // 查询学校
    public static final String SCHOOL_LIST = "user/college/school/";

    /**
     * A complete path, unlike SCHOOL_LIST above, which ends in a slash.
     */
    public static final String COLLEGE_LIST = "user/college/search";

    public static final String GET_BANNER = "ig/banner";

    public static final String USER_ADVICE = "admin/advice?TRANSKEY=";

    public static final String SET_REPORT = "admin/report?TRANSKEY=";

    public static final String SET_MAJOR = "ig/";

    /**
     * A plain marker string, not a path.
     */
    public static final String ACCOUNT_REMOVED = "account_removed";
}
