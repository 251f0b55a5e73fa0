/*
 * Each constant passes its flags in the order supportsDuration, preventsLogin. Only MUTE and BAN
 * accept a duration, and only BAN and BLACKLIST block login.
 */
package com.braronex.model;

/** Punishment kinds, with whether each takes a duration and blocks login. */
public enum PunishmentType {
    WARN(false, false),
    KICK(false, false),
    MUTE(true, false),
    BAN(true, true),
    BLACKLIST(false, true);

    private final boolean supportsDuration;
    private final boolean preventsLogin;

    PunishmentType(boolean supportsDuration, boolean preventsLogin) {
        this.supportsDuration = supportsDuration;
        this.preventsLogin = preventsLogin;
    }

    public boolean supportsDuration() { return supportsDuration; }

    public boolean preventsLogin() { return preventsLogin; }
}
