package com.elravo.conferencedriver.handler;

/**
 * @class ConferenceDriverHandler
 * @description the handler for operate completion
 */
public class ConferenceDriverHandler {

    /**
     * @interface IOperateCompletionWithDataHandler
     * @description the operate completion with data handler
     */
    public static interface IOperateCompletionWithDataHandler {
        /**
         * backData carries the operation's result string; the adapter subclasses pass it on as a
         * conference ID or an attendee number.
         */
        void onOperateCompletion(Integer responseCode, Error error, String backData);
    }

    /**
     * @interface IOperateCompletionWithoutDataHandler
     * @description the operate completion without data handler
     */
    public static interface IOperateCompletionWithoutDataHandler {
        void onOperateCompletion(Integer responseCode, Error error);
    }
}
