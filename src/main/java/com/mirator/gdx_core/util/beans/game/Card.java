/*
 * Holds one card as a color string and a numeric value, compares two cards by both fields, and
 * prints them for logging.
 */
package com.mirator.gdx_core.util.beans.game;

/**
 * Card class used for creating hand
 */
public class Card {
    public String color;
    public long val;

    public Card() {
    }

    public Card(String color, int val) {
        this.color = color;
        this.val = val;
    }

    @Override
    public String toString() {
        return "Card{" +
                "color='" + color + '\'' +
                ", val=" + val +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Card card = (Card) o;

        if (val != card.val) return false;
        // Colors match when both are null or when they are equal by equals, so a null color never
        // matches a non-null one.
        return !(color != null ? !color.equals(card.color) : card.color != null);

    }

}
