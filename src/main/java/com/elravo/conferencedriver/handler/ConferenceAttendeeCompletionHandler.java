/*
 * Adapters for attendee operations. The driver calls the generic onOperateCompletion from
 * ConferenceDriverHandler, and each adapter forwards the same arguments unchanged to an
 * attendee-named abstract method. Subclasses implement only the attendee-named method. The
 * with-data form also passes along a string for the attendee.
 */
package com.elravo.conferencedriver.handler;

/**
 * @class ConferenceAttendeeCompletionHandler
 * @description the attendee operate handle
 */
public class ConferenceAttendeeCompletionHandler {

    /**
     * @description the handler with data
     */
    public static abstract class ConferenceAttendeeCompletionWithDataHandler implements ConferenceDriverHandler.IOperateCompletionWithDataHandler {

        @Override
        public void onOperateCompletion(Integer responseCode, Error error, String attendeeInjectNo) {
            // Passes arguments through as-is; null response codes or errors are not filtered here.
            onConferenceAttendeeOperateCompletion(responseCode, error, attendeeInjectNo);
        }

        public abstract void onConferenceAttendeeOperateCompletion(Integer responseCode, Error error, String attendeeInjectNo);
    }

    /**
     * @description the handler without data
     */
    public static abstract class ConferenceAttendeeCompletionWithoutDataHandler implements ConferenceDriverHandler.IOperateCompletionWithoutDataHandler {

        @Override
        public void onOperateCompletion(Integer responseCode, Error error) {
            // Same unchanged pass-through, for operations that return no data.
            onConferenceAttendeeOperateCompletion(responseCode, error);
        }

        public abstract void onConferenceAttendeeOperateCompletion(Integer responseCode, Error error);
    }

}
