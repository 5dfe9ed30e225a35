package org.telvonor.ims2.model;

/**
 * A route's duration: display text and seconds.
 */
public class Duration {
    public String text;
    public int value;

    public Duration(String text, int value) {
        this.text = text;
        this.value = value;
    }
}
