/*
 * Keeps app settings in one private SharedPreferences file, opened once in the constructor, behind
 * typed save and get pairs that each use a fixed string key. Every save opens a new editor, writes
 * one value and calls commit, so the value is on disk before the method returns. Every getter
 * returns the stored value, or its own hard-coded default when the key was never written. init
 * seeds five ad and config values once, guarded by an isInit flag in the same file. A save and get
 * pair must agree on key and value type, because reading a stored value with a getter of another
 * type throws ClassCastException.
 */
package beckett.kuso.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import beckett.kuso.R;

/**
 * 用户偏好设置数据库管理类
 */
public class PreferencesManager {

	/**
	 * Set only in the constructor and shared by every accessor, so an instance can be used as soon
	 * as it is built.
	 */
	private SharedPreferences preferences;

	public PreferencesManager(Context context) {
		// Every instance opens the same file name, whatever Context it is given, so all instances
		// read and write the same values; MODE_PRIVATE limits the file to this app.
		preferences = context.getSharedPreferences("beckettkuso", Context.MODE_PRIVATE);
	}

	/**
	 * 《我的IQ》是否有声音
	 * 
	 * @param testSound
	 */
	public void saveIqTestSound(boolean testSound) {
		// commit writes synchronously on the calling thread and returns a success flag that is
		// ignored here; every save method below works the same way.
		preferences.edit().putBoolean("iqtest_sound", testSound).commit();
	}

	public boolean getIqTestSound() {
		// Defaults to true, so sound stays on until saveIqTestSound(false) has been called.
		return preferences.getBoolean("iqtest_sound", true);
	}

	public void saveIqTestImage(String image1) {
		preferences.edit().putString("iqtest_image", image1).commit();
	}

	public String getIqTestImage() {
		// Returns null until an image string has been saved, so callers must handle null.
		return preferences.getString("iqtest_image", null);
	}

	/**
	 * "恶魔筹"背景类别
	 * 
	 * @param mode
	 */
	public void saveMirrorMode(int mode) {
		preferences.edit().putInt("mirror_mode", mode).commit();
	}

	public int getMirrorMode() {
		// Returns mode 1 until saveMirrorMode stores another value.
		return preferences.getInt("mirror_mode", 1);
	}

	/**
	 * "恶魔筹"图片1
	 * 
	 * @param image1
	 */
	public void saveMirrorImage1(String image1) {
		preferences.edit().putString("mirror_image1", image1).commit();
	}

	public String getMirrorImage1() {
		// Returns null until saveMirrorImage1 has run; the second image slot uses its own key and
		// is set separately.
		return preferences.getString("mirror_image1", null);
	}

	/**
	 * "恶魔筹"图片2
	 * 
	 * @param image2
	 */
	public void saveMirrorImage2(String image2) {
		preferences.edit().putString("mirror_image2", image2).commit();
	}

	public String getMirrorImage2() {
		return preferences.getString("mirror_image2", null);
	}

	/**
	 * 初始化数据是否已完成
	 * 
	 * @param dataInit
	 */
	public void saveDataInit(boolean dataInit) {
		preferences.edit().putBoolean("data_init", dataInit).commit();
	}

	public boolean getDataInit() {
		// Stays false until saveDataInit(true) is called, so a caller can use it to run setup work
		// only once.
		return preferences.getBoolean("data_init", false);
	}

	/**
	 * 放屁动态墙纸已得到的屁数量
	 * 
	 * @param value
	 */
	public void saveFartValue(int value) {
		preferences.edit().putInt("fart_value", value).commit();
	}

	public int getFartValue() {
		// The count starts at 0 and changes only when a caller saves a new total; nothing here
		// adds to it.
		return preferences.getInt("fart_value", 0);
	}

	/**
	 * 放屁动态墙纸屁声间隔
	 * 
	 * @param second
	 */
	public void saveFartSecond(int second) {
		preferences.edit().putInt("fart_second", second).commit();
	}

	public int getFartSecond() {
		// Returns 9 until another interval is saved.
		return preferences.getInt("fart_second", 9);
	}

	// ------------------------------------------------------------------

	/**
	 * 悬浮小鬼手机截屏
	 * 
	 * @param imageDraw
	 */
	public void saveGhostImageDraw(int imageDraw) {
		preferences.edit().putInt("ghost_imageDraw", imageDraw).commit();
	}

	public int getGhostImageDraw() {
		// The default is the drawable resource id R.drawable.ghost7, so the stored value is
		// treated as a resource id.
		return preferences.getInt("ghost_imageDraw", R.drawable.ghost7);
	}

	/**
	 * 悬浮超级Mario截屏
	 * 
	 * @param imageDraw
	 */
	public void saveGhostImageDraw1(int imageDraw) {
		preferences.edit().putInt("ghost_imageDraw1", imageDraw).commit();
	}

	public int getGhostImageDraw1() {
		// Unlike getGhostImageDraw, this default is the plain literal 6, not a resource id, and it
		// uses a separate key.
		return preferences.getInt("ghost_imageDraw1", 6);
	}

	/**
	 * 悬浮窗口是否移动
	 * 
	 * @param moveable
	 */
	public void saveGhostMoveable(boolean moveable) {
		preferences.edit().putBoolean("ghost_moveable", moveable).commit();
	}

	public boolean getGhostMoveable() {
		// Defaults to true, so the window counts as movable until false is saved.
		return preferences.getBoolean("ghost_moveable", true);
	}

	/**
	 * 悬浮窗图片渐变系数
	 * 
	 * @param alpha
	 */
	public void saveGhostAlpha(int alpha) {
		preferences.edit().putInt("ghost_alpha", alpha).commit();
	}

	public int getGhostAlpha() {
		// Returns 50 until another alpha is saved.
		return preferences.getInt("ghost_alpha", 50);
	}

	/**
	 * 悬浮窗显示大小
	 * 
	 * @param size
	 */
	public void saveGhostSize(float size) {
		preferences.edit().putFloat("ghost_size", size).commit();
	}

	public float getGhostSize() {
		// Stored with putFloat, so this key must always be read with getFloat; the default is
		// 0.7f.
		return preferences.getFloat("ghost_size", 0.7f);
	}

	/**
	 * 悬浮窗手电筒模式
	 * 
	 * @param mode
	 */
	public void saveFlashMode(int mode) {
		preferences.edit().putInt("flash_mode", mode).commit();
	}

	public int getFlashMode() {
		// Returns mode 3 until another mode is saved.
		return preferences.getInt("flash_mode", 3);
	}

	public boolean getMoveInfo() {
		// Defaults to true, and the matching save method writes the same move_info key.
		return preferences.getBoolean("move_info", true);
	}

	public void saveMoveInfo(boolean info) {
		preferences.edit().putBoolean("move_info", info).commit();
	}

	public void saveMirrorFirstUse(boolean fristUse) {
		// The key is spelled mirror_frist_use and must keep that exact spelling, or values already
		// stored under it would no longer be found.
		preferences.edit().putBoolean("mirror_frist_use", fristUse).commit();
	}

	public boolean getMirrorFirstUse() {
		return preferences.getBoolean("mirror_frist_use", true);
	}

	public void saveMirrorFirstInfo(boolean fristInfo) {
		preferences.edit().putBoolean("mirror_frist_info", fristInfo).commit();
	}

	public boolean getMirrorFirstInfo() {
		// Uses the key mirror_frist_info, separate from mirror_frist_use and mirror_frist, so the
		// three first-use flags change independently.
		return preferences.getBoolean("mirror_frist_info", true);
	}

	public void saveMirrorFirst(boolean fristInfo) {
		preferences.edit().putBoolean("mirror_frist", fristInfo).commit();
	}

	public boolean getMirrorFirst() {
		return preferences.getBoolean("mirror_frist", true);
	}

	public void saveUseTimes(int times) {
		preferences.edit().putInt("times", times).commit();
	}

	public int getUseTimes() {
		// Returns 1 until a count is saved, so a count read before any save starts at 1, not 0.
		return preferences.getInt("times", 1);
	}

	/**
	 * Writes the same evaluation_dialog key that getShowEvaluationDialog reads.
	 */
	public void saveshowEvaluationDialog(boolean evaluationDialog) {
		preferences.edit().putBoolean("evaluation_dialog", evaluationDialog).commit();
	}

	public boolean getShowEvaluationDialog() {
		return preferences.getBoolean("evaluation_dialog", true);
	}

	public void saveshowShareDialog(boolean shareDialog) {
		preferences.edit().putBoolean("share_dialog", shareDialog).commit();
	}

	public boolean getShowShareDialog() {
		// Defaults to true until false is saved.
		return preferences.getBoolean("share_dialog", true);
	}

	public void saveLauncherDialog(boolean launcherDialog) {
		preferences.edit().putBoolean("launcher_dialog", launcherDialog).commit();
	}

	public boolean getLauncherDialog() {
		return preferences.getBoolean("launcher_dialog", true);
	}

	public void saveFirstLoading(boolean firstLoading) {
		preferences.edit().putBoolean("first_loading", firstLoading).commit();
	}

	public boolean getFirstLoading() {
		// Returns true until saveFirstLoading(false) is called.
		return preferences.getBoolean("first_loading", true);
	}

	public void saveIsInstalled(boolean installed) {
		preferences.edit().putBoolean("installed", installed).commit();
	}

	public boolean getIsInstalled() {
		// Defaults to false, while the 2048_installed flag below defaults to true.
		return preferences.getBoolean("installed", false);
	}

	public void save2048IsInstalled(boolean installed) {
		preferences.edit().putBoolean("2048_installed", installed).commit();
	}

	public boolean get2048IsInstalled() {
		return preferences.getBoolean("2048_installed", true);
	}

	public void saveCurrentBannerChannel(int channel) {
		preferences.edit().putInt("c_banner_channel", channel).commit();
	}

	public int getCurrentBannerChannel() {
		// Returns channel 1 until another channel is saved.
		return preferences.getInt("c_banner_channel", 1);
	}

	public void saveMirrorUseTime(int time) {
		preferences.edit().putInt("mirror_use_time", time).commit();
	}

	public int getMirrorUseTime() {
		// Returns 0 until a time is saved.
		return preferences.getInt("mirror_use_time", 0);
	}

	public void saveMirrorUseDay(long day) {
		// Stored with putLong, so it must be read with getLong, as getMirrorUseDay does.
		preferences.edit().putLong("mirror_use_day", day).commit();
	}

	public Long getMirrorUseDay() {
		// The long from getLong is boxed into a Long on return; the default is 0.
		return preferences.getLong("mirror_use_day", 0);
	}

	public void saveAdShow(int adShow) {
		preferences.edit().putInt("ad_show", adShow).commit();
	}

	public int getAdShow() {
		// Returns 1 until another value is saved.
		return preferences.getInt("ad_show", 1);
	}

	public void saveBannerAdType(int adType) {
		preferences.edit().putInt("banner_ad_type", adType).commit();
	}

	public int getBannerAdType() {
		return preferences.getInt("banner_ad_type", 1);
	}

	public void saveLastBannerAd(int lastBanner) {
		preferences.edit().putInt("last_banner_ad", lastBanner).commit();
	}

	public int getLastBannerAd() {
		return preferences.getInt("last_banner_ad", 1);
	}

	public void saveBannerAdShow(int bannerAdShow) {
		preferences.edit().putInt("banner_ad_show", bannerAdShow).commit();
	}

	public int getBannerAdShow() {
		// Defaults to 0, while the matching channel getter defaults to 1.
		return preferences.getInt("banner_ad_show", 0);
	}

	public void saveBannerAdChannel(int bannerAdChannel) {
		preferences.edit().putInt("banner_ad_channel", bannerAdChannel).commit();
	}

	public int getBannerAdChannel() {
		return preferences.getInt("banner_ad_channel", 1);
	}

	public void saveVideoAdShow(int videoAdShow) {
		preferences.edit().putInt("video_ad_show", videoAdShow).commit();
	}

	public int getVideoAdShow() {
		// Defaults to 0, like banner_ad_show, while video_ad_channel defaults to 1.
		return preferences.getInt("video_ad_show", 0);
	}

	public void saveVideoAdChannel(int videoAdChannel) {
		preferences.edit().putInt("video_ad_channel", videoAdChannel).commit();
	}

	public int getVideoAdChannel() {
		return preferences.getInt("video_ad_channel", 1);
	}

	/**
	 * 初始化信息
	 * 
	 * */
	public void init() {
		// The flag lives in the same file, so the seeding below runs once, until the app's
		// preferences are cleared.
		boolean isInit = preferences.getBoolean("isInit", false);
		if (!isInit) {
			// Each setter commits on its own, so if the process stops partway, some keys are
			// written but isInit is not, and the whole block runs again on the next call.
			setAdType(2);
			setAdPagingType(3);
			setArrowConfigUrl("http://203.0.113.54:8080/ArrowServlet/kusoConfig");
			setAdmobId("YOUR_ADMOB_ID");// 配置ADMOB号
			setMarketUrl("http://market.android.com/search?q=pname:arrow.lhw");// 市场地址
			// Written last, so the flag is set only after all five values have been committed.
			preferences.edit().putBoolean("isInit", true).commit();
		}
	}

	/**
	 * The setX methods keep the editor in a local variable but write and commit just as the save
	 * methods do.
	 */
	public void setAdType(int type) {
		Editor mEditor = preferences.edit();
		mEditor.putInt("adType", type);
		mEditor.commit();
	}

	public void setAdPagingType(int type) {
		Editor mEditor = preferences.edit();
		mEditor.putInt("adPagingType", type);
		mEditor.commit();
	}

	public void setArrowConfigUrl(String newUrl) {
		Editor mEditor = preferences.edit();
		mEditor.putString("arrowConfigUrl", newUrl);
		mEditor.commit();
	}

	public void setAdmobId(String newId) {
		Editor mEditor = preferences.edit();
		mEditor.putString("admobId", newId);
		mEditor.commit();
	}

	public void setMarketUrl(String url) {
		Editor mEditor = preferences.edit();
		mEditor.putString("marketUrl", url);
		mEditor.commit();
	}

	public String getArrowConfigUrl() {
		// Returns null until init or setArrowConfigUrl has written the key.
		return preferences.getString("arrowConfigUrl", null);
	}

	public String getAdmobId() {
		// Returns null until init or setAdmobId has run.
		return preferences.getString("admobId", null);
	}

	public String getMarketUrl() {
		// Returns null until init or setMarketUrl has run.
		return preferences.getString("marketUrl", null);
	}

	/**
	 * 广告显示类型
	 * 
	 * */
	public int getAdType() {
		// Returns 2 after init has run (from setAdType(2)), and the default 1 before.
		return preferences.getInt("adType", 1);
	}

	public int getAdPagingType() {
		// Returns 3 after init (from setAdPagingType(3)), otherwise 1.
		return preferences.getInt("adPagingType", 1);
	}

	public void saveVideoNewReadId(int readId) {
		preferences.edit().putInt("new_read_id", readId).commit();
	}

	public int getVideoNewReadId() {
		// Returns -1 until an id is saved; the last-read id is kept under its own key,
		// last_read_id.
		return preferences.getInt("new_read_id", -1);
	}

	public void saveVideoNewLastReadId(int readId) {
		preferences.edit().putInt("last_read_id", readId).commit();
	}

	public int getVideoNewLastReadId() {
		// Defaults to -1, like new_read_id.
		return preferences.getInt("last_read_id", -1);
	}

	public void saveImageNewReadId(int readId) {
		preferences.edit().putInt("image_new_read_id", readId).commit();
	}

	public int getImageNewReadId() {
		// Defaults to -1; image ids use keys separate from the video ids above.
		return preferences.getInt("image_new_read_id", -1);
	}

	public void saveImageNewLastReadId(int readId) {
		preferences.edit().putInt("image_last_read_id", readId).commit();
	}

	public int getImageNewLastReadId() {
		return preferences.getInt("image_last_read_id", -1);
	}

	public void saveImageHotPage(int page) {
		preferences.edit().putInt("image_hot_page", page).commit();
	}

	public int getImageHotPage() {
		// Page numbers start at 1 by default, not 0.
		return preferences.getInt("image_hot_page", 1);
	}

	public void saveImageHotLastPage(int page) {
		preferences.edit().putInt("image_hot_last_page", page).commit();
	}

	public int getImageHotLastPage() {
		// Defaults to page 1, like image_hot_page.
		return preferences.getInt("image_hot_last_page", 1);
	}

	public void saveUserId(int userId) {
		preferences.edit().putInt("user_id", userId).commit();
	}

	public int getUserId() {
		// Returns -1 until a user id has been saved.
		return preferences.getInt("user_id", -1);
	}
	
	public void saveUserNickName(String nickName){
		preferences.edit().putString("user_nickname", nickName).commit();
	}
	
	public String getUserNickName(){
		// Returns null until a nickname has been saved.
		return preferences.getString("user_nickname",null);
	}

	public void saveIsPush(boolean isPush) {
		preferences.edit().putBoolean("is_push", isPush).commit();
	}

	public boolean getIsPush() {
		// Defaults to true.
		return preferences.getBoolean("is_push", true);
	}

	public void saveVideoAutoNext(boolean autoNext) {
		preferences.edit().putBoolean("auto_next", autoNext).commit();
	}

	public boolean getVideoAutoNext() {
		// Defaults to true until false is saved.
		return preferences.getBoolean("auto_next", true);
	}

	public void saveImageAutoPlay(boolean autoPlay) {
		preferences.edit().putBoolean("auto_play", autoPlay).commit();
	}

	public boolean getImageAutoPlay() {
		// Defaults to true until false is saved.
		return preferences.getBoolean("auto_play", true);
	}

	public void saveHotPage(int page) {
		preferences.edit().putInt("hot_page", page).commit();
	}

	public int getHotPage() {
		// Uses hot_page, a different key from image_hot_page, so the two page counters are
		// independent.
		return preferences.getInt("hot_page", 1);
	}

	public void saveVideoPosition(long videoPosition) {
		preferences.edit().putLong("video_position", videoPosition).commit();
	}

	public long getVideoPosition() {
		// Defaults to 1, not 0.
		return preferences.getLong("video_position", 1);
	}

	public void saveReceiveNotice(boolean notice) {
		preferences.edit().putBoolean("receive_notice", notice).commit();
	}

	public boolean getReceiveNotice() {
		// Defaults to true.
		return preferences.getBoolean("receive_notice", true);
	}

	public void saveUploadTime(long time) {
		preferences.edit().putLong("upload_time", time).commit();
	}

	public long getUploadTime() {
		// Returns 0 until a time is saved.
		return preferences.getLong("upload_time", 0);
	}
	
	public int getOpenScreenType(){
		// Returns 1 until another type is saved.
		return preferences.getInt("open_screen_type", 1);
	}
	
	public void saveOpenScreenType(int type){
		preferences.edit().putInt("open_screen_type", type).commit();
	}
	
	public String getOpenScreenUrl(){
		// Returns null until a URL is saved.
		return preferences.getString("open_screen_url", null);
	}
	
	public void saveOpenScreenUrl(String url){
		preferences.edit().putString("open_screen_url", url).commit();
	}
	
	public int getInterstitialType(){
		// Returns 1 until another type is saved.
		return preferences.getInt("interstitial_type", 1);
	}
	
	public void saveInterstitialType(int type){
		preferences.edit().putInt("interstitial_type", type).commit();
	}
	
	public int getImageDefinition(){
		// Stored under the plain key definition; returns 1 by default.
		return preferences.getInt("definition", 1);
	}
	
	public void saveImageDefinition(int definition){
		preferences.edit().putInt("definition", definition).commit();
	}
	
	/**
	 * 显示付款界面的截屏数
	 * @return
	 */
	public String getShowPayCount() {
		// The count is kept as a String, with the default "10000", so callers must parse it to use
		// it as a number.
		return preferences.getString("pay_count", "10000");
	}

	public void saveShowPayCount(String count) {
		preferences.edit().putString("pay_count", count).commit();
	}
	
	public String getPayName(){
		// Defaults to an empty string instead of null, unlike the other string getters here.
		return preferences.getString("pay_name", "");
	}
	
	public void savePayName(String payName){
		preferences.edit().putString("pay_name", payName).commit();
	}
	
	public String getPayeeName(){
		// Also defaults to an empty string instead of null.
		return preferences.getString("payee_name", "");
	}
	
	public void savePayeeName(String payeeName){
		preferences.edit().putString("payee_name", payeeName).commit();
	}

	public void saveWeixinFirst(boolean fristInfo) {
		preferences.edit().putBoolean("weixin_frist", fristInfo).commit();
	}

	public boolean getWeixinFirst() {
		// The key is spelled weixin_frist and must keep that spelling; the value defaults to true.
		return preferences.getBoolean("weixin_frist", true);
	}
}
