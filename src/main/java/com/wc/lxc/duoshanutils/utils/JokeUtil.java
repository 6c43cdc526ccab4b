package com.wc.lxc.duoshanutils.utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JokeUtil {

    public static final String URL = "http://api.djapi.cn/joke/get?cn_to_unicode=1&token=YOUR_API_TOKEN&datatype=json";

    public static String parseJoke(String jsonString){
        // Drops anything before the first '{'. Without a '{' there is no joke.
        if (!jsonString.contains("{")) {
            return null;
        }
        String str = jsonString.substring(jsonString.indexOf("{"));
        JSONTokener jsonTokener = new JSONTokener(str);
        String content = null;
        try {
            JSONObject entry = (JSONObject) jsonTokener.nextValue();
            content = entry.getJSONObject("Result").getString("content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when there is no '{', parsing fails or Result.content is missing.
        return content;
    }

}
