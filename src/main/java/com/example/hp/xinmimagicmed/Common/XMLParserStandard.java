/*
 * Reads the file at a path plus ".xml" and converts it to a JSONObject through XmlToJson, catching
 * any exception and keeping the latest result in a static field shared by all callers.
 */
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
     * Returns the file's JSON, or null when it cannot be read or parsed.
     */
    public static JSONObject read_xml(String path){
        try {
            FileInputStream s = new FileInputStream(new File(path+".xml"));
            XmlToJson xmlToJson = new XmlToJson.Builder(s,null).build();
            json = xmlToJson.toJson();

        } catch (Exception e) {
            e.printStackTrace();
            // A failure also clears the shared field.
            json = null;
        }

        return json;
    }
}
