/*
 * Holds one id string that only its Builder sets; build() copies the Builder's current id into a
 * new object, which stays empty if setQueryId is never called.
 */
package org.telvonor.ims2.model;

public class DeactivateReport {

    private String mID = "";


    public DeactivateReport ( Builder builder){
        mID = builder.mID;
    }


    public static class Builder {

        private String mID = "";

        public Builder setQueryId( String queryId ) {
            mID = queryId;
            return this;
        }

        public DeactivateReport build(){
            return new DeactivateReport ( this );
        }
    }
}
