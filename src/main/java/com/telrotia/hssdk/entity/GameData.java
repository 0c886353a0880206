package com.telrotia.hssdk.entity;

/**
 * A role of the user in one game and server.
 */
public class GameData {
    private int id;
    private String game_name;
    private String serverid;
    private String role_name;
    private boolean select;

    public int getId() {
        return id;
    }

    public String getGame_name() {
        return game_name;
    }

    public String getServerid() {
        return serverid;
    }

    public String getRole_name() {
        return role_name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
