/*
 * Mutable user record holding sid, credentials, last game and the latest submitted role data;
 * equality and hashing depend on userName alone.
 */
package jy.sdk.gamesdk.entity;

import jy.sdk.shell.proxy.JyUserExtraData;

/**
 * 用户信息, 以用户名区分
 */
public class UserInfo {
    private int id;
    private String sid;
    private String userName;
    private String password;
    private String lastGame;
    /**
     * Replaced by SdkApi.submitData on each role report.
     */
    private JyUserExtraData extraData; //最近提交的角色信息

    public void setId(int id) { this.id = id; }
    public String getSid() { return sid; }
    public void setSid(String sid) { this.sid = sid; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getLastGame() { return lastGame; }
    public void setLastGame(String lastGame) { this.lastGame = lastGame; }
    public JyUserExtraData getExtraData() { return extraData; }
    public void setExtraData(JyUserExtraData extraData) { this.extraData = extraData; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserInfo)) return false;
        String other = ((UserInfo) o).userName;
        return userName == null ? other == null : userName.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field as equals, so equal users land in the same hash bucket.
        return userName == null ? 0 : userName.hashCode();
    }
}
