// Stand-in for RuStore billing's UserAuthorizationStatus, not the real SDK: whether the store user is signed in.
package ru.rustore.sdk.billingclient.model.user;

public final class UserAuthorizationStatus {
    private final boolean authorized;

    public UserAuthorizationStatus(boolean authorized) {
        this.authorized = authorized;
    }

    public boolean getAuthorized() {
        return authorized;
    }

    @Override
    public String toString() {
        return "UserAuthorizationStatus(authorized=" + authorized + ")";
    }
}
