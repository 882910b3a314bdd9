/*
 * Reads a measurement XML file with a pull parser and gathers its sections into one map: the
 * version, the measure start time, a map of measurement fields, a map of heart-rate fields, a list
 * of user trigger maps and a list of rhythm blocks with their events. getXmlData walks the parser
 * events once. A local section marker decides which helper or branch handles each start tag, and
 * each section's container is stored into the result when that section's closing tag arrives.
 * Every value is kept as the raw element text. The result and all working containers live in
 * static fields, so each call replaces the state left by the previous one.
 */
package com.example.hp.xinmimagicmed.Common;

import android.text.TextUtils;
import android.util.Xml;

import com.example.hp.xinmimagicmed.Bean.RhyBlockBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLParser {
    private final static String TAG = XMLParser.class.getSimpleName()+"TAG";

    /**
     * Result of the latest call; it is handed back unchanged when the path is empty, and is null
     * after any failed parse.
     */
    private static HashMap<String, Object> XMLMap;
    /**
     * Working map for the open MeasureInfo or HeartRate section, and for the current Trig inside
     * UserTrig; each opener replaces it, so the stored maps are separate objects.
     */
    private static HashMap<String, Object> tempMap;
    private static ArrayList<RhyBlockBean> rhyBlockList;
    private static ArrayList<Map<String,Object>> trigList;
    /**
     * Block and event under construction; they are created by the BLOCK and EVENT start tags and
     * attached on their end tags.
     */
    private static RhyBlockBean mBlockBean;
    private static RhyBlockBean.Event mEvent;

    private static String XMLVersion;

    /**
     * Parses path plus ".xml" and returns the section map, or null when the file cannot be opened
     * or the XML is malformed or truncated. Example: for
     * <RhythmEvent><BLOCK><Type>A</Type><EVENT><Time>1</Time></EVENT></BLOCK></RhythmEvent>, the
     * opener sets s and a new list, BLOCK and EVENT create a bean and an event, Type and Time fill
     * them, the EVENT and BLOCK end tags attach them, and the RhythmEvent end tag stores the list
     * under "RhythmEvent".
     */
    public static Map<String,Object> getXmlData(String path){
        // An empty or null path skips parsing and returns whatever the previous call left, which
        // is null before the first call.
        if(TextUtils.isEmpty(path)) return XMLMap;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            File file = new File(path + ".xml");
            xmlPullParser.setInput(new FileInputStream(file), "utf-8");
            int eventType = xmlPullParser.getEventType();
            // s names the section being read; an empty value means top level, where only
            // MeasureStartTime and the section openers are acted on.
            String s = "";
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // The result map is only created once START_DOCUMENT arrives; if the file
                        // is missing or unreadable, the catch blocks below return null.
                        XMLMap = new HashMap<>();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        // First pass: a section opener sets s and starts a fresh container, so the
                        // second switch below already routes this same tag by its section; the
                        // opener's own name matches none of that section's field names and is
                        // ignored there.
                        switch (name) {
                            case "XMLInfo":
                                s = "XMLInfo";
                                break;
                            case "MeasureStartTime":
                                // Read at any depth regardless of s; nextText moves the parser
                                // onto this element's end tag, which the following next() steps
                                // past, so the END_TAG branch never sees elements read this way.
                                XMLMap.put("MeasureStartTime",xmlPullParser.nextText());
                                break;
                            case "MeasureInfo":
                                s = "MeasureInfo";
                                tempMap = new HashMap<>();
                                break;
                            case "HeartRate":
                                s = "HeartRate";
                                tempMap = new HashMap<>();
                                break;
                            case "UserTrig":
                                s = "UserTrig";
                                trigList = new ArrayList<>();
                                break;
                            case "RhythmEvent":
                                s = "RhythmEvent";
                                rhyBlockList = new ArrayList<>();
                                break;
                        }
                        // Second pass: field tags are told apart by section, since Type and Time
                        // appear in both UserTrig and RhythmEvent.
                        switch (s) {
                            case "XMLInfo":
                                if (name.equals("Version")) {
                                    XMLVersion = xmlPullParser.nextText();
                                }
                                break;
                            case "MeasureInfo":
                                MeasureInfoParse(name, xmlPullParser, tempMap);
                                break;
                            case "HeartRate":
                                HeartRateParse(name, xmlPullParser, tempMap);
                                break;
                            case "UserTrig":
                                if (name.equals("Trig")) {
                                    // Each Trig gets its own map, replacing tempMap; it is added
                                    // to trigList at the Trig end tag.
                                    tempMap = new HashMap<>();
                                } else if (name.equals("Time")){
                                    tempMap.put("Time",xmlPullParser.nextText());
                                } else if (name.equals("Type")){
                                    tempMap.put("Type",xmlPullParser.nextText());
                                }
                                break;
                            case "RhythmEvent":
                                if (name.equals("BLOCK")) {
                                    mBlockBean = new RhyBlockBean();
                                } else if (name.equals("Type")){
                                    // Type and Abbreviate must follow a BLOCK start tag, and Time
                                    // and Duration an EVENT start tag, because they write into the
                                    // bean and event created there.
                                    mBlockBean.setType(xmlPullParser.nextText());
                                } else if (name.equals("Abbreviate")){
                                    mBlockBean.setAbbreviate(xmlPullParser.nextText());
                                } else if (name.equals("EVENT")){
                                    mEvent = new RhyBlockBean.Event();
                                } else if (name.equals("Time")){
                                    mEvent.setTime( xmlPullParser.nextText());
                                } else if (name.equals("Duration")){
                                    mEvent.setDuration( xmlPullParser.nextText());
                                }
                                break;

                        }

                        break;
                    case XmlPullParser.END_TAG:
                        String name1 = xmlPullParser.getName();
                        // Section closers run first and reset s before the item switch, so a
                        // section's own closing tag is never treated as an item end.
                        switch (name1) {
                            case "XMLInfo":
                                s = "";
                                // Version is stored only here, when XMLInfo closes; a Version tag
                                // outside XMLInfo is not read.
                                XMLMap.put("Version",XMLVersion);
                                break;
                            case "MeasureInfo":
                                s = "";
                                XMLMap.put("MeasureInfo",tempMap);
                                break;
                            case "HeartRate":
                                s = "";
                                XMLMap.put("HeartRate",tempMap);
                                break;
                            case "UserTrig":
                                s="";
                                XMLMap.put("UserTrig",trigList);
                                break;
                            case "RhythmEvent":
                                s="";
                                XMLMap.put("RhythmEvent",rhyBlockList);
                                break;
                        }
                        // closing tags of the items inside the current section
                        switch (s) {
                            case "UserTrig":
                                if (name1.equals("Trig")) {
                                    trigList.add(tempMap);
                                }
                                break;
                            case "RhythmEvent":
                                if (name1.equals("BLOCK")) {
                                    rhyBlockList.add(mBlockBean);
                                } else if (name1.equals("EVENT")) {
                                    // An EVENT is attached to the block still open, before that
                                    // block is added to the list at its own end tag.
                                    mBlockBean.addEVENT(mEvent);
                                }
                                break;
                        }

                        break;
                }
                eventType = xmlPullParser.next();
            }
            // a file that ends inside an element was cut short
            if (xmlPullParser.getDepth() != 0) {
                // Thrown inside the try, so it lands in the XmlPullParserException catch and the
                // call returns null.
                throw new XmlPullParserException("the document ends before its closing tag");
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Clearing the static result also makes a later call with an empty path return null.
            XMLMap = null;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            XMLMap = null;
        } catch (IOException e) {
            e.printStackTrace();
            XMLMap = null;
        }

        return XMLMap;
    }

    /**
     * Copies the text of one known measurement element into map under a key equal to its tag name;
     * any other tag, including the MeasureInfo opener itself, leaves map unchanged. A read error
     * is printed and not rethrown, so getXmlData keeps parsing and that field is just absent.
     */
    private static void MeasureInfoParse(String name, XmlPullParser xmlPullParser, Map<String, Object> map) {
        if (map == null) return;
        try {
        if (name.equals("MeasureTime")) {
            map.put("MeasureTime", xmlPullParser.nextText());
        } else if (name.equals("TotalBeats")) {
            map.put("TotalBeats",xmlPullParser.nextText());
        } else if (name.equals("HR_Overall_Max")){
            map.put("HR_Overall_Max", xmlPullParser.nextText());
        } else if (name.equals("HR_Overall_Min")) {
            map.put("HR_Overall_Min", xmlPullParser.nextText());
        } else if (name.equals("HR_Overall_Avg")) {
            map.put("HR_Overall_Avg", xmlPullParser.nextText());
        } else if (name.equals("HR_Sinus_Max")) {
            map.put("HR_Sinus_Max", xmlPullParser.nextText());
        } else if (name.equals("HR_Sinus_Min")) {
            map.put("HR_Sinus_Min", xmlPullParser.nextText());
        } else if (name.equals("HR_Sinus_Avg")) {
            map.put("HR_Sinus_Avg", xmlPullParser.nextText());
        } else if (name.equals("VT_nEps")) {
            map.put("VT_nEps", xmlPullParser.nextText());
        } else if (name.equals("VT_HR_Low")) {
            map.put("VT_HR_Low", xmlPullParser.nextText());
        } else if (name.equals("VT_HR_High")) {
            map.put("VT_HR_High", xmlPullParser.nextText());
        } else if (name.equals("VT_HR_Avg")) {
            map.put("VT_HR_Avg", xmlPullParser.nextText());
        } else if (name.equals("AF_Burden")) {
            map.put("AF_Burden", xmlPullParser.nextText());
        } else if (name.equals("AF_Longest")) {
            map.put("AF_Longest", xmlPullParser.nextText());
        } else if (name.equals("AF_HR_Low")) {
            map.put("AF_HR_Low", xmlPullParser.nextText());
        } else if (name.equals("AF_HR_High")) {
            map.put("AF_HR_High", xmlPullParser.nextText());
        } else if (name.equals("AF_HR_Avg")) {
            map.put("AF_HR_Avg", xmlPullParser.nextText());
        } else if (name.equals("Pause_nEps")) {
            map.put("Pause_nEps", xmlPullParser.nextText());
        } else if (name.equals("Pause_Longest")) {
            map.put("Pause_Longest", xmlPullParser.nextText());
        } else if (name.equals("Pause_Shortest")) {
            map.put("Pause_Shortest", xmlPullParser.nextText());
        } else if (name.equals("AVBlock_nEps")) {
            map.put("AVBlock_nEps", xmlPullParser.nextText());
        } else if (name.equals("SVT_nEps")) {
            map.put("SVT_nEps", xmlPullParser.nextText());
        } else if (name.equals("SVT_HR_Low")) {
            map.put("SVT_HR_Low", xmlPullParser.nextText());
        } else if (name.equals("SVT_HR_High")) {
            map.put("SVT_HR_High", xmlPullParser.nextText());
        } else if (name.equals("SVT_HR_Avg")) {
            map.put("SVT_HR_Avg", xmlPullParser.nextText());
        } else if (name.equals("SVE_Ratio")) {
            map.put("SVE_Ratio", xmlPullParser.nextText());
        } else if (name.equals("SVE_Beats")) {
            map.put("SVE_Beats", xmlPullParser.nextText());
        } else if (name.equals("VE_Isolated_Ratio")) {
            map.put("VE_Isolated_Ratio", xmlPullParser.nextText());
        } else if (name.equals("VE_Isolated_Beats")) {
            map.put("VE_Isolated_Beats", xmlPullParser.nextText());
        } else if (name.equals("VE_Couplet_Ratio")) {
            map.put("VE_Couplet_Ratio", xmlPullParser.nextText());
        } else if (name.equals("VE_Couplet_Beats")) {
            map.put("VE_Couplet_Beats", xmlPullParser.nextText());
        } else if (name.equals("VE_Triplet_Ratio")) {
            map.put("VE_Triplet_Ratio", xmlPullParser.nextText());
        } else if (name.equals("VE_Triplet_Beats")) {
            map.put("VE_Triplet_Beats", xmlPullParser.nextText());
        } else if (name.equals("VE_Bigeminy_nEps")) {
            map.put("VE_Bigeminy_nEps", xmlPullParser.nextText());
        } else if (name.equals("VE_Bigeminy_Longest")) {
            map.put("VE_Bigeminy_Longest", xmlPullParser.nextText());
        } else if (name.equals("VE_Trigeminy_nEps")) {
            map.put("VE_Trigeminy_nEps", xmlPullParser.nextText());
        } else if (name.equals("VE_Trigeminy_Longest")) {
            map.put("VE_Trigeminy_Longest", xmlPullParser.nextText());
        } else if (name.equals("nUserTrigs")) {
            map.put("nUserTrigs", xmlPullParser.nextText());
        }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as MeasureInfoParse for the three HeartRate fields; HR is stored as the whole
     * element text in one string.
     */
    private static void HeartRateParse(String name, XmlPullParser xmlPullParser, Map<String, Object> map) {
        if (map == null) return;
        try {
        if (name.equals("DataLen")) {
            map.put("DataLen",xmlPullParser.nextText() );
        } else if (name.equals("Interval")) {
            map.put("Interval", xmlPullParser.nextText());
        } else if (name.equals("HR")) {
            map.put("HR", xmlPullParser.nextText());
        }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
