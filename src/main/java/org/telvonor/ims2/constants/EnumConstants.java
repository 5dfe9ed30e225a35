package org.telvonor.ims2.constants;

/**
 * Constants shared with the server. Login_Type values are sent as the user's login type and
 * cached under LoginType_ID_KEY.
 */
public class EnumConstants {

    public enum Login_Type {
        NORMAL("NORMAL"), FACEBOOK("FACEBOOK"), GOOGLEPLUS("GOOGLEPLUS");

        private final String value;

        Login_Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
