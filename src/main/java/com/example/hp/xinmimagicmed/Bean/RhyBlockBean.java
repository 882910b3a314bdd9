/*
 * Groups a type label and its abbreviation with an ordered, serializable list of Event entries,
 * each a time and a duration kept as text.
 */
package com.example.hp.xinmimagicmed.Bean;

import java.io.Serializable;
import java.util.ArrayList;

public class RhyBlockBean implements Serializable {


    String Type;
    String Abbreviate;
    /**
     * Starts as an empty list so addEVENT works at once. getEVENT hands out this same list and
     * setEVENT swaps in the caller's list, so later edits on either side show in the bean, and
     * setting null makes addEVENT throw.
     */
    ArrayList<Event> EVENT = new ArrayList<>();


    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getAbbreviate() {
        return Abbreviate;
    }

    public void setAbbreviate(String abbreviate) {
        Abbreviate = abbreviate;
    }

    public ArrayList<Event> getEVENT() {
        return EVENT;
    }

    public void setEVENT(ArrayList<Event> EVENT) {
        this.EVENT = EVENT;
    }

    public void addEVENT(Event e) {
        this.EVENT.add(e);
    }

    /**
     * Static and Serializable so its instances can be written out along with the outer bean's
     * list.
     */
    public static class Event implements Serializable {
        String Time;
        String Duration;

        public String getTime() {
            return Time;
        }

        public void setTime(String time) {
            Time = time;
        }

        public String getDuration() {
            return Duration;
        }

        public void setDuration(String duration) {
            Duration = duration;
        }
    }
}
