package org.telvonor.ims2.model;

/**
 * A route's distance: display text and metres.
 */
public class Distance {
    public String text;
    public int value;

    public Distance(String text, int value) {
        this.text = text;
        this.value = value;
    }
}
