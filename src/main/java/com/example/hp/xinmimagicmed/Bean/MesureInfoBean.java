/*
 * Carries one measurement's summary as a serializable set of text values: who measured, when and
 * for how long, on which device, a block of result figures, and four chief-complaint texts. Each
 * field has a plain getter and setter that store and return the reference as given, with no
 * parsing, checking or defaults, so every value stays null until it is set.
 */
package com.example.hp.xinmimagicmed.Bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and copies serialized earlier then fail to read back.
 */
public class MesureInfoBean implements Serializable {
    /**
     * Every field is a String, so whoever fills the bean must format numbers and times and whoever
     * reads it must parse them again; nothing here enforces a unit or a format.
     */
    private String appuserId;

    private String measureStartTime;

    private String measureSecondLength;

    private String deviceMac;

    /**
     * The three hrOverall values are independent strings; nothing keeps the minimum at or below
     * the average, or the average at or below the maximum.
     */
    private String totalBeats;
    private String hrOverallMax;
    private String hrOverallMin;

    private String hrOverallAvg;

    /**
     * Ratios and counts share the String type, so the producer decides a ratio's scale, such as
     * fraction or percent, and the bean does not record which one was used.
     */
    private String afBurden;
    private String afLongest;
    private String pauseNeps;
    private String pauseShortest;
    private String pauseLongest;
    private String vtNeps;
    private String svtNeps;
    private String veIsolatedRatio;
    private String veCoupletRatio;
    private String veTripletRatio;
    private String sveBeats;
    /**
     * The accessors for this field keep the lowercase n (getnUserTrigs, setnUserTrigs), so any
     * code that maps this bean by property name must use that spelling.
     */
    private String nUserTrigs;

    /**
     * Each chief-complaint field holds one finished text; several items must already be joined
     * into a single string before the setter is called.
     */
    private String chiefComplaint_symptom;

    private String chiefComplaint_diet;

    private String chiefComplaint_activity;

    private String chiefComplaint_other;

    /**
     * Getters return the stored reference directly and setters overwrite it, null included. The
     * bean does no copying or synchronisation, so sharing one instance across threads needs
     * outside locking.
     */
    public String getAppuserId() {
        return appuserId;
    }

    public void setAppuserId(String appuserId) {
        this.appuserId = appuserId;
    }

    public String getMeasureStartTime() {
        return measureStartTime;
    }

    public void setMeasureStartTime(String measureStartTime) {
        this.measureStartTime = measureStartTime;
    }

    public String getMeasureSecondLength() {
        return measureSecondLength;
    }

    public void setMeasureSecondLength(String measureSecondLength) {
        this.measureSecondLength = measureSecondLength;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getTotalBeats() {
        return totalBeats;
    }

    public void setTotalBeats(String totalBeats) {
        this.totalBeats = totalBeats;
    }

    public String getHrOverallMax() {
        return hrOverallMax;
    }

    public void setHrOverallMax(String hrOverallMax) {
        this.hrOverallMax = hrOverallMax;
    }

    public String getHrOverallMin() {
        return hrOverallMin;
    }

    public void setHrOverallMin(String hrOverallMin) {
        this.hrOverallMin = hrOverallMin;
    }

    public String getHrOverallAvg() {
        return hrOverallAvg;
    }

    public void setHrOverallAvg(String hrOverallAvg) {
        this.hrOverallAvg = hrOverallAvg;
    }

    public String getAfBurden() {
        return afBurden;
    }

    public void setAfBurden(String afBurden) {
        this.afBurden = afBurden;
    }

    public String getAfLongest() {
        return afLongest;
    }

    public void setAfLongest(String afLongest) {
        this.afLongest = afLongest;
    }

    public String getPauseNeps() {
        return pauseNeps;
    }

    public void setPauseNeps(String pauseNeps) {
        this.pauseNeps = pauseNeps;
    }

    public String getPauseShortest() {
        return pauseShortest;
    }

    public void setPauseShortest(String pauseShortest) {
        this.pauseShortest = pauseShortest;
    }

    public String getPauseLongest() {
        return pauseLongest;
    }

    public void setPauseLongest(String pauseLongest) {
        this.pauseLongest = pauseLongest;
    }

    public String getVtNeps() {
        return vtNeps;
    }

    public void setVtNeps(String vtNeps) {
        this.vtNeps = vtNeps;
    }

    public String getSvtNeps() {
        return svtNeps;
    }

    public void setSvtNeps(String svtNeps) {
        this.svtNeps = svtNeps;
    }

    public String getVeIsolatedRatio() {
        return veIsolatedRatio;
    }

    public void setVeIsolatedRatio(String veIsolatedRatio) {
        this.veIsolatedRatio = veIsolatedRatio;
    }

    public String getVeCoupletRatio() {
        return veCoupletRatio;
    }

    public void setVeCoupletRatio(String veCoupletRatio) {
        this.veCoupletRatio = veCoupletRatio;
    }

    public String getVeTripletRatio() {
        return veTripletRatio;
    }

    public void setVeTripletRatio(String veTripletRatio) {
        this.veTripletRatio = veTripletRatio;
    }

    public String getSveBeats() {
        return sveBeats;
    }

    public void setSveBeats(String sveBeats) {
        this.sveBeats = sveBeats;
    }

    public String getnUserTrigs() {
        return nUserTrigs;
    }

    public void setnUserTrigs(String nUserTrigs) {
        this.nUserTrigs = nUserTrigs;
    }

    public String getChiefComplaint_symptom() {
        return chiefComplaint_symptom;
    }

    public void setChiefComplaint_symptom(String chiefComplaint_symptom) {
        this.chiefComplaint_symptom = chiefComplaint_symptom;
    }

    public String getChiefComplaint_diet() {
        return chiefComplaint_diet;
    }

    public void setChiefComplaint_diet(String chiefComplaint_diet) {
        this.chiefComplaint_diet = chiefComplaint_diet;
    }

    public String getChiefComplaint_activity() {
        return chiefComplaint_activity;
    }

    public void setChiefComplaint_activity(String chiefComplaint_activity) {
        this.chiefComplaint_activity = chiefComplaint_activity;
    }

    public String getChiefComplaint_other() {
        return chiefComplaint_other;
    }

    public void setChiefComplaint_other(String chiefComplaint_other) {
        this.chiefComplaint_other = chiefComplaint_other;
    }


}
