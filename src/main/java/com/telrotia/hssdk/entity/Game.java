package com.telrotia.hssdk.entity;

/**
 * A game of the platform, offered in the customer-service forms.
 */
public class Game {
    private int id;
    private String game_name;
    private boolean select;

    public int getId() {
        return id;
    }

    public String getGame_name() {
        return game_name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
