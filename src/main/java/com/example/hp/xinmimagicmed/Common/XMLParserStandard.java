package com.example.hp.xinmimagicmed.Common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class XMLParserStandard {
    private Context mContext;
    private static JSONObject json;

    public XMLParserStandard(Context context) {
        mContext = context;
    }

    /**
     * Returns the static JSON field, so on any failure the result of the previous successful call
     * (or null) comes back.
     */
    public static JSONObject read_xml(String path){
        try {
            FileInputStream s = new FileInputStream(new File(path+".xml"));
            XmlToJson xmlToJson = new XmlToJson.Builder(s,null).build();
            json = xmlToJson.toJson();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
}
