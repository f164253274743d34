// Stand-in for RuStore billing's ConsoleApplicationId, not the real SDK: the application id from the store console.
package ru.rustore.sdk.billingclient.model.common;

public final class ConsoleApplicationId {
    public final String value;

    public ConsoleApplicationId(String value) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException("Console application id is empty");
        }
        this.value = value;
    }
}
