// Stand-in for the Gism SDK (com.gism.sdk.GismEventBuilder): builds the register and pay events that
// GismSDK.onEvent takes; the stand-in's event is its one-line text.
package com.gism.sdk;

public class GismEventBuilder {
    private final StringBuilder event;

    private GismEventBuilder(String name) {
        event = new StringBuilder(name);
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    public GismEventBuilder isRegisterSuccess(boolean success) {
        return add("success", success);
    }

    public GismEventBuilder registerType(String type) {
        return add("type", type);
    }

    public GismEventBuilder isPaySuccess(boolean success) {
        return add("success", success);
    }

    public GismEventBuilder payAmount(float amount) {
        return add("amount", amount);
    }

    public String build() {
        return event.toString();
    }

    private GismEventBuilder add(String key, Object value) {
        event.append(' ').append(key).append('=').append(value);
        return this;
    }
}
