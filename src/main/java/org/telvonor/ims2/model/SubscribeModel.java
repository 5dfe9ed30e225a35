/*
 * Holds a subscription query: a dtype, a key, and the chosen state, district, block and panchayat.
 * Values are set through a chained Builder, and build() copies them into a new SubscribeModel
 * through the private constructor. Every field defaults to an empty string.
 */
package org.telvonor.ims2.model;

public class SubscribeModel {

    private String dtype = "";
    private String state = "";
    private String dist = "";
    private String block = "";
    private String panch = "";
    private String key = "";


    /**
     * Called only from Builder.build(). Copying the values here means later Builder calls leave
     * objects that are already built unchanged.
     */
    private SubscribeModel(Builder builder) {
        dtype = builder.dtype;
        state = builder.state;
        dist = builder.dist;
        block = builder.block;
        panch = builder.panch;
        key = builder.key;
    }

    public static class Builder {

        private String dtype = "";
        private String state = "";
        private String dist = "";
        private String block = "";
        private String panch = "";
        private String key = "";

        /**
         * Function to set key
         */

        public Builder setKey(String key) {
            // Passing null stores null and replaces the empty-string default; the setters don't
            // check their input.
            this.key = key;
            return this;
        }

        /**
         * Function to set dtype
         */

        public Builder setDtype(String dtype) {
            this.dtype = dtype;
            return this;
        }

        /**
         * Function to set state selected
         */
        public Builder setState(String state) {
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
         * Function to set block selected
         */

        public Builder setBlock(String block) {
            this.block = block;
            return this;
        }

        /**
         * Function to set panchayat selected
         */

        public Builder setPanch(String panch) {
            this.panch = panch;
            return this;
        }


        /**
         * Function to build SubscribeModel
         */
        public SubscribeModel build(){
            // Each call makes a separate object from the Builder's current values, so one Builder
            // can be reused.
            return new SubscribeModel( this );
        }
    }
}
