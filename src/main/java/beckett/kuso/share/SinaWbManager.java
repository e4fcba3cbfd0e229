/*
 * Posts an image with an optional caption to Weibo. The public sendImage reads the stored token.
 * With a valid token, it fetches the image bytes through AsyncImageLoader and uploads them;
 * otherwise it starts authorization. AuthListener saves a valid token and calls sendImage again.
 * The upload is a POST to statuses/upload.json through AsyncKusoRunner, whose base URL can be
 * overridden with the kuso.weibo.server system property, and each outcome is shown as a toast.
 */
package beckett.kuso.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import beckett.kuso.database.PreferencesManager;
import beckett.kuso.image.Image;
import beckett.kuso.image.ImagePagerActivity;
import beckett.kuso.net.AsyncImageLoader;
import beckett.kuso.net.AsyncKusoRunner;
import beckett.kuso.net.HttpParameters;
import beckett.kuso.net.RequestListener;
import beckett.kuso.system.ToastManager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SinaWbManager {

	private ImagePagerActivity.ShareImageListener listener;
	private WeiboAuth mWeiboAuth;
	private Activity activity;
	private Image image;
	private String title;
	
	private PreferencesManager preferencesManager;
	
	
	private Oauth2AccessToken mAccessToken;
	
	public SinaWbManager(Activity activity,Image image,String title){
		this.activity = activity;
		this.image = image;
		this.title = title;
		// Configured with the app key, the OAuth redirect URL and the comma-separated scopes to
		// request.
		mWeiboAuth = new WeiboAuth(activity, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		preferencesManager = new PreferencesManager(activity);
	}
	
	public void setShareImageListener(ImagePagerActivity.ShareImageListener l){
		this.listener = l;
	}
	
	public void sendImage(){
		mAccessToken = AccessTokenKeeper.readAccessToken(activity);
		// A token must be stored and its session still valid; otherwise the user is sent to
		// authorization.
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
				ToastManager.showShortToast(activity, "图片发送中");
				AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
				// The bytes can arrive either as this return value, which is sent just below, or
				// through the imageLoaded(byte[]) callback, which sends from there.
				byte[] bs = asyncImageLoader.loadImputBytes(image.imageUrl, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(InputStream is, String imageUrl, ImageView mImageView) {}
					
					public void imageLoaded(byte[] bs, String imageUrl,ImageView mImageView) {
						sendImage(image,bs);
					}
					
					
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {}

					
					@Override
					public void onError(Exception e) {
						ToastManager.showShortToast(activity, "发送失败");
					}

					@Override
					public void imageLoaded(Bitmap bm, String imageUrl) {
					}

					@Override
					public void imageLoaded(InputStream is, String imageUrl) {
					}
					
				},null,false);
				if(bs!=null){
					sendImage(image,bs);
				}
        } else {
        	// The listener retries the share after a valid token has been stored.
        	mWeiboAuth.anthorize(new AuthListener());
        }
	}
	
	private class AuthListener implements WeiboAuthListener {
        
        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                AccessTokenKeeper.writeAccessToken(activity, mAccessToken);
                // Re-reading after the write makes mAccessToken the stored copy. The retry then
                // takes the valid-token branch whenever that copy is valid.
                mAccessToken = AccessTokenKeeper.readAccessToken(activity);
                sendImage();
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onWeiboException(WeiboException arg0) {	
        	arg0.toString();
        	ToastManager.showShortToast(activity, "发送失败");
        }     
    }
	
	private void sendImage(Image image,byte[] bm){
		// Both coordinates are null, so this returns empty parameters.
		HttpParameters params = buildUpdateParams(null,  
                null,null);
		// Only reached after a valid token has been read into mAccessToken.
		params.put("access_token", mAccessToken.getToken());
		
		// The caption is sent as status only when a title was given.
		if(title!=null){
			params.put("status", title);
		}
		
		params.put("pic",bm); 
		// Falls back to the public upload host when the property is unset.
		AsyncKusoRunner.requestAsync(System.getProperty("kuso.weibo.server", "https://upload.api.weibo.com") + "/2/statuses/upload.json", "POST", new RequestListener() {

			@Override
			public void onError(Exception e) {
				 ToastManager.showShortToast(activity, "发送失败");	
			}

			@Override
			public void onComplete(String response) {
				ToastManager.showShortToast(activity, "发送成功");	
			}
		},params);
	}
	
	private HttpParameters buildUpdateParams(final String content, final String lat,
            final String lon) {
        final HttpParameters bundle = new HttpParameters();
        // TextUtils.isEmpty is true for both null and "", so each coordinate is added only when it
        // has text.
        if (!TextUtils.isEmpty(lon)) {
            bundle.put("long", lon);
        }
        if (!TextUtils.isEmpty(lat)) {
            bundle.put("lat", lat);
        }
        return bundle;
    }
	
	/**
	 * Copies bm one byte at a time into a new stream holding the same bytes; null bm fails in the
	 * ByteArrayInputStream constructor.
	 */
	public ByteArrayOutputStream toArrayStream(byte[] bm){
		
		ByteArrayInputStream swapStream = new ByteArrayInputStream(bm);  
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		int c=0;
		while((c=swapStream.read())!=-1){  
			outStream.write(c);  
		}
		return outStream;
	}
	
	/** 
     * 读文件到byte数组 
     * @param path 
     * @return 
     */  
    public static byte[] getBytes(String path){ 
    	// Reads the file in 1000-byte chunks; returns null if the file is missing or a read fails.
    	byte[] buffer =null; 
    	try { 
    		File file = new File(path); 
    		FileInputStream fis = new FileInputStream(file); 
    		ByteArrayOutputStream bos = new ByteArrayOutputStream(1000); 
    		byte[] b = new byte[1000]; 
    		int n; 
    		while ((n = fis.read(b)) != -1) 
    			bos.write(b, 0, n); 
    		fis.close(); 
    		bos.close(); 
    		buffer = bos.toByteArray(); 
    	} catch (FileNotFoundException e) { 
    		e.printStackTrace(); 
    	} catch (IOException e) { 
    		e.printStackTrace(); 
    	} 
    	return buffer; 
    } 
	
	/**
	 * True only when a token is stored and the current time has reached its expiry time; with no
	 * stored token, it returns false. Also overwrites mAccessToken with the stored copy.
	 */
	private boolean isTokenOoverdue(){ 
		mAccessToken = AccessTokenKeeper.readAccessToken(activity);
		long now = System.currentTimeMillis();
    	if(mAccessToken!=null){
    		if(now >= mAccessToken.getExpiresTime()){
    			//授权过期，需重新授权
    			return true;
    		}else{
    			//未到过期时间，有效
    			return false;
    		}
    	}
		return false; 
	}
	
}
