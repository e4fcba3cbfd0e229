/*
 * Turns server JSON strings into the app's user, image, box-app and ad objects, or into maps that
 * carry a list plus paging data. Each parser fills only the fields whose keys are present and
 * otherwise keeps the object's defaults. A JSONException stops parsing at that point, and the
 * method returns whatever it had built so far. getImageMap also keeps two image-id markers in
 * PreferencesManager up to date, which is why the parser holds a Context.
 */
package beckett.kuso.jsonparser;

import android.content.Context;

import beckett.kuso.admanager.MyOpenAd;
import beckett.kuso.box.BoxApp;
import beckett.kuso.database.PreferencesManager;
import beckett.kuso.image.Image;
import beckett.kuso.user.UserEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KusoJsonParser {
    /**
     * Only used to build a PreferencesManager in getImageMap.
     */
    private Context context;

    public KusoJsonParser(Context context) {
        this.context = context;
    }

    /**
     * A null string returns a fresh UserEntity with its default field values. A malformed string
     * keeps the fields read before the failure, so callers cannot tell a parse error from a
     * response that lacks those keys.
     */
    public UserEntity getUser(String s) {
        UserEntity userEntity = new UserEntity();
        if (s != null) {
            try {
                JSONObject object = new JSONObject(s);
                if (object.has("user_id")) {
                    userEntity.userId = object.getInt("user_id");
                }
                if (object.has("code")) {
                    userEntity.code = object.getInt("code");
                }
                if (object.has("msg")) {
                    userEntity.msg = object.getString("msg");
                }
                if (object.has("nick_name")) {
                    userEntity.nickName = object.getString("nick_name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userEntity;
    }

    /**
     * The result stays empty if the text has no "images" array, because getJSONArray throws before
     * anything is put. If an element fails partway through the loop, the map holds is_end and the
     * three counters but no "images" entry, since that list is stored only after the loop. Missing
     * paging keys default to 0 and false.
     */
    public HashMap<String, Object> getImageMap(String s, int type) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        ArrayList<Image> images = new ArrayList<Image>();

        PreferencesManager pm = new PreferencesManager(context);


        try {
            JSONObject object = new JSONObject(s);
            JSONArray array = object.getJSONArray("images");
            // These defaults go into the map whenever their key is missing, so callers always find
            // all four keys once the array is read.
            int updateCount = 0;
            int currentPage = 0;
            int totalPage = 0;
            boolean isEnd = false;
            if (object.has("new_image_count")) updateCount = object.getInt("new_image_count");
            if (object.has("current_page")) currentPage = object.getInt("current_page");
            if (object.has("total_page")) totalPage = object.getInt("total_page");
            if (object.has("is_end")) isEnd = object.getBoolean("is_end");
            map.put("is_end", isEnd);
            map.put("new_image_count", updateCount);
            map.put("current_page", currentPage);
            map.put("total_page", totalPage);

            for (int i = 0; i < array.length(); i++) {
                Image image = new Image();
                // Each element must be a JSON object. The cast is outside what the JSONException
                // catch handles.
                JSONObject o = (JSONObject) array.get(i);
                if (o.has("id")) image.id = o.getInt("id");
                if (o.has("width")) image.width = o.getInt("width");
                if (o.has("height")) image.heigth = o.getInt("height");
                if (o.has("ding")) image.ding = o.getLong("ding");
                if (o.has("current_page")) image.currentPage = o.getInt("current_page");
                // While the stored id is still -1, it is set to the first image's id; after that
                // it is left alone. If the first image has no "id" key, the image's default id is
                // what gets saved.
                if (pm.getImageNewReadId() == -1) {
                    pm.saveImageNewReadId(image.id);
                }
                if (o.has("playtimes")) {
                    image.playTimes = o.getString("playtimes");
                }

                if (o.has("type")) image.type = o.getInt("type");
                if (o.has("size"))
                    image.size = o.getLong("size");
                if (o.has("imageUrl"))
                    image.imageUrl = o.getString("imageUrl");
                if (o.has("icon_url")) image.iconUrl = o.getString("icon_url");

                if (o.has("back_image_url"))
                    image.backImageUrl = o.getString("back_image_url");

                // remember the highest image id seen in the "new" listing
                if (type == 1) {
                    int lastId = pm.getImageNewLastReadId();
                    if (image.id > lastId) {
                        pm.saveImageNewLastReadId(image.id);
                    }
                }
                if (o.has("des")) image.des = o.getString("des");
                if (o.has("icon_url")) image.iconUrl = o.getString("icon_url");
                if (o.has("collected"))
                    image.collected = o.getInt("collected");
                if (o.has("is_new"))
                    image.isNew = o.getBoolean("is_new");
                images.add(image);
            }
            map.put("images", images);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Expects a bare JSON array, not an object wrapper. On a JSONException it returns the images
     * parsed before the failure.
     */
    public ArrayList<Image> getImageList(String s) {
        ArrayList<Image> images = new ArrayList<Image>();
        try {
            JSONArray array = new JSONArray(s);

            for (int i = 0; i < array.length(); i++) {
                Image image = new Image();
                JSONObject o = (JSONObject) array.get(i);
                if (o.has("id"))
                    image.id = o.getInt("id");
                if (o.has("width"))
                    image.width = o.getInt("width");
                if (o.has("height"))
                    image.heigth = o.getInt("height");
                if (o.has("playtimes"))
                    image.playTimes = o.getString("playtimes");
                if (o.has("type"))
                    image.type = o.getInt("type");
                if (o.has("imageUrl"))
                    image.imageUrl = o.getString("imageUrl");
                if (o.has("icon_url"))
                    image.iconUrl = o.getString("icon_url");
                if (o.has("back_image_url"))
                    image.backImageUrl = o.getString("back_image_url");
                // URLDecoder turns percent escapes into UTF-8 text and "+" into a space; for
                // example "a+b%21" becomes "a b!". A malformed escape raises
                // IllegalArgumentException, which these catches do not handle.
                if (o.has("des")) {
                    try {
                        image.des = URLDecoder.decode(o.getString("des"), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }


                if (o.has("icon_url")) image.iconUrl = o.getString("icon_url");
                if (o.has("collected"))
                    image.collected = o.getInt("collected");
                images.add(image);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return images;

    }

    /**
     * Reads one image object with the same keys as getImageList, plus "ding" and minus "size". On
     * failure it returns an Image with only the fields read up to that point.
     */
    public Image getImage(String s) {
        Image image = new Image();
        try {
            JSONObject object = new JSONObject(s);
            if (object.has("id"))
                image.id = object.getInt("id");
            if (object.has("width"))
                image.width = object.getInt("width");
            if (object.has("height"))
                image.heigth = object.getInt("height");
            if (object.has("ding"))
                image.ding = object.getLong("ding");
            if (object.has("playtimes"))
                image.playTimes = object.getString("playtimes");
            if (object.has("type"))
                image.type = object.getInt("type");
            if (object.has("imageUrl"))
                image.imageUrl = object.getString("imageUrl");
            if (object.has("icon_url"))
                image.iconUrl = object.getString("icon_url");
            if (object.has("back_image_url"))
                image.backImageUrl = object.getString("back_image_url");
            if (object.has("des")) {
                try {
                    image.des = URLDecoder.decode(object.getString("des"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }


            if (object.has("icon_url"))
                image.iconUrl = object.getString("icon_url");
            if (object.has("collected"))
                image.collected = object.getInt("collected");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return image;
    }

    /**
     * Returns a map with "top" holding a BoxApp and "list" holding an ArrayList of BoxApp. Both
     * are put only after every entry has parsed, so a missing "top_app" or "box_list", or any bad
     * entry, leaves the map empty.
     */
    public HashMap<String, Object> getBoxList(String s) {
        HashMap<String, Object> boxMap = new HashMap<String, Object>();
        ArrayList<BoxApp> listApps = new ArrayList<BoxApp>();
        try {
            JSONObject object = new JSONObject(s);
            JSONObject topObject = object.getJSONObject("top_app");
            JSONArray listArray = object.getJSONArray("box_list");

            // Unlike the list entries below, the top app never reads "name".
            BoxApp topApp = new BoxApp();
            if (topObject.has("id"))
                topApp.id = topObject.getInt("id");
            if (topObject.has("des"))
                topApp.appDes = topObject.getString("des");
            if (topObject.has("icon_url"))
                topApp.iconUrl = topObject.getString("icon_url");
            if (topObject.has("size"))
                topApp.size = topObject.getString("size");
            if (topObject.has("down_url"))
                topApp.downUrl = topObject.getString("down_url");
            if (topObject.has("open_type"))
                topApp.openType = topObject.getInt("open_type");


            for (int i = 0; i < listArray.length(); i++) {
                BoxApp boxApp = new BoxApp();
                JSONObject listObject = (JSONObject) listArray.get(i);
                if (listObject.has("id"))
                    boxApp.id = listObject.getInt("id");
                if (listObject.has("des"))
                    boxApp.appDes = listObject.getString("des");
                if (listObject.has("icon_url"))
                    boxApp.iconUrl = listObject.getString("icon_url");
                if (listObject.has("size"))
                    boxApp.size = listObject.getString("size");
                if (listObject.has("down_url"))
                    boxApp.downUrl = listObject.getString("down_url");
                if (listObject.has("open_type"))
                    boxApp.openType = listObject.getInt("open_type");
                if (listObject.has("name"))
                    boxApp.appName = listObject.getString("name");
                listApps.add(boxApp);
            }
            boxMap.put("top", topApp);
            boxMap.put("list", listApps);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return boxMap;
    }

    /**
     * Returns 0 when the text is not valid JSON or has no "code", which callers cannot tell apart
     * from a real code of 0.
     */
    public int parseCommonCode(String s) {
        JSONObject jsonObject;
        int code = 0;
        try {
            jsonObject = new JSONObject(s);
            code = jsonObject.getInt("code");
        } catch (JSONException e) {
            // unparsable response: code stays 0
        }
        return code;
    }

    /**
     * All three keys are required and are read in this order. For example, if "url" is missing,
     * openType and iconUrl are set and url keeps its default; if "open_type" is missing, none of
     * them are set.
     */
    public MyOpenAd getMyOpenAd(String s) {
        MyOpenAd advertisement = new MyOpenAd();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(s);
            advertisement.openType = jsonObject.getInt("open_type");
            advertisement.iconUrl = jsonObject.getString("icon_url");
            advertisement.url = jsonObject.getString("url");
        } catch (JSONException e) {
            // keep whatever fields were parsed before the failure
        }
        return advertisement;
    }

}
