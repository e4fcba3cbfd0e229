/*
 * Shares web-page links to WeChat through IWXAPI, sending to a chat by default or to the timeline
 * when asked. Image shares first fetch the image's icon bitmap through AsyncImageLoader, then send
 * a link built from the image id, with the image's description as the title and the bitmap, scaled
 * through Util.imageZoom, as the thumbnail. The remaining methods share a fixed app download page,
 * with or without a thumbnail, or any given title and URL.
 */
package beckett.kuso.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import beckett.kuso.image.Image;
import beckett.kuso.net.AsyncImageLoader;
import beckett.kuso.net.HttpUrlConfig;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeixinManager {

	private Context activity;
	
	private IWXAPI api;
	
	public WeixinManager(Context activity){
		// The app is created and registered with the same id before any request is sent.
		api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	public void sendImageToWXFriend(final Image image){
		
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		String url = HttpUrlConfig.getIconUrl(image.iconUrl);
		// On a load error the loader still calls complete with null, so the link goes without a thumbnail.
		asyncImageLoader.loadImageBitmap(url,new AsyncImageLoader.BitmapCallback() {
			public void error(Exception e) {}
			
			@Override
			public void complete(Bitmap bm) {
				sendImage(false,image,bm);
			}
		});
	}
	
	/**
	 * Same as sendImageToWXFriend, but the link goes to the timeline.
	 */
	public void sendImageToPYQ(final Image image){
		String url = HttpUrlConfig.getIconUrl(image.iconUrl);
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		asyncImageLoader.loadImageBitmap(url,new AsyncImageLoader.BitmapCallback() {
			public void error(Exception e) {}
			
			@Override
			public void complete(Bitmap bm) {
				sendImage(true,image,bm);
			}
		});
	}
	
	/**
	 * isPyq true selects the timeline; false leaves the request's default scene. With a null
	 * bitmap, the link is sent without thumbData.
	 */
	public void sendImage(boolean isPyq,Image image,Bitmap bm){
		String url = HttpUrlConfig.getImageShowForAppUrl(image.id);
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = image.des;
		if(bm!=null){
			// The bitmap is passed through Util.imageZoom with 4.0, then through
			// Util.bmpToByteArray with true, before being set as the thumbnail bytes.
			msg.thumbData = Util.bmpToByteArray(Util.imageZoom(bm,4.0), true);
		}else{
			Log.i("bm is null-----------------","bm is null---------------------");
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction is "webpage" followed by the current millisecond clock digits; a null
		// type would give the digits alone.
		req.transaction = buildTransaction("webpage");
		if(isPyq){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		req.message = msg;
		api.sendReq(req);
	}
	
	/**
	 * Fixed download-page link and title, always posted to the timeline.
	 */
	public void sendToWxPYQ(Bitmap bm){
		String url = "http://203.0.113.10:8080/KusoServlet/app_download.jsp";
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "绝对整人神器 APP《整人专家》";
		if(bm!=null){
			msg.thumbData = Util.bmpToByteArray(Util.imageZoom(bm,4.0), true);
		}else{
			Log.i("bm is null-----------------","bm is null---------------------");
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.message = msg;
		api.sendReq(req);
	}
	
	/**
	 * No thumbnail; always posted to the timeline.
	 */
	public void sendToWxPYQ(String title,String url){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		req.message = msg;
		api.sendReq(req);
	}
	
	/**
	 * No scene is set, so the request keeps its default scene.
	 */
	public void sendToWx(String title,String url){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		api.sendReq(req);
	}
	
	/**
	 * Fixed download-page link and title, sent with the default scene.
	 */
	public void sendToWx(Bitmap bm){
		String url = "http://203.0.113.10:8080/KusoServlet/app_download.jsp";
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "绝对整人神器 APP《整人专家》";
		if(bm!=null){
			msg.thumbData = Util.bmpToByteArray(Util.imageZoom(bm,4.0), true);
		}else{
			Log.i("bm is null-----------------","bm is null---------------------");
		}
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		api.sendReq(req);
	}
	
	/**
	 * Two calls within the same millisecond get the same transaction string.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	
}
