/*
 * Maps a bitmask of selected tags to text. Bit i picks entry i of the CheifTag array, whose order
 * matches the three slash-separated lists, so bits 0–14 are the symptom entries, bits 15–16 the
 * diet entries and bits 17–20 the activity entries. getTagString and getTagList scan all 21 bits.
 * Each group method scans only its own range, joins matches with a full-width comma, trims the
 * last one and passes the text through DataParser.toUtf8.
 */
package com.example.hp.xinmimagicmed.Bean;

import com.zenletro.protocol.parser.DataParser;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

public class CheifTag {
    public static final String CheifSymptom = "心悸/心痛/呼吸急促/发汗/眩晕/恶心/身体疼痛/焦虑/紧张/失眠/睡眠质量差/疲劳/食欲不振/体重增加/发热";
    public static final String CheifDiet = "咖啡因/酒精";
    public static final String CheifActivity = "单车/跑步/游泳/散步";

    public static final String[] CheifTag = {"心悸", "心痛", "呼吸急促", "发汗", "眩晕", "恶心", "身体疼痛", "焦虑", "紧张", "失眠", "睡眠质量差", "疲劳", "食欲不振", "体重增加", "发热", "咖啡因", "酒精", "单车", "跑步", "游泳", "散步"};

    /**
     * Appends each selected tag followed by an ASCII comma and keeps the trailing one. Mask 5
     * (bits 0 and 2) gives the first and third tags, each with a comma after it; mask 0 gives an
     * empty string, and bits above 20 are ignored.
     */
    public static String getTagString(int cheifmask) {
        String str = "";
        for (int i = 0; i < CheifTag.length; i++) {
            int tmp = 1;
            tmp <<= i;
            if ((tmp & cheifmask) != 0) {
                str += CheifTag[i] + ",";
            }
        }
        return str;
    }

    /**
     * Same bit scan, but matches come back as a list in ascending bit order, with no separators.
     */
    public static ArrayList<String> getTagList(int cheifmask) {
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0; i < CheifTag.length; i++) {
            int tmp = 1;
            tmp <<= i;
            if ((tmp & cheifmask) != 0) {
                strings.add(CheifTag[i]);
            }
        }
        return strings;
    }

    public static String getCheifSymptom(int cheifmask) {
        String str = "";
        for (int i = 0; i <= 14; i++) {
            int tmp = 1;
            tmp <<= i;
            if ((tmp & cheifmask) != 0) {
                str += CheifTag[i] + "，";
            }
        }
        // Drops the final separator only when at least one tag matched, so an empty selection
        // returns an empty string instead of failing in substring.
        str = str.equals("") ? str : str.substring(0, str.length() - 1);
        return DataParser.toUtf8(str);
    }

    public static String getCheifDief(int cheifmask) {
        String str = "";
        // Only bits 15 and 16 are tested, so a mask of 1 << 16 selects entry 16 alone.
        for (int i = 15; i <= 16; i++) {
            int tmp = 1;
            tmp <<= i;
            if ((tmp & cheifmask) != 0) {
                str += CheifTag[i] + "，";
            }
        }
        str = str.equals("") ? str : str.substring(0, str.length() - 1);
        Logger.i(str);
        return DataParser.toUtf8(str);
    }

    public static String getCheifActivity(int cheifmask) {
        String str = "";
        for (int i = 17; i <= 20; i++) {
            int tmp = 1;
            tmp <<= i;
            if ((tmp & cheifmask) != 0) {
                str += CheifTag[i] + "，";
            }
        }
        str = str.equals("") ? str : str.substring(0, str.length() - 1);
        Logger.i(str);
        return DataParser.toUtf8(str);
    }

}
