/*
 * Serializable user profile whose sixteen fields are all strings, including height, weight and
 * dates, with no parsing or validation. Every field starts as "" and every setter turns null into
 * "". As a result, values set through this class read back non-null, and an unset field cannot be
 * told apart from one cleared with null. sp_manager looks a profile up by the stored login user id
 * and reads its sign dates.
 */
package com.zenletro.model;

import java.io.Serializable;

/**
 * 用户档案；各项为文本，未设置或设为 null 时为 ""
 */
public class UserInfoBean implements Serializable {
    private String id = "";
    private String name = "";
    private String birthday = "";
    private String height = "";
    private String weight = "";
    private String gender = "";
    private String smoke = "";
    private String emergencyName = "";
    private String emergencyPhone = "";
    private String illness = "";
    private String serialNumber = "";
    private String type = "";
    private String createTime = "";
    private String editTime = "";
    private String signEndDate = "";
    /**
     * Read by sp_manager.getUserSignStartDate and getUserSignEndDate.
     */
    private String signStartDate = "";

    public String getId() {
        return id;
    }

    /**
     * Null maps to "" here and in each setter below, so getters can be used without null checks.
     */
    public void setId(String id) {
        this.id = id == null ? "" : id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday == null ? "" : birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        // Height and weight are kept exactly as given, so units and number format are whatever the
        // caller stored.
        this.height = height == null ? "" : height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight == null ? "" : weight;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender == null ? "" : gender;
    }

    public String getSmoke() {
        return smoke;
    }

    public void setSmoke(String smoke) {
        this.smoke = smoke == null ? "" : smoke;
    }

    public String getEmergencyName() {
        return emergencyName;
    }

    public void setEmergencyName(String emergencyName) {
        this.emergencyName = emergencyName == null ? "" : emergencyName;
    }

    public String getEmergencyPhone() {
        return emergencyPhone;
    }

    public void setEmergencyPhone(String emergencyPhone) {
        this.emergencyPhone = emergencyPhone == null ? "" : emergencyPhone;
    }

    public String getIllness() {
        return illness;
    }

    public void setIllness(String illness) {
        this.illness = illness == null ? "" : illness;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber == null ? "" : serialNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type == null ? "" : type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime == null ? "" : createTime;
    }

    public String getEditTime() {
        return editTime;
    }

    public void setEditTime(String editTime) {
        this.editTime = editTime == null ? "" : editTime;
    }

    public String getSignEndDate() {
        return signEndDate;
    }

    public void setSignEndDate(String signEndDate) {
        this.signEndDate = signEndDate == null ? "" : signEndDate;
    }

    public String getSignStartDate() {
        return signStartDate;
    }

    /**
     * The only writer of signStartDate after construction. A null argument leaves the date empty,
     * which getUserSignStartDate reports as "".
     */
    public void setSignStartData(String signStartDate) {
        this.signStartDate = signStartDate == null ? "" : signStartDate;
    }
}
