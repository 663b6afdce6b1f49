package com.elravo.conferencedriver.handler;

/**
 * @class ConferenceCompletionHandler
 * @description the handler for conference operate completion
 */
public class ConferenceCompletionHandler {

    /**
     * @description the handler for conference operate completion with data
     */
    public static abstract class ConferenceCompletionWithDataHandler implements ConferenceDriverHandler.IOperateCompletionWithDataHandler {

        /**
         * Renames the generic callback; the backData string of the driver interface is passed
         * through as the conference ID.
         */
        @Override
        public void onOperateCompletion(Integer responseCode, Error error, String conferenceID) {
            onConferenceOperateCompletion(responseCode, error, conferenceID);
        }

        public abstract void onConferenceOperateCompletion(Integer responseCode, Error error, String conferenceID);
    }


    /**
     * @description the handler for conference operate completion without data
     */
    public static abstract class ConferenceCompletionWithoutDataHandler implements ConferenceDriverHandler.IOperateCompletionWithoutDataHandler {

        /**
         * Adapter for operations without data; subclasses implement only
         * onConferenceOperateCompletion.
         */
        @Override
        public void onOperateCompletion(Integer responseCode, Error error) {
            onConferenceOperateCompletion(responseCode, error);
        }

        public abstract void onConferenceOperateCompletion(Integer responseCode, Error error);
    }

}
