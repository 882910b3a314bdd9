/*
 * Serializable bean mirroring the columns of the ECGData table. Every string field starts as empty
 * and every int as zero, so a field never set reads as "" or 0 rather than null. EcgAlgorithm
 * fills id, date, address, mark and time before inserting a row. Some accessor names differ from
 * their fields: the ECGDIAG_date pair reads and writes ECGDATA_date, and the unicode pair is
 * camel-cased.
 */
package com.zenletro.model;

import java.io.Serializable;

/**
 * @desc：数据库ECGData表字段封装类
 */

public class ECGData implements Serializable {

    /**
     * EcgAlgorithm sets this to the logged-in phone number.
     */
    private String ECGDATA_id = "";
    private String ECGDATA_unicode = "";
    /**
     * Holds the measurement start as a yyyy-MM-dd-HH-mm-ss string. It is reached through
     * setECGDIAG_date and getECGDIAG_date.
     */
    private String ECGDATA_date = "";
    /**
     * Receives EcgAlgorithm's mlist count when a measurement is saved.
     */
    private int ECGDATA_mark = 0;
    private String ECGDATA_cheifother = "";
    private String ECGDATA_result = "";
    /**
     * Measurement length in whole seconds: the native sample count divided by 250. For example,
     * 15,000 samples gives 60.
     */
    private int ECGDATA_time = 0;
    private int ECGDATA_collect = 0;
    private int ECGDATA_diagdoc = 0;
    private int ECGDATA_filepost = 0;
    private int ECGDATA_report = 0;
    private int ECGDATA_docdownl = 0;
    /**
     * Holds the record file path that EcgAlgorithm builds at init.
     */
    private String ECGDATA_address = "";


    /**
     * Setters store whatever they receive, including null, which replaces the empty-string
     * default.
     */
    public void setECGDATA_id(String id) {
        this.ECGDATA_id = id;
    }

    public String getECGDATA_id() {
        return ECGDATA_id;
    }

    public void setEcgDataUnicode(String unicode) {
        this.ECGDATA_unicode = unicode;
    }

    public String getEcgDataUnicode() {
        return ECGDATA_unicode;
    }

    public void setECGDIAG_date(String time) {
        this.ECGDATA_date = time;
    }

    public String getECGDIAG_date() {
        return ECGDATA_date;
    }

    public int getECGDATA_mark() {
        return ECGDATA_mark;
    }

    public void setECGDATA_mark(int ECGDATA_mark) {
        this.ECGDATA_mark = ECGDATA_mark;
    }

    public String getECGDATA_cheifother() {
        return ECGDATA_cheifother;
    }

    public void setECGDATA_cheifother(String ECGDATA_cheifother) {
        this.ECGDATA_cheifother = ECGDATA_cheifother;
    }

    public void setECGDATA_result(String result) {
        this.ECGDATA_result = result;
    }

    public String getECGDATA_result() {
        return ECGDATA_result;
    }

    public void setECGDATA_time(int ecgTime) {
        this.ECGDATA_time = ecgTime;
    }

    public int getECGDATA_time() {
        return ECGDATA_time;
    }

    public void setECGDATA_collect(int ECGDATA_collect) {
        this.ECGDATA_collect = ECGDATA_collect;
    }

    public int getECGDATA_collect() {
        return ECGDATA_collect;
    }

    public void setECGDATA_report(int report) {
        this.ECGDATA_report = report;
    }

    public int getECGDATA_report() {
        return ECGDATA_report;
    }

    public int getECGDATA_diagdoc() {
        return ECGDATA_diagdoc;
    }

    public void setECGDATA_diagdoc(int ECGDATA_diagdoc) {
        this.ECGDATA_diagdoc = ECGDATA_diagdoc;
    }

    public int getECGDATA_filepost() {
        return ECGDATA_filepost;
    }

    public void setECGDATA_filepost(int ECGDATA_filepost) {
        this.ECGDATA_filepost = ECGDATA_filepost;
    }

    public void setECGDATA_address(String address) {
        this.ECGDATA_address = address;
    }

    public String getECGDATA_address() {
        return ECGDATA_address;
    }

    public int getECGDATA_docdownl() {
        return ECGDATA_docdownl;
    }

    public void setECGDATA_docdownl(int docdownl) {
        this.ECGDATA_docdownl = docdownl;
    }


}
