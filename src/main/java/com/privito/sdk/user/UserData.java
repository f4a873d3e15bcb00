/*
 * Immutable snapshot of the host's user birthday, gender and interests, which only code in this
 * package can build. The constructor copies the date and the interests into new objects, so later
 * changes to the caller's Date or collection don't reach it.
 */
package com.privito.sdk.user;

import android.support.annotation.Nullable;

import com.privito.sdk.mediation.Gender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A snapshot of what the host told about its user.
 */
public final class UserData {

    @Nullable
    private final Date birthday;
    @Nullable
    private final Gender gender;
    @Nullable
    private final List<String> interests;

    UserData(@Nullable Date birthday, @Nullable Gender gender, @Nullable Collection<String> interests) {
        this.birthday = birthday == null ? null : new Date(birthday.getTime());
        this.gender = gender;
        // The copy is wrapped as unmodifiable, so callers of getInterests can't change the stored
        // list.
        this.interests = interests == null ? null : Collections.unmodifiableList(new ArrayList<>(interests));
    }

    public boolean isEmpty() {
        return !hasBirthday() && !hasGender() && !hasInterests();
    }

    public boolean hasBirthday() {
        return birthday != null;
    }

    @Nullable
    public Date getBirthday() {
        return birthday;
    }

    public boolean hasGender() {
        return gender != null;
    }

    @Nullable
    public Gender getGender() {
        return gender;
    }

    /**
     * An empty collection still counts as set, because only null means no interests; isEmpty is
     * false after an empty list is stored.
     */
    public boolean hasInterests() {
        return interests != null;
    }

    @Nullable
    public List<String> getInterests() {
        return interests;
    }
}
