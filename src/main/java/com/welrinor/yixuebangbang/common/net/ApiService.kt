/*
 * Declares the app's HTTP API as a Retrofit interface: each method POSTs a caller-built OkHttp
 * RequestBody to a fixed path and returns an RxJava Observable of a typed response, and
 * ApiRepository turns it into a working client via RetrofitFactory. With Retrofit's RxJava adapter
 * no request goes out until the Observable is subscribed, for example by a BaseObserver. Every
 * path starts with '/', so Retrofit resolves it from the host root and drops any path segment in
 * the base URL. KewenListRsp, LoginRsp, LogoutRsp and BaseResponse each serve several endpoints,
 * so one parsing path covers those calls.
 */
package com.welrinor.yixuebangbang.common.net

import com.welrinor.yixuebangbang.account.data.bean.ChinaCityListRsp
import com.welrinor.yixuebangbang.account.data.bean.ClassesListRsp
import com.welrinor.yixuebangbang.account.data.bean.GetUserInfoRsp
import com.welrinor.yixuebangbang.account.data.bean.LoginRsp
import com.welrinor.yixuebangbang.account.data.bean.LogoutRsp
import com.welrinor.yixuebangbang.account.data.bean.MatchSchoolListRsp
import com.welrinor.yixuebangbang.account.data.bean.RegisterRsp
import com.welrinor.yixuebangbang.account.data.bean.SchoolListRsp
import com.welrinor.yixuebangbang.account.data.bean.SetInvitePersonRsp
import com.welrinor.yixuebangbang.account.data.bean.UpdatePwdRsp
import com.welrinor.yixuebangbang.account.data.bean.VerifyCodeARsp
import com.welrinor.yixuebangbang.account.data.bean.VerifyCodeRsp
import com.welrinor.yixuebangbang.home.data.bean.RecommendVideoRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.AIWriteListRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.AIWritePageInfoRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.AIWriteWordInfoRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.GuoxueCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.JiaocaiRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenListRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.LangDuCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.MouthCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.NumCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.PinYinCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.PostureCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.ShufaCourseRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfoRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.YueduCourseRsp
import com.welrinor.yixuebangbang.home.word.data.PinYingInfoRsp
import com.welrinor.yixuebangbang.me.data.UseStudyCardRsp
import com.welrinor.yixuebangbang.me.data.VipPackageRsp
import com.welrinor.yixuebangbang.me.data.WechatPayResultRsp
import com.welrinor.yixuebangbang.me.data.WechatPayRsp
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse
import com.welrinor.yixuebangbang.study.data.response.CompetitionListRsp
import com.welrinor.yixuebangbang.study.data.response.GetMatchScoreRsp
import com.welrinor.yixuebangbang.study.data.response.JoinMatchRsp
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The interface fixes only paths and response types; the field names and values in each body are
 * entirely up to the caller.
 */
interface ApiService {

    //登录
    @POST("/api/Login")
    fun accountLogin(@Body body: RequestBody): Observable<LoginRsp>

    /**
     * Requests a phone verification code; its reply type differs from the one that
     * getPhoneVerifyCodeA returns.
     */
    @POST("/api/GetPhoneVerifyCode")
    fun getPhoneVerifyCode(@Body body: RequestBody): Observable<VerifyCodeRsp>

    /**
     * Creates a new account; the reply is parsed as RegisterRsp rather than LoginRsp.
     */
    @POST("/api/RegisterNewUser")
    fun register(@Body body: RequestBody): Observable<RegisterRsp>

    /**
     * Fetches the city code list, parsed into ChinaCityListRsp.
     */
    @POST("/api/GetChinaCityCode")
    fun getChinaCityList(@Body body: RequestBody): Observable<ChinaCityListRsp>

    /**
     * Fetches schools into SchoolListRsp, a different type from the one used for
     * getMatchSchoolList.
     */
    @POST("/api/GetSchoolList")
    fun getSchoolList(@Body body: RequestBody): Observable<SchoolListRsp>

    /**
     * Changes the password on a separate path that uses a phone verification code, with its own
     * UpdatePwdRsp reply.
     */
    @POST("/api/ChangePasswordUsePhoneVerifyCode")
    fun updatePassword(@Body body: RequestBody): Observable<UpdatePwdRsp>

    /**
     * Shares LoginRsp with accountLogin, so both login routes can feed the same response handling.
     */
    @POST("/api/LoginUsePhoneVerifyCode")
    fun phoneVerifyCodeLogin(@Body body: RequestBody): Observable<LoginRsp>

    /**
     * A second verification-code endpoint with its own response type, VerifyCodeARsp, so it cannot
     * be swapped for getPhoneVerifyCode without changing the caller's type.
     */
    @POST("/api/GetPhoneVerifyCodeA")
    fun getPhoneVerifyCodeA(@Body body: RequestBody): Observable<VerifyCodeARsp>

    /**
     * Reads the user's profile into GetUserInfoRsp.
     */
    @POST("/api/GetUserInfoById")
    fun getUserInfo(@Body body: RequestBody): Observable<GetUserInfoRsp>

    /**
     * Returns a bare BaseResponse, so a caller learns only whether the update succeeded, not the
     * changed data.
     */
    @POST("/api/ChangeUserInfoById")
    fun updateUserInfo(@Body body: RequestBody): Observable<BaseResponse>

    /**
     * Uses the same LogoutRsp type as signOut, but sends to a different path.
     */
    @POST("/api/Logout")
    fun logout(@Body body: RequestBody): Observable<LogoutRsp>

    //课文列表
    @POST("/api/GetGxktMl")
    fun getGuoxueList(@Body body: RequestBody): Observable<KewenListRsp>

    //课文详情
    @POST("/api/GetGxktKc")
    fun getGuoxueDetail(@Body body: RequestBody): Observable<GuoxueCourseRsp>

    //课文列表
    @POST("/api/GetSfktMl")
    fun getShufaList(@Body body: RequestBody): Observable<KewenListRsp>

    //课文详情
    @POST("/api/GetSfktKc")
    fun getShufaDetail(@Body body: RequestBody): Observable<ShufaCourseRsp>

    //教材目录
    @POST("/api/GetSfktJc")
    fun getJiaocaiList(@Body body: RequestBody): Observable<JiaocaiRsp>

    //课文列表
    @POST("/api/GetTbkwMl")
    fun getKewenList(@Body body: RequestBody): Observable<KewenListRsp>

    //阅读课文详情
    @POST("/api/GetKhydKc")
    fun getYueduDetail(@Body body: RequestBody): Observable<YueduCourseRsp>

    //课文详情
    @POST("/api/GetTbkwKc")
    fun getKewenDetail(@Body body: RequestBody): Observable<KewenCourseRsp>

    //查询汉字信息
    @POST("/api/GetSzInfo")
    fun getWordDetail(@Body body: RequestBody): Observable<WordInfoRsp>

    //查询汉字拼音
    @POST("/api/GetPyInfo")
    fun getPinYingDetail(@Body body: RequestBody): Observable<PinYingInfoRsp>

    /**
     * Lists purchasable VIP packages.
     */
    @POST("/api/GetVipPackage")
    fun getVipPackage(@Body body: RequestBody): Observable<VipPackageRsp>

    /**
     * Starts a VIP purchase through WeChat app pay; the reply is WechatPayRsp, not the outcome of
     * the payment.
     */
    @POST("/api/BuyVipServiceUseWechatAppPay")
    fun buyVipUseWechat(@Body body: RequestBody): Observable<WechatPayRsp>

    /**
     * The payment outcome comes from this separate request, parsed into WechatPayResultRsp, not
     * from buyVipUseWechat.
     */
    @POST("/api/CheckWechatAppPayResult")
    fun chechPurchaseOfWX(@Body body: RequestBody): Observable<WechatPayResultRsp>

    /**
     * Fetches recommended videos for the home data layer into RecommendVideoRsp.
     */
    @POST("/api/GetRecommendVideo")
    fun getRecommendVideo(@Body body: RequestBody): Observable<RecommendVideoRsp>

    //朗读习作目录
    @POST("/api/GetLdxzMl")
    fun getLangDuList(@Body body: RequestBody): Observable<KewenListRsp>

    //朗读习作课程
    @POST("/api/GetLdxzKc")
    fun getLangDuDetail(@Body body: RequestBody): Observable<LangDuCourseRsp>

    //口才课程
    @POST("/api/GetKcktKc")
    fun getMouthCourse(@Body body: RequestBody): Observable<MouthCourseRsp>

    //全部拼音
    @POST("/api/GetAllPyInfo")
    fun getAllPinYin(@Body body: RequestBody): Observable<PinYinCourseRsp>

    //全部数字
    @POST("/api/GetAllShuziInfo")
    fun getAllNumber(@Body body: RequestBody): Observable<NumCourseRsp>

    //写字姿势课程
    @POST("/api/GetXzzsKc")
    fun getPostureCourse(@Body body: RequestBody): Observable<PostureCourseRsp>

    //AI书写目录
    @POST("/api/GetAiWriteMl")
    fun getAIWriteList(@Body body: RequestBody): Observable<AIWriteListRsp>

    //AI书写字帖页的生字
    @POST("/api/GetAiWritePage")
    fun getAIWritePageDetail(@Body body: RequestBody): Observable<AIWritePageInfoRsp>

    //AI书写生字
    @POST("/api/GetAiWriteSzInfo")
    fun getAIWriteWordDetail(@Body body: RequestBody): Observable<AIWriteWordInfoRsp>

    //提交定位地址
    @POST("/api/SetUserAddr")
    fun setUserAddr(@Body body: RequestBody): Observable<BaseResponse>

    //填写推荐人
    @POST("/api/SetInvitePerson")
    fun setInvitePerson(@Body body: RequestBody): Observable<SetInvitePersonRsp>

    //班级列表
    @POST("/api/GetClassesList")
    fun getClassesList(@Body body: RequestBody): Observable<ClassesListRsp>

    //加入班级
    @POST("/api/JoinClasses")
    fun joinClasses(@Body body: RequestBody): Observable<BaseResponse>

    //退出登录
    @POST("/api/SignOut")
    fun signOut(@Body body: RequestBody): Observable<LogoutRsp>

    //问题反馈
    @POST("/api/SubmitUserFeedback")
    fun report(@Body body: RequestBody): Observable<BaseResponse>

    //使用学习卡
    @POST("/api/UseStudyCard")
    fun useStudyCard(@Body body: RequestBody): Observable<UseStudyCardRsp>

    //比赛列表（分页，按城市；mine=1 为我的比赛）
    @POST("/api/GetMatchList")
    fun getCompetitionList(@Body body: RequestBody): Observable<CompetitionListRsp>

    //比赛报名
    @POST("/api/JoinMatch")
    fun joinMatch(@Body body: RequestBody): Observable<JoinMatchRsp>

    //比赛地区的学校
    @POST("/api/GetMatchSchoolList")
    fun getMatchSchoolList(@Body body: RequestBody): Observable<MatchSchoolListRsp>

    //比赛成绩
    @POST("/api/GetMatchScore")
    fun getCompetitionScore(@Body body: RequestBody): Observable<GetMatchScoreRsp>

    //提交比赛作品
    @POST("/api/SubmitMatchWork")
    fun submitMatchWork(@Body body: RequestBody): Observable<BaseResponse>

}
