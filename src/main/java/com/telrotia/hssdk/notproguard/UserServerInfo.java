/*
 * Holds the player's current server and role as strings and persists them to the private
 * "userServerInfo" preferences file. getCurrentServerInfo reads them back, substituting "0" for
 * any absent key.
 */
package com.telrotia.hssdk.notproguard;

import android.content.Context;
import android.content.SharedPreferences;

public class UserServerInfo {
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void save() {
        SharedPreferences userServerInfo = HSSDK.getContext().getSharedPreferences("userServerInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userServerInfo.edit();
        // SharedPreferences treats a null value as removing the key, so a null field reads back as
        // "0".
        edit.putString("serverId", serverId);
        edit.putString("roleId", roleId);
        edit.putString("roleName", roleName);
        edit.putString("roleLevel", roleLevel);
        // apply writes to disk in the background but updates the in-memory values at once, so an
        // immediate getCurrentServerInfo sees them.
        edit.apply();
    }

    public static UserServerInfo getCurrentServerInfo() {
        SharedPreferences userServerInfo = HSSDK.getContext().getSharedPreferences("userServerInfo", Context.MODE_PRIVATE);
        UserServerInfo info = new UserServerInfo();
        // Every field defaults to "0", so a role never saved and a role saved as "0" read back the
        // same.
        info.setServerId(userServerInfo.getString("serverId", "0"));
        info.setRoleId(userServerInfo.getString("roleId", "0"));
        info.setRoleName(userServerInfo.getString("roleName", "0"));
        info.setRoleLevel(userServerInfo.getString("roleLevel", "0"));
        return info;
    }

}
