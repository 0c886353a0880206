/*
 * A plain bean: each setter stores its value, the matching getter returns it, and toString prints
 * all six fields on one line.
 */
package com.game.usdk.model;

/**
 * Stand-in for the GameUSDK aggregator's role report, filled by the game. dataType says what
 * happened (the adapter forwards 1002, 1003 and 1004).
 */
public class GameUGameData {
    private int dataType;
    private String zoneId;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String consumeCoin;

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getConsumeCoin() {
        return consumeCoin;
    }

    public void setConsumeCoin(String consumeCoin) {
        this.consumeCoin = consumeCoin;
    }

    @Override
    public String toString() {
        return "GameUGameData{dataType=" + dataType + ", zoneId=" + zoneId + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", consumeCoin=" + consumeCoin + "}";
    }
}
