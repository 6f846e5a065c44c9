/*
 * Profile model for one user, filled from a JSON object by parse. parse reads every field from the
 * key of the same name, all as strings except age, which is read as an int. LoginData.parse builds
 * one from its "selfinfo" object; the rest of the class is plain getters and setters with no
 * checks or conversions.
 */
package com.renvelor.aiyo.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {
    /**
     * Fixed serialVersionUID: adding or removing fields does not change it, so instances
     * serialized earlier still load, with fields they lack left at their defaults.
     */
    private static final long serialVersionUID = 1L;
    private String avatar;//用户头像
    private String birthday;//用户生日
    private String brother;//兄弟姐妹
    private String car;//是否有车
    private String children;//有无孩子
    private String city;//居住城市
    private String ctag;//擅长（仅当标签用户管理下）
    private String czodiac;//用户生肖
    private String education;//教育程度
    private String gid;//分组
    private String house;//是否有房
    private String income_d;//收入段
    /**
     * Stored as text such as "1-3万"; nothing here splits or converts it into numbers.
     */
    private String income_t;//收入 1-3万,  3-5万
    private String introduction;//用户简介
    private String lastlogin;//上次登录
    /**
     * Kept as a string even though it is a count; optString turns a JSON number 12 into "12".
     */
    private String like_num;//意向数
    private String marriage;//婚史
    private String nick;//用户昵称
    private String old_avatar;//老头像（换头像）
    private String profession;//职业级别（给默认）
    private String province;//居住省
    private String regtime;//注册时间
    private String relation;//情感状态
    private String school;//学校
    private String sex;//用户性别
    private String starsign;//用户星座
    /**
     * The range is kept as one string; no bounds are extracted from it here.
     */
    private String stature;//用户身高 160-170
    private String tags;//兴趣标签
    private String tags_c;//职业标签 标签主目录
    private String tags_c_c;//职业标签 标签子目录
    private String telphone;//电话
    private String tests;//测试结果
    private String uid;//用户id
    private String username;//用户名
    private String verify;//是否验证
    /**
     * Also a string; a JSON number arrives in its text form, so arithmetic needs the caller to
     * parse it.
     */
    private String y_value;//爱心币数量
    private String activitys;//自定义活动
    /**
     * The only int field; a missing age reads as 0, which cannot be told apart from an explicit 0.
     */
    private int age;//年龄

    /**
     * Returns null for a null object, so a login response without "selfinfo" yields a null
     * userinfo rather than an empty one. Otherwise optString gives an empty string for a missing
     * key, so every string field set here is non-null, though it may be empty.
     */
    public static UserInfo parse(JSONObject object) {
        UserInfo data;
        if (object == null) {
            data = null;
        } else {
            data = new UserInfo();
            // Setters run in an order unrelated to the field declarations; each reads an
            // independent key, so reordering them changes nothing.
            data.setAvatar(object.optString("avatar"));
            data.setBirthday(object.optString("birthday"));
            data.setBrother(object.optString("brother"));
            data.setCar(object.optString("car"));
            data.setChildren(object.optString("children"));
            data.setCity(object.optString("city"));
            data.setCzodiac(object.optString("czodiac"));
            data.setEducation(object.optString("education"));
            data.setHouse(object.optString("house"));
            data.setIncome_d(object.optString("income_d"));
            data.setIncome_t(object.optString("income_t"));
            data.setIntroduction(object.optString("introduction"));
            data.setLastlogin(object.optString("lastlogin"));
            data.setMarriage(object.optString("marriage"));
            data.setNick(object.optString("nick"));
            data.setProfession(object.optString("profession"));
            data.setProvince(object.optString("province"));
            data.setSchool(object.optString("school"));
            data.setSex(object.optString("sex"));
            data.setStarsign(object.optString("starsign"));
            data.setStature(object.optString("stature"));
            data.setTags(object.optString("tags"));
            data.setTags_c(object.optString("tags_c"));
            // The JSON key is spelled "telphone" like the field; the key string, not the field
            // name, decides what is read, so renaming the field alone is harmless but changing the
            // key is not.
            data.setTelphone(object.optString("telphone"));
            data.setUid(object.optString("uid"));
            data.setUsername(object.optString("username"));
            data.setVerify(object.optString("verify"));

            data.setRelation(object.optString("relation"));
            data.setTests(object.optString("tests"));
            data.setActivitys(object.optString("activitys"));

            data.setLike_num(object.optString("like_num"));
            // optInt also converts a numeric string, so {"age":"28"} gives 28, while {"age":"abc"}
            // or no key gives 0.
            data.setAge(object.optInt("age"));
            data.setCtag(object.optString("ctag"));

            data.setTags_c_c(object.optString("tags_c_c"));
            data.setY_value(object.optString("y_value"));
            data.setOld_avatar(object.optString("old_avatar"));

            data.setRegtime(object.optString("regtime"));
            // After this line all 38 declared fields have been assigned, so a new field needs its
            // own line in this method or it stays null after parsing.
            data.setGid(object.optString("gid"));
        }
        return data;
    }

    public String getCar() {
        return car;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTests() {
        return tests;
    }

    public void setTests(String tests) {
        this.tests = tests;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Returns the raw text; a caller wanting a number must parse it and handle the empty string
     * that a missing key produces.
     */
    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getIncome_d() {
        return income_d;
    }

    public void setIncome_d(String income_d) {
        this.income_d = income_d;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getStature() {
        return stature;
    }

    public void setStature(String stature) {
        this.stature = stature;
    }

    public String getCzodiac() {
        return czodiac;
    }

    public void setCzodiac(String czodiac) {
        this.czodiac = czodiac;
    }

    public String getLastlogin() {
        return lastlogin;
    }

    public void setLastlogin(String lastlogin) {
        this.lastlogin = lastlogin;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIncome_t() {
        return income_t;
    }

    public void setIncome_t(String income_t) {
        this.income_t = income_t;
    }

    public String getActivitys() {
        return activitys;
    }

    public void setActivitys(String activitys) {
        this.activitys = activitys;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getTags_c() {
        return tags_c;
    }

    public void setTags_c(String tags_c) {
        this.tags_c = tags_c;
    }

    public String getBrother() {
        return brother;
    }

    public void setBrother(String brother) {
        this.brother = brother;
    }

    public String getStarsign() {
        return starsign;
    }

    public void setStarsign(String starsign) {
        this.starsign = starsign;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getCtag() {
        return ctag;
    }

    public void setCtag(String ctag) {
        this.ctag = ctag;
    }

    public String getTags_c_c() {
        return tags_c_c;
    }

    public void setTags_c_c(String tags_c_c) {
        this.tags_c_c = tags_c_c;
    }

    /**
     * Raw text as well; an absent key leaves an empty string here, not "0".
     */
    public String getY_value() {
        return y_value;
    }

    public void setY_value(String y_value) {
        this.y_value = y_value;
    }

    public String getOld_avatar() {
        return old_avatar;
    }

    public void setOld_avatar(String old_avatar) {
        this.old_avatar = old_avatar;
    }

    public String getRegtime() {
        return regtime;
    }

    public void setRegtime(String regtime) {
        this.regtime = regtime;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

}
