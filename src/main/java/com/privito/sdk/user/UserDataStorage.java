/*
 * Process-wide singleton that keeps the current UserData. Each setter swaps in a new snapshot
 * built from the old snapshot's other two values plus the changed one, so a snapshot already
 * returned by getUserData keeps its values.
 */
package com.privito.sdk.user;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.privito.sdk.mediation.Gender;

import java.util.Collection;
import java.util.Date;

/**
 * Process-wide holder of the user data sent with every ad request; null clears a value.
 */
public final class UserDataStorage {

    private static final UserDataStorage INSTANCE = new UserDataStorage();

    /**
     * Starts with all three values null, so isEmpty is true until a setter runs.
     */
    @NonNull
    private UserData userData = new UserData(null, null, null);

    private UserDataStorage() {
    }

    @NonNull
    public static UserDataStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized like the other setters, so reading the old snapshot and replacing it happen
     * together and a concurrent setter's change isn't lost.
     */
    public synchronized void setUserBirthday(@Nullable Date birthday) {
        userData = new UserData(birthday, userData.getGender(), userData.getInterests());
    }

    public synchronized void setUserGender(@Nullable Gender gender) {
        userData = new UserData(userData.getBirthday(), gender, userData.getInterests());
    }

    public synchronized void setUserInterests(@Nullable Collection<String> interests) {
        userData = new UserData(userData.getBirthday(), userData.getGender(), interests);
    }

    @NonNull
    public synchronized UserData getUserData() {
        return userData;
    }
}
