/*
 * Identifies the sound effects that are registered with and played through SoundManager.
 */
package com.mirator.gdx_core.sound;

public enum Sounds {
    coins,
    card_throw,
    card_take,
    time_to_act,
    button,
    check,
    got_it,
    notification_bubble,
    win, card_taked, coins_long, message, getstar, initialshowtask, notification, shuffle
}
