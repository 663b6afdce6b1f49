package com.elravo.conferencedriver.handler;

/**
 * @interface IConferenceCapacityCompletionHandler
 * @description the handler for conference capacity
 */
public interface IConferenceCapacityCompletionHandler {

    /**
     * @param maxCapacity Integer the max capacity
     * @description callback the conference max capacity
     */
    void onGetConferenceMaxCapacityCompletion(Integer maxCapacity);

    /**
     * @param key String the conference access number
     * @description callback the conference access number
     */
    void onGetConferenceAccessNumber(String key);

    /**
     * @param clearingWay Integer the clearing way
     * @description callback the conference clearing way
     */
    void onGetConferenceMeetingClearingWay(Integer clearingWay);

}
