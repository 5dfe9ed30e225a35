/*
 * Records a subscriber's chosen state, district, block, panchayat and village, plus an email,
 * through a chained Builder. build() copies each Builder field into a new SubscribeInsert through
 * the private constructor. Any field that is never set stays an empty string.
 */
package org.telvonor.ims2.model;

public class SubscribeInsert {

    private String state = "";
    private String dist = "";
    private String panch = "";
    private String vill = "";
    private String block = "";
    private String email = "";


    /**
     * Called only from Builder.build(). Because the values are copied here, later setter calls on
     * the Builder don't change an object that is already built.
     */
    private SubscribeInsert(Builder builder) {
       state = builder.state;
       dist = builder.dist;
       panch = builder.panch;
       vill = builder.vill;
       block = builder.block;
       email = builder.email;

    }


    public static class Builder {

        private String state = "";
        private String dist = "";
        private String panch = "";
        private String vill = "";
        private String block = "";
        private String email = "";

        /**
         * Function to set state selected
         */
        public Builder setState(String state) {
            // Passing null stores null and replaces the empty-string default.
            this.state = state;
            return this;
        }

        /**
         * Function to set district selected
         */
        public Builder setDist(String dist) {
            this.dist = dist;
            return this;
        }

        /**
         * Function to set panchayat selected
         */

        public Builder setPanchayat(String panchayat) {
            // The panchayat argument is stored in the field panch.
            this.panch = panchayat;
            return this;
        }

        /**
         * Function to set email of the user
         */
        public Builder setEmailId(String email) {
            this.email = email;
            return this;
        }

        /**
         * Function to set block selected
         */

        public Builder setBlock(String block) {
            this.block = block;
            return this;
        }

        /**
         * Function to set village selected
         */
        public Builder setVillage(String village) {
            // The village argument is stored in the field vill.
            this.vill = village;
            return this;
        }



        /**
         * Function to build SubscribeInsert
         */
        public SubscribeInsert build(){
            // Each call makes a new object, so one Builder can produce several objects that share
            // the values set earlier.
            return new SubscribeInsert( this );
        }
    }
}
