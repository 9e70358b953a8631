/*
 * Builds every server address the client uses as static strings that are fixed when the class
 * initializes. The host comes from the welnotra.host system property, and the port is added to it.
 * The /welnotra/ base built on that then prefixes the image folders, the two android-version text
 * files and the servlet endpoints. Each endpoint picks its operation with an act query parameter.
 * The service classes read these fields and hand them to BaseService.getData.
 */
package com.welnotra.service;

public class ServerUrl {

    /**
     * Read once at class load. If the property is unset, the built-in default host is used.
     */
    public static  String HOST = System.getProperty("welnotra.host", "203.0.113.10");
	/**
	 * Every address below is built from HOST2, so assigning HOST later changes none of them. They
	 * were concatenated during class initialization and keep the text produced at that moment. All
	 * fields are public and not final, so any code may reassign each one separately.
	 */
	public static  String HOST2 = HOST + ":8080";
	/**
	 * Independent of HOST and HOST2. It comes from its own welnotra.store property, and nothing in
	 * this class is built from it.
	 */
	public static String httpUrl = System.getProperty("welnotra.store", "http://www.store.example/");
	/**
	 * Static fields are initialized in declaration order, so each derived field must stay below
	 * the fields it concatenates. Java rejects a plain forward reference to a later static field.
	 */
	public static String SERVER_ADRESS = "http://" + HOST2 + "/welnotra/";
	/**
	 * The image bases come in _MAX and _MIN pairs that differ only in folder, such as client-img
	 * and client-com-img. Each ends with a slash, so a file name can be appended directly.
	 */
	public static String HEAD_IMAGE_ADRESS_MAX = "http://" + HOST2
			+ "/welnotra/client-img/";
	public static String HEAD_IMAGE_ADRESS_MIN = "http://" + HOST2
			+ "/welnotra/client-com-img/";
	public static String RELEASE_IMAGE_ADRESS_MAX = "http://" + HOST2
			+ "/welnotra/release-img/";
	public static String RELEASE_IMAGE_ADRESS_MIN = "http://" + HOST2
			+ "/welnotra/release-com-img/";
	public static String USEDBOOKS_IMAGE_ADRESS_MAX = "http://" + HOST2
			+ "/welnotra/usedbooks-img/";
	public static String USEDBOOKS_IMAGE_ADRESS_MIN = "http://" + HOST2
			+ "/welnotra/usedbooks-com-img/";
	public static String LECTURE_IMAGE_ADRESS_MAX = "http://" + HOST2
			+ "/welnotra/lecture-img/";
	public static String LECTURE_IMAGE_ADRESS_MIN = "http://" + HOST2
			+ "/welnotra/lecture-com-img/";
	public static String FLEAMARKET_IMAGE_ADRESS_MAX = "http://" + HOST2
			+ "/welnotra/fleaMarket-img/";
	public static String FLEAMARKET_IMAGE_ADRESS_MIN = "http://" + HOST2
			+ "/welnotra/fleaMarket-com-img/";
	public static String PHOTO_IMAGE_ADRESS_MAX = "http://" + HOST2
            + "/welnotra/photo-img/";
	public static String PHOTO_IMAGE_ADRESS_MIN = "http://" + HOST2
            + "/welnotra/photo-com-img/";
	
	/**
	 * Full addresses of text files under android-version, built on SERVER_ADRESS like the servlet
	 * endpoints below. Those endpoints add a servlet name and an act value, so login resolves to
	 * SERVER_ADRESS followed by UserAccountServlet?act=login.
	 */
	public static String SERVER_UPDATE = SERVER_ADRESS + "android-version/update.txt";
	public static String SERVER_YHXY = SERVER_ADRESS + "android-version/yhxy.txt";

	
	//手机登陆
	public static String isNotPhone = SERVER_ADRESS + "UserAccountServlet?act=isNotPhone";
	//邮箱登陆
	public static String isNotPhone2 = SERVER_ADRESS + "UserAccountServlet?act=isNotPhone2";
	//注册
	public static String register = SERVER_ADRESS + "UserAccountServlet?act=register";
	//通过旧密码修改新密码
	public static String updateUserAccountByPass = SERVER_ADRESS + "UserAccountServlet?act=updateUserAccountByPass";
	//添加用户意见
	public static String insertOpinion = SERVER_ADRESS + "UserAccountServlet?act=insertOpinion";
	
	//通过省份名称查询学校
	public static String getSchoolByProvinceName = SERVER_ADRESS + "SchoolServlet?act=getSchoolByProvinceName";
	//通过id查询学院
	public static String getCollegeById = SERVER_ADRESS + "SchoolServlet?act=getCollegeById";
	//查询学院类型
	public static String getCollegeType = SERVER_ADRESS + "SchoolServlet?act=getCollegeType";
	
	//登陆
	public static String login = SERVER_ADRESS + "UserAccountServlet?act=login";
	//分页获取全部动态
	public static String getDongtaiByTrends = SERVER_ADRESS + "DongTaiServlet?act=getDongtaiByTrends";
	//通过动态id获取动态和评论
	public static String getPinglunByDongtaiId = SERVER_ADRESS + "DongTaiServlet?act=getPinglunByDongtaiId";
	//插入一条评论
	public static String insertPinglun = SERVER_ADRESS + "DongTaiServlet?act=insertPinglun";
	//添加赞
	public static String updateZan = SERVER_ADRESS + "DongTaiServlet?act=updateZan";
	//讲座模块
		//获取所有讲座信息
		public static String getAllLectureBySQL = SERVER_ADRESS + "LectureServlet?act=getAllLectureBySQL";
		//推送讲座信息
		public static String addLecture = SERVER_ADRESS + "LectureServlet?act=addLecture";
	//二手书籍模块
		//获取二手书籍
		public static String getAllUsedBookBySQL = SERVER_ADRESS + "UsedBooksServlet?act=getAllUsedBookBySQL";
		//闲物市场
		//获取闲物市场的物品
		public static String getAllFleaMarketBySQL = SERVER_ADRESS + "FleaMarketServlet?act=getAllFleaMarketBySQL";
	//获取用户信息和动态
	public static String getUserInfoAndTrends = SERVER_ADRESS + "TrendsServlet?act=getUserInfoAndTrends";
	//添加用户关注
	public static String addAttention = SERVER_ADRESS + "AttentionServlet?act=addAttention";
	//删除用户关注
	public static String deleteUserAttention = SERVER_ADRESS + "AttentionServlet?act=deleteUserAttention";
	//查询用户所有关注
	public static String findUserAllAttention = SERVER_ADRESS + "AttentionServlet?act=findUserAllAttention";
	//我的模块
		//自己推送的讲座记录
		public static String getLectureByUserId = SERVER_ADRESS + "LectureServlet?act=getLectureByUserId";
		//自己推送的二手书籍记录
		public static String getUsedBooksByUserId = SERVER_ADRESS + "UsedBooksServlet?act=getUsedBooksByUserId";
		//自己推送的闲置物品
		public static String getFleaMarketByUserId = SERVER_ADRESS + "FleaMarketServlet?act=getFleaMarketByUserId";
		//获取用户关注动态
		public static String getGuanzhuDongtaiByUserId = SERVER_ADRESS + "DongTaiServlet?act=getGuanzhuDongtaiByUserId";
		//修改用户个人信息
		public static String updateUserInfo = SERVER_ADRESS + "UserAccountServlet?act=updateUserInfo";
		//通过动态id删除动态
		public static String deleteDongtaiById = SERVER_ADRESS + "TrendsServlet?act=deleteDongtaiById";
		//通过讲座ID删除讲座
		public static String deleteLectureById = SERVER_ADRESS + "LectureServlet?act=deleteLectureById";
	    //通过物品ID删除物品
		public static String deleteFleaMarketById = SERVER_ADRESS + "FleaMarketServlet?act=deleteFleaMarketById";
	    //通过图书id删除图书
		public static String deleteUsedBooksById = SERVER_ADRESS + "UsedBooksServlet?act=deleteUsedBooksById";
	    //通过用户id获取评论
		public static String getPinglunByUserAccountId = SERVER_ADRESS + "DongTaiServlet?act=getPinglunByUserAccountId";
	    //查询未读条数
		public static String getUnreadByUserAccountId = SERVER_ADRESS + "DongTaiServlet?act=getUnreadByUserAccountId";
		
	//获取商品
	public static String getGoods=SERVER_ADRESS+"GoodsServlet?act=getGoods";
	//查询当前用户关注的所有同学
	public static String findUserAllByAttention=SERVER_ADRESS+"AttentionServlet?act=findUserAllByAttention";
	//通过用户id获取照片
		public static String getPhotoByUserAccountId=SERVER_ADRESS+"PhotoServlet?act=getPhotoByUserAccountId";
}
