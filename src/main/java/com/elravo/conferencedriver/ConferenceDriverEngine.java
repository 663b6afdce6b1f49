/*
 * Drives a remote conference control server over HTTP from one process-wide engine instance. Most
 * operations first check that a ConferenceHost has been stored and passes validate. They then
 * build a JSON body, pass its text through StringUtils.encrypt and base64Encode into a single form
 * parameter beside an action name, and post it with one shared AsyncHttpClient to the servlet
 * address that genHttpRequestUrl builds from the server fields. Each reply is parsed as JSON, and
 * its integer code field chooses between success data and an error for the caller's handler. Early
 * failures are parked in two shared handler fields and reported by fireInnerError half a second
 * later. historyConferences also keeps paging state across calls in fields.
 */
package com.elravo.conferencedriver;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elravo.conferencedriver.conference.ConferenceAttribute;
import com.elravo.conferencedriver.conference.ConferenceStatus;
import com.elravo.conferencedriver.conference.ConferenceType;
import com.elravo.conferencedriver.conference.HistoryEndedConference;
import com.elravo.conferencedriver.conferenceattendee.ConferenceAttendee;
import com.elravo.conferencedriver.conferenceattendee.ConferenceAttendeeUtils;
import com.elravo.conferencedriver.conferenceattendee.HistoryEndedConferenceAttendee;
import com.elravo.conferencedriver.external.DateFormatterUtils;
import com.elravo.conferencedriver.external.JSONUtils;
import com.elravo.conferencedriver.external.StringUtils;
import com.elravo.conferencedriver.external.UUIDGenerator;
import com.elravo.conferencedriver.handler.ConferenceAttendeeCompletionHandler;
import com.elravo.conferencedriver.handler.ConferenceCompletionHandler;
import com.elravo.conferencedriver.handler.ConferenceDriverHandler;
import com.elravo.conferencedriver.handler.IConferenceCapacityCompletionHandler;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the server address, the current host, the capacity learned for it, the paging state of the
 * ended-conference history and the two slots for handlers awaiting a delayed error. Public
 * operations return as soon as a request is queued. Their results arrive later through the handler
 * passed in, from the reply callbacks of the shared client. The exceptions are the cached history
 * pages and the invalid-host branch of setConferenceHost, which call the handler before the method
 * returns.
 */
public class ConferenceDriverEngine {
    private static final String LOG_TAG = ConferenceDriverEngine.class.getCanonicalName();

    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * built engine. Without it, a thread could see a non-null reference before the constructor's
     * writes to the client field are visible.
     */
    private volatile static ConferenceDriverEngine _singletonInstance; // ConferenceDriver
                                                                       // engine
                                                                       // singleton
                                                                       // instance

    private String _ccsHost = "http://192.168.80.219"; // the conference
                                                         // control
                                                         // server
                                                         // host
    private int _ccsPort = 9090; // the conference control server api port
    /**
     * Path placed between the port and the servlet name by genHttpRequestUrl. Both setCCSInfo
     * variants may replace it together with the host and port fields above, so the defaults only
     * apply when neither has been called.
     */
    private String _ccsApiPath = "cloudcompany"; // the code controller
                                                   // api address path

    private ConferenceHost host;
    /**
     * Written only as a side effect of the capacity callbacks in setConferenceHost, so it changes
     * only when a handler was passed there. It becomes the parsed meetingnumber on a code 0 reply
     * and 0 on every other outcome.
     */
    private int supportMaxCapacity;
    /**
     * Id of the last conference in the most recent server page, sent as lastmeetingid so the next
     * request continues after it. While it is null, historyConferences resets the paging state on
     * every call, even when isAppend is true.
     */
    private String _lastHistoryEndedConferenceId;
    /**
     * Cleared when a server page has fewer than 20 rows. After that, historyConferences serves
     * only from the cache and sends no further request until a reset sets it back to true.
     */
    private boolean _hasMoreHistoryEndedConferences = true;
    /**
     * Conferences fetched from the server but not yet handed to a caller. Server pages hold 20
     * rows and callers take 10 at a time, so the list holds at most 20 entries and is always
     * drained from the front to keep the delivery order.
     */
    private List<HistoryEndedConference> _historyEndedConferencesCache = new ArrayList<HistoryEndedConference>();
    /**
     * Slot for the data handler of the latest operation that failed before sending a request.
     * fireInnerError reads and clears it. Only one handler fits, so a second early failure within
     * the delay replaces the first before its callback has run.
     */
    private ConferenceDriverHandler.IOperateCompletionWithDataHandler _completionWithDataHandler;
    /**
     * Same as the slot above, but for handlers that take no data. fireInnerError checks this slot
     * only when the data slot is empty.
     */
    private ConferenceDriverHandler.IOperateCompletionWithoutDataHandler _completionWithoutDataHandler;

    /**
     * One client shared by every request in this class. Each reply is decoded by a
     * TextHttpResponseHandler as UTF-8 text before being parsed as JSON.
     */
    private AsyncHttpClient _asyncHttpClient;

    /**
     * Private, so getInstance is the only way to obtain an engine. The 30000 ms timeout bounds how
     * long a stalled request waits before its onFailure callback runs.
     */
    private ConferenceDriverEngine() {
        this._asyncHttpClient = new AsyncHttpClient();
        this._asyncHttpClient.setTimeout(30000);
    }

    // PUBLIC METHODS ********************************************************************************************************************************************************************************************************

    public static ConferenceDriverEngine getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an engine.
        if (null == _singletonInstance) {
            synchronized (ConferenceDriverEngine.class) {
                if (null == _singletonInstance)
                    _singletonInstance = new ConferenceDriverEngine();
            }
        }
        return _singletonInstance;
    }

    /**
     * May return null, or a host that failed validate, because setConferenceHost stores its
     * argument before checking it.
     */
    public ConferenceHost getHost() {
        return this.host;
    }

    /**
     * Returns 0 until a setConferenceHost lookup with a handler has succeeded.
     */
    public int getSupportMaxCapacity() {
        return this.supportMaxCapacity;
    }

    // set the conference control server information
    public void setCCSInfo(String host, int port, String api) {
        if (null != host)
            this._ccsHost = !host.startsWith("http://")
                    && !host.startsWith("https://") ? ("http://" + host)
                    : host;
        this._ccsPort = 0 == port ? (this._ccsHost.startsWith("https://") ? 443
                : 80) : port;
        // A null api path becomes empty instead of keeping the previous path, unlike a null host,
        // which leaves the old host in place.
        this._ccsApiPath = null == api ? "" : api;
        Log.d(LOG_TAG, "the conference control server info, host = "
                + this._ccsHost + ", port = " + this._ccsPort
                + " and api path = " + this._ccsApiPath);
    }

    /**
     * Fills the three server fields from one address string, with java.net.URL doing the parsing.
     * A null url changes nothing and only logs the current values.
     */
    public void setCCSInfo(String url) {
        if (null != url) {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            try {
                URL _ccsUrl = new URL(url);
                // Only the protocol and host name are kept here. User info, query and fragment are
                // not stored in any field.
                this._ccsHost = _ccsUrl.getProtocol() + "://"
                        + _ccsUrl.getHost();
                // getPort returns -1 when the address names no port, and getDefaultPort then
                // supplies the protocol default: 80 for http and 443 for https.
                this._ccsPort = _ccsUrl.getPort() > 0 ? _ccsUrl.getPort()
                        : _ccsUrl.getDefaultPort();
                // getPath keeps the leading slash of the path and excludes any query part.
                this._ccsApiPath = null != _ccsUrl.getPath() ? _ccsUrl
                        .getPath() : "";
            } catch (MalformedURLException e) {
                // The exception comes from the URL constructor, before any field is assigned, so
                // all three fields keep their earlier values, and the log line below prints those.
                e.printStackTrace();
                Log.e(LOG_TAG,
                        "set conference control server info error, the url string = "
                                + url + "can't parse to url");
            }
        }
        Log.d(LOG_TAG, "the conference control server info, host = "
                + this._ccsHost + ", port = " + this._ccsPort
                + " and api path = " + this._ccsApiPath);
    }

    public void injectConferenceDriverMsg(JSONObject driverMsg) {
    }

    /**
     * Stores the host and, when it validates, asks the server for its enterprise's conference
     * settings. A non-null handler always gets three callbacks in this order: max capacity,
     * meeting clearing way, access number. Every path except a code 0 reply passes 0, 1 and null.
     * With an invalid or null host those three calls happen synchronously, before this method
     * returns.
     */
    public void setConferenceHost(final ConferenceHost host,
            final IConferenceCapacityCompletionHandler completionHandler) {
        // Assigned before validation, so getHost and every later operation use this host even when
        // it fails validate and no lookup is sent.
        this.host = host;
        if (null != host && host.validate()) {
            // get the host enterprise conference number support maximum
            // capacity and meeting clearing type
            // http request entity body construct
            JSONObject _confHostEnterpriseNumberInfo = new JSONObject();
            // The lookup body holds only the enterprise number, which
            // canNotifyConfAttendeesUsingSMS also sends under the same key.
            JSONUtils.setValue2JSONObject(_confHostEnterpriseNumberInfo,
                    "number", host.getEnterpriseNumber());

            Map<String, String> _param = new HashMap<String, String>();
            _param.put("action", "getMeetingSquareNumber");
            // Every request in this class carries its JSON this way: the JSON text goes through
            // StringUtils.encrypt, then base64Encode, and is stored under an action-specific
            // parameter name next to the action value.
            _param.put("gmsnParameters", StringUtils.base64Encode(StringUtils
                    .encrypt(_confHostEnterpriseNumberInfo.toString())));

            // The reply handler runs after this method has returned, so supportMaxCapacity has not
            // changed yet when setConferenceHost returns.
            this._asyncHttpClient.post(
                    this.genHttpRequestUrl(null, "IMHttpJsonServlet"),
                    new RequestParams(_param), new TextHttpResponseHandler(
                            "UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            Log.d(LOG_TAG,
                                    "get the conference host enterprise support max capacity http request response successful, the response object = "
                                            + responseString);
                            // do the success operate
                            JSONObject _respJSONData = JSONUtils
                                    .toJSONObject(responseString);
                            // When toJSONObject yields null, the else branch below reports the
                            // same 0, 1 and null as a failed request.
                            if (null != _respJSONData) {
                                Integer _code = JSONUtils
                                        .getIntegerFromJSONObject(
                                                _respJSONData, "code");
                                // Switching on the Integer unboxes it. Code 0 carries the
                                // settings, and any other code is handled like a failed lookup.
                                switch (_code) {
                                case 0: {
                                    String _maxCapacity = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData,
                                                    "meetingnumber");
                                    // meetingnumber is read as a decimal string, so "50" gives
                                    // capacity 50, while a missing field gives 0. The assignment
                                    // inside the argument both stores the value in
                                    // supportMaxCapacity and passes it to the handler.
                                    if (null != _maxCapacity) {
                                        if (null != completionHandler)
                                            completionHandler
                                                    .onGetConferenceMaxCapacityCompletion(ConferenceDriverEngine.this.supportMaxCapacity = Integer
                                                            .parseInt(_maxCapacity));
                                    } else {
                                        if (null != completionHandler)
                                            completionHandler
                                                    .onGetConferenceMaxCapacityCompletion(ConferenceDriverEngine.this.supportMaxCapacity = 0);
                                    }

                                    String _clearWay = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData,
                                                    "meetingClearingWay");
                                    // TextUtils.isEmpty treats null and "" alike, so a missing or
                                    // empty meetingClearingWay falls back to 1, the value every
                                    // error path in this method also reports.
                                    if (!TextUtils.isEmpty(_clearWay)) {
                                        if (null != completionHandler)
                                            completionHandler
                                                    .onGetConferenceMeetingClearingWay(Integer
                                                            .parseInt(_clearWay));
                                    } else {
                                        if (null != completionHandler)
                                            completionHandler
                                                    .onGetConferenceMeetingClearingWay(1);
                                    }

                                    // The access number is passed on exactly as read, so the
                                    // handler may receive null even on a code 0 reply.
                                    String _accessNumber = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData,
                                                    "meetingaccessnumber");
                                    if (null != completionHandler)
                                        completionHandler
                                                .onGetConferenceAccessNumber(_accessNumber);
                                }
                                    break;

                                // A non-zero code skips the three fields entirely and only the
                                // fallback values are sent.
                                default: {
                                    if (null != completionHandler) {
                                        completionHandler
                                                .onGetConferenceMaxCapacityCompletion(ConferenceDriverEngine.this.supportMaxCapacity = 0);
                                        completionHandler
                                                .onGetConferenceMeetingClearingWay(1);
                                        completionHandler
                                                .onGetConferenceAccessNumber(null);
                                    }
                                }
                                    break;
                                }
                            } else {
                                // parse request response error
                                Error _error = new Error(
                                        "parse get the conference host enterprise conference information request response error");
                                Log.d(LOG_TAG,
                                        "parse get the conference host enterprise conference information http request response error, the response info = "
                                                + responseString
                                                + " and the error info = "
                                                + _error);
                                if (null != completionHandler) {
                                    completionHandler
                                            .onGetConferenceMaxCapacityCompletion(ConferenceDriverEngine.this.supportMaxCapacity = 0);
                                    completionHandler
                                            .onGetConferenceMeetingClearingWay(1);
                                    completionHandler
                                            .onGetConferenceAccessNumber(null);
                                }
                            }
                        }

                        // HTTP error statuses and connection failures arrive here. The status is
                        // only logged, and the handler gets the same fallbacks as for a bad reply.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable error) {
                            Log.d(LOG_TAG,
                                    "get the conference host enterprise conference information http request response error, the error code = "
                                            + statusCode
                                            + ", data = "
                                            + responseString
                                            + " and error info = "
                                            + new Error(error));
                            if (null != completionHandler) {
                                completionHandler
                                        .onGetConferenceMaxCapacityCompletion(ConferenceDriverEngine.this.supportMaxCapacity = 0);
                                completionHandler
                                        .onGetConferenceMeetingClearingWay(1);
                                completionHandler
                                        .onGetConferenceAccessNumber(null);
                            }
                        }
                    });

        } else {
            // Invalid host: no request and no fireInnerError. The fallbacks go straight to the
            // handler on the calling thread, so no error code is ever reported for this case.
            if (null != completionHandler) {
                this.supportMaxCapacity = 0;
                completionHandler.onGetConferenceMaxCapacityCompletion(0);
                completionHandler.onGetConferenceMeetingClearingWay(1);
                completionHandler.onGetConferenceAccessNumber(null);
            }
        }
    }

    /**
     * Hands the host's ended conferences to the handler ten at a time, as a JSON string with
     * hasMore and historyEndedConferences. The server is asked for 20 rows per request and the
     * undelivered half is cached, so only every other call goes to the network. Returns true when
     * a page was served or a request was sent, and false for an invalid host or an exhausted list,
     * both reported later through fireInnerError.
     */
    @Deprecated
    public boolean historyConferences(
            boolean isAppend,
            final ConferenceCompletionHandler.ConferenceCompletionWithDataHandler completionWithDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            // isAppend false always restarts from the first page. A null cursor does the same,
            // which keeps a first call with isAppend true from continuing stale state.
            if (null == this._lastHistoryEndedConferenceId || isAppend == false) {
                this._lastHistoryEndedConferenceId = null;
                this._hasMoreHistoryEndedConferences = true;
                this._historyEndedConferencesCache.clear();
            }
            // Nothing is left anywhere: the server flag is off and the cache is drained. The data
            // slot receives the handler, which is called with 10011 after the fireInnerError
            // delay, and _result stays false.
            if (this._hasMoreHistoryEndedConferences == false
                    && this._historyEndedConferencesCache.size() == 0) {
                this._completionWithDataHandler = completionWithDataHandler;
                this.fireInnerError(10011,
                        new Error("there is no more history ended conference list"));
            } else {
                _result = true;
                // Served from the cache without a request when the server has no more pages, or
                // when the cache holds a full 20-row page left from the previous fetch.
                if (this._hasMoreHistoryEndedConferences == false
                        || (20 == this._historyEndedConferencesCache
                                .size())) {
                    // fulfill the download conferences from the
                    // download-application cache
                    JSONArray _historyEndedConferences = new JSONArray();
                    // Takes at most ten entries from the front: a cache of 20 gives 10 and keeps
                    // 10, and a cache of 5 gives all 5 and leaves it empty.
                    int _rangeToIndex = (10 <= this._historyEndedConferencesCache
                            .size()) ? 10
                            : this._historyEndedConferencesCache.size();
                    for (HistoryEndedConference _historyEndedConference : this._historyEndedConferencesCache
                            .subList(0, _rangeToIndex))
                        _historyEndedConferences.put(_historyEndedConference
                                .JSONObject());

                    // cleanup the download-application cache
                    for (int _position = 0; _position < _rangeToIndex; ++_position)
                        this._historyEndedConferencesCache.remove(0);

                    // response the cache
                    JSONObject _data = new JSONObject();
                    // hasMore reflects only what remains in the cache. For example, serving the
                    // last 5 of 5 cached entries after a short page reports false.
                    JSONUtils.setValue2JSONObject(_data, "hasMore",
                            (0 != this._historyEndedConferencesCache.size()));
                    JSONUtils.setValue2JSONObject(_data,
                            "historyEndedConferences", _historyEndedConferences);
                    // This handler call is synchronous and happens before historyConferences
                    // returns, unlike the network path, whose reply arrives later.
                    completionWithDataHandler.onConferenceOperateCompletion(0,
                            null, _data.toString());
                    return _result;
                }

                // http request entity body construct
                JSONObject _getHistoryConfListOperateInfo = new JSONObject();
                // The host id goes out as a decimal string, as in every other request that names
                // the host.
                JSONUtils.setValue2JSONObject(_getHistoryConfListOperateInfo,
                        "userid", String.valueOf(this.host.getHostId()));
                // The cursor is sent empty when no page has been fetched since the last reset.
                JSONUtils
                        .setValue2JSONObject(
                                _getHistoryConfListOperateInfo,
                                "lastmeetingid",
                                (null != this._lastHistoryEndedConferenceId) ? this._lastHistoryEndedConferenceId
                                        : "");
                // rowpage fixes the server page at 20, twice the client page of 10. The
                // comparisons with 20 and 10 in this method rely on that ratio.
                JSONUtils.setValue2JSONObject(_getHistoryConfListOperateInfo,
                        "rowpage", String
                                .valueOf(20));

                Map<String, String> _param = new HashMap<String, String>();
                _param.put("action", "getHistoryMeeting");
                _param.put("ghmParameters", StringUtils.base64Encode(StringUtils
                        .encrypt(_getHistoryConfListOperateInfo.toString())));
                // do the get history conference list
                // request
                this._asyncHttpClient
                        .post(this.genHttpRequestUrl(null, "IMHttpJsonServlet"),
                                new RequestParams(_param),
                                new TextHttpResponseHandler("UTF-8") {
                                    @Override
                                    public void onSuccess(int statusCode,
                                            Header[] headers,
                                            String responseString) {
                                        Log.d(LOG_TAG,
                                                "get history conference list http request response successful, the response object = "
                                                        + responseString);
                                        // do the success operate
                                        JSONObject _respJSONData = JSONUtils
                                                .toJSONObject(responseString);
                                        if (null != _respJSONData) {
                                            Integer _code = JSONUtils
                                                    .getIntegerFromJSONObject(
                                                            _respJSONData,
                                                            "code");
                                            switch (_code) {
                                            case 0: {
                                                JSONArray _historyEndedConferences = new JSONArray();
                                                JSONArray _historyEndedConferenceInfos = JSONUtils
                                                        .toJSONArray(JSONUtils
                                                                .getStringFromJSONObject(
                                                                        _respJSONData,
                                                                        "list"));
                                                // A page shorter than 20 rows means no further
                                                // request will be sent. For example, with 25
                                                // conferences in total the server returns pages of
                                                // 20 and then 5, and the page of 5 clears the flag.
                                                if (20 > _historyEndedConferenceInfos
                                                        .length())
                                                    // reset the the more flag
                                                    // to false if no
                                                    _hasMoreHistoryEndedConferences = false;

                                                // update history conferences
                                                // cache
                                                if (0 != _historyEndedConferencesCache
                                                        .size()) {
                                                    // must be the download to
                                                    // this page
                                                    int _rangeToIndex = (10 > _historyEndedConferencesCache
                                                            .size()) ? _historyEndedConferencesCache
                                                            .size()
                                                            : 10;
                                                    // cache the ended
                                                    // conferences from nearest
                                                    // download cache
                                                    // if the download
                                                    // application
                                                    // cache existed
                                                    for (HistoryEndedConference _historyEndedConference : _historyEndedConferencesCache
                                                            .subList(
                                                                    0,
                                                                    _rangeToIndex))
                                                        _historyEndedConferences
                                                                .put(_historyEndedConference
                                                                        .JSONObject());

                                                    // cleanup the application
                                                    // cache
                                                    for (int _position = 0; _position < _rangeToIndex; ++_position)
                                                        _historyEndedConferencesCache
                                                                .remove(0);

                                                    // cache the added new
                                                    // history ended
                                                    // conferences
                                                    // into the application
                                                    // cache
                                                    for (int _index = 0; _index < _historyEndedConferenceInfos
                                                            .length(); ++_index) {
                                                        // Reached when the cache holds the second half of
                                                        // the previous page. Those 10 entries are sent now
                                                        // and the whole new page is cached, so a full page
                                                        // leaves the cache at 20 and the next call is served
                                                        // from it without a request.
                                                        HistoryEndedConference _historyEndedConference = HistoryEndedConference
                                                                .parseConference(JSONUtils
                                                                        .getJSONObjectFromJSONArray(
                                                                                _historyEndedConferenceInfos,
                                                                                _index));
                                                        _historyEndedConferencesCache
                                                                .add(_historyEndedConference);
                                                        // The last row of every page becomes the cursor for
                                                        // the next request. An empty page leaves the cursor
                                                        // where it was.
                                                        if (_historyEndedConferenceInfos
                                                                .length() - 1 == _index)
                                                            ConferenceDriverEngine.this._lastHistoryEndedConferenceId = _historyEndedConference
                                                                    .getConferenceId();
                                                    }
                                                } else {
                                                    // page down for the
                                                    // history conference
                                                    // list
                                                    // cache the received
                                                    // conferences to
                                                    // caller-response and
                                                    // the download cache
                                                    for (int _index = 0; _index < _historyEndedConferenceInfos
                                                            .length(); ++_index) {
                                                        // First page after a reset. Rows 0 to 9 go to the
                                                        // caller and rows 10 to 19 to the cache. With 20
                                                        // rows the caller gets 10 and hasMore is true. With
                                                        // 7 rows the caller gets all 7, the flag is cleared
                                                        // and hasMore is false.
                                                        HistoryEndedConference _historyEndedConference = HistoryEndedConference
                                                                .parseConference(JSONUtils
                                                                        .getJSONObjectFromJSONArray(
                                                                                _historyEndedConferenceInfos,
                                                                                _index));
                                                        // cache the
                                                        // received ended
                                                        // conferences
                                                        // into the
                                                        // prepare
                                                        // response array
                                                        // and application
                                                        // cache
                                                        if (10 > _index)
                                                            _historyEndedConferences
                                                                    .put(_historyEndedConference
                                                                            .JSONObject());
                                                        else
                                                            _historyEndedConferencesCache
                                                                    .add(_historyEndedConference);
                                                        if (_historyEndedConferenceInfos
                                                                .length() - 1 == _index)
                                                            ConferenceDriverEngine.this._lastHistoryEndedConferenceId = _historyEndedConference
                                                                    .getConferenceId();
                                                    }
                                                }

                                                // response the history
                                                // conference list
                                                JSONObject _data = new JSONObject();
                                                // A full page always leaves rows in the cache, so an
                                                // empty cache here implies the server flag is off as
                                                // well, and hasMore false means the list has ended.
                                                JSONUtils
                                                        .setValue2JSONObject(
                                                                _data,
                                                                "hasMore",
                                                                (0 != _historyEndedConferencesCache
                                                                        .size()));
                                                JSONUtils
                                                        .setValue2JSONObject(
                                                                _data,
                                                                "historyEndedConferences",
                                                                _historyEndedConferences);
                                                completionWithDataHandler
                                                        .onConferenceOperateCompletion(
                                                                0, null, _data
                                                                        .toString());
                                            }
                                                break;

                                            // The server code is passed on with a fixed message.
                                            // The cache and cursor are left as they were before
                                            // the request, so repeating the same call retries the
                                            // same page.
                                            default: { // server internal
                                                       // error
                                                completionWithDataHandler
                                                        .onConferenceOperateCompletion(
                                                                _code,
                                                                new Error(
                                                                        "server internal error"),
                                                                null);
                                            }
                                                break;
                                            }
                                        } else {
                                            // parse request response error
                                            Error _error = new Error(
                                                    "parse get history conference list request response error");
                                            Log.d(LOG_TAG,
                                                    "parse get history conference list http request response error, the response info = "
                                                            + responseString
                                                            + " and the error info = "
                                                            + _error);
                                            // 10100 is used throughout this class when a reply
                                            // body does not parse into a JSON object.
                                            completionWithDataHandler
                                                    .onConferenceOperateCompletion(
                                                            10100,
                                                            _error, null);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                            Header[] headers,
                                            String responseString,
                                            Throwable error) {
                                        Log.d(LOG_TAG,
                                                "get history conference list http request response error, the error code = "
                                                        + statusCode
                                                        + ", data = "
                                                        + responseString
                                                        + " and error info = "
                                                        + new Error(error));
                                        // Status 0 would collide with the success code 0, so it is
                                        // reported as 999. Any other status is passed through
                                        // unchanged.
                                        completionWithDataHandler
                                                .onConferenceOperateCompletion(
                                                        (0 == statusCode) ? 999
                                                                : statusCode,
                                                        new Error(error), null);
                                    }
                                });
            }
        } else { // save the handler as inner error
            // Invalid host: the data slot receives the handler, which fireInnerError calls with
            // 10010 after 500 ms, while this method returns false.
            this._completionWithDataHandler = completionWithDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    /**
     * Fetches the attendee list of one ended conference. Unlike the other operations it skips the
     * host check, always sends a request and returns nothing. On success the handler gets a bare
     * JSON array string instead of an object.
     */
    public void historyConferenceAttendees(
            String conferenceId,
            final ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithDataHandler completionWithDataHandler) {
        // http request entity body construct
        JSONObject _getHistoryConfAttendeeListOperateInfo = new JSONObject();
        // The conference id is the only field in the request body.
        JSONUtils.setValue2JSONObject(_getHistoryConfAttendeeListOperateInfo,
                "meetingid", conferenceId);

        Map<String, String> _param = new HashMap<String, String>();
        _param.put("action", "getHistoryMeetingMember");
        _param.put(
                "ghmmParameters",
                StringUtils.base64Encode(StringUtils
                        .encrypt(_getHistoryConfAttendeeListOperateInfo
                                .toString())));
        // do the get history conference attendee list
        // request
        this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                "IMHttpJsonServlet"), new RequestParams(_param),
                new TextHttpResponseHandler("UTF-8") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String responseString) {
                        Log.d(LOG_TAG,
                                "get the history ended conference attendee list http request response successful, the response object = "
                                        + responseString);
                        // do the success operate
                        JSONObject _respJSONData = JSONUtils
                                .toJSONObject(responseString);
                        if (null != _respJSONData) {
                            Integer _code = JSONUtils
                                    .getIntegerFromJSONObject(_respJSONData,
                                            "code");
                            switch (_code) {
                            case 0: {
                                JSONArray _historyEndedConferenceAttendees = new JSONArray();
                                JSONArray _historyEndedConferenceAttendeesInfo = JSONUtils
                                        .toJSONArray(JSONUtils
                                                .getStringFromJSONObject(
                                                        _respJSONData, "list"));
                                // Each row is parsed with parseHistoryEndedConferenceAttendee and serialized
                                // again, so the caller receives the client-side JSON shape rather
                                // than the server's.
                                for (int _index = 0; _index < _historyEndedConferenceAttendeesInfo
                                        .length(); ++_index)
                                    _historyEndedConferenceAttendees
                                            .put(HistoryEndedConferenceAttendee
                                                    .parseHistoryEndedConferenceAttendee(
                                                            JSONUtils
                                                                    .getJSONObjectFromJSONArray(
                                                                            _historyEndedConferenceAttendeesInfo,
                                                                            _index))
                                                    .JSONObject());
                                // response the history conference
                                // attendee list
                                completionWithDataHandler
                                        .onConferenceAttendeeOperateCompletion(
                                                0, null,
                                                _historyEndedConferenceAttendees
                                                        .toString());
                            }
                                break;

                            // Non-zero codes get a fixed message here instead of the server's
                            // message field, unlike the single-action operations further down.
                            default: { // server internal error
                                completionWithDataHandler
                                        .onConferenceAttendeeOperateCompletion(
                                                _code, new Error(
                                                        "server internal error"),
                                                null);
                            }
                                break;
                            }
                        } else {
                            // parse request response error
                            Error _error = new Error(
                                    "parse get the history ended conference attendee list request response error");
                            Log.d(LOG_TAG,
                                    "parse get the history ended conference attendee list http request response error, the response info = "
                                            + responseString
                                            + " and the error info = " + _error);
                            completionWithDataHandler
                                    .onConferenceAttendeeOperateCompletion(
                                            10100,
                                            _error, null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            String responseString, Throwable error) {
                        Log.d(LOG_TAG,
                                "get the history ended conference attendee list http request response error, the error code = "
                                        + statusCode + ", data = "
                                        + responseString
                                        + " and error info = " + new Error(error));
                        // Uses the same mapping of status 0 to 999 as every other failure
                        // callback.
                        completionWithDataHandler
                                .onConferenceAttendeeOperateCompletion(
                                        (0 == statusCode) ? 999
                                                : statusCode,
                                        new Error(error), null);
                    }
                });
    }

    /**
     * Asks whether the host's enterprise may send SMS notices. The answer is carried only by the
     * code passed to the handler: 0 for yes, or any other code with the server's message as the
     * Error. The return value only says whether the request was sent.
     */
    public boolean canNotifyConfAttendeesUsingSMS(
            final ConferenceDriverHandler.IOperateCompletionWithoutDataHandler completionWithoutDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            _result = true;
            // http request entity body construct
            JSONObject _checkCanNotifyUsingSMSOperateInfo = new JSONObject();
            // Keyed by enterprise number, as in the setConferenceHost lookup.
            JSONUtils.setValue2JSONObject(
                    _checkCanNotifyUsingSMSOperateInfo, "number",
                    this.host.getEnterpriseNumber());

            Map<String, String> _param = new HashMap<String, String>();
            _param.put("action", "checkCompanySMSSupport");
            _param.put(
                    "ccssParameters",
                    StringUtils.base64Encode(StringUtils
                            .encrypt(_checkCanNotifyUsingSMSOperateInfo
                                    .toString())));

            // do the check can notify using sms
            // request
            this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                    "IMHttpJsonServlet"), new RequestParams(_param),
                    new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            Log.d(LOG_TAG,
                                    "check the host enterprise sms support http request response successful, the response object = "
                                            + responseString);
                            // do the success operate
                            JSONObject _respJSONData = JSONUtils
                                    .toJSONObject(responseString);
                            if (null != _respJSONData) {
                                Integer _code = JSONUtils
                                        .getIntegerFromJSONObject(
                                                _respJSONData, "code");
                                switch (_code) {
                                case 0: { // the enterprise can use sms
                                    completionWithoutDataHandler
                                            .onOperateCompletion(0, null);
                                }
                                    break;

                                default: {
                                    // The server's message text becomes the Error message, so a
                                    // caller can show it directly.
                                    String _exceptionMsg = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData, "message");
                                    completionWithoutDataHandler
                                            .onOperateCompletion(_code,
                                                    new Error(_exceptionMsg));
                                }
                                    break;
                                }
                            } else {
                                // parse request response error
                                Error _error = new Error(
                                        "parse check the host enterprise sms support request response error");
                                Log.d(LOG_TAG,
                                        "parse check the host enterprise sms support http request response error, the response info = "
                                                + responseString
                                                + " and the error info = "
                                                + _error);
                                completionWithoutDataHandler
                                        .onOperateCompletion(
                                                10100,
                                                _error);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable error) {
                            Log.d(LOG_TAG,
                                    "check the host enterprise sms support http request response error, the error code = "
                                            + statusCode
                                            + ", data = "
                                            + responseString
                                            + " and error info = "
                                            + new Error(error));
                            // A refused or failed request is not treated as "no SMS": the handler
                            // receives the HTTP status, or 999, instead.
                            completionWithoutDataHandler
                                    .onOperateCompletion(
                                            (0 == statusCode) ? 999
                                                    : statusCode, new Error(
                                                    error));
                        }
                    });
        } else { // save the handler as inner error
            // The handler is called through the without-data slot after this method has already
            // returned false.
            this._completionWithoutDataHandler = completionWithoutDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    /**
     * Creates a conference whose id is generated on the client before any request. The id is
     * returned at once so callers can match the later reply, or null when the host is invalid.
     * attendees must not be null, because it is iterated. On success the handler gets
     * willCreateConferenceId, inviteSMS and willCreateConfEstablishtime as a JSON string.
     */
    public String createConference(
            ConferenceType type,
            String topic,
            String description,
            Date establishTime,
            int duration,
            int capacity,
            List<ConferenceAttendee> attendees,
            SparseArray<?> extInfo,
            final ConferenceCompletionHandler.ConferenceCompletionWithDataHandler completionWithDataHandler) {
        String _conferenceId = null;
        if (null != this.host && this.host.validate()) {
            // create the conference id
            _conferenceId = UUIDGenerator.uuid();
            // The anonymous reply handler needs a final copy, because _conferenceId is assigned
            // after its declaration.
            final String __conferenceId = _conferenceId;

            // http request entity body construct
            JSONObject _conferenceInfo = new JSONObject();
            JSONUtils.setValue2JSONObject(_conferenceInfo, "id", _conferenceId);
            // type must not be null: getValue is called on it here, and the switch below would
            // also throw on a null enum.
            JSONUtils.setValue2JSONObject(_conferenceInfo, "meetingtype",
                    type.getValue());
            // A null or empty topic becomes a fixed format string with the host's name in place of
            // %s. Comparing with "" through equalsIgnoreCase is only an emptiness test.
            JSONUtils
                    .setValue2JSONObject(
                            _conferenceInfo,
                            "title",
                            null == topic || "".equalsIgnoreCase(topic) ? String
                                    .format("%s\u53ec\u5f00\u7684\u7535\u8bdd\u4f1a\u8bae",
                                            this.host.getName()) : topic);
            JSONUtils.setValue2JSONObject(_conferenceInfo, "describes",
                    null == description ? "" : description);
            // Only booked conferences send a start time, formatted by hourMinuteDate. Every other
            // type sends an empty string and never reads establishTime.
            switch (type) {
            case CONF_BOOKED:
                JSONUtils.setValue2JSONObject(
                        _conferenceInfo,
                        "starttime",
                        DateFormatterUtils.hourMinuteDate(establishTime));
                break;

            default:
                JSONUtils.setValue2JSONObject(_conferenceInfo, "starttime", "");
                break;
            }
            // Duration goes out as a decimal string, so 30 becomes "30", while capacity is stored
            // as a number.
            JSONUtils.setValue2JSONObject(_conferenceInfo,
                    "predicttimelength", String.valueOf(duration));
            JSONUtils.setValue2JSONObject(_conferenceInfo, "membernumber",
                    capacity);
            // New conferences are always sent with the unopened status, which editBookedConference
            // also sends.
            JSONUtils.setValue2JSONObject(_conferenceInfo, "status",
                    ConferenceStatus.CONF_STATUS_UNOPENED.getValue());
            JSONUtils
                    .setValue2JSONObject(
                            _conferenceInfo,
                            "number",
                            null != this.host.getEnterpriseNumber() ? this.host
                                    .getEnterpriseNumber() : "");
            JSONUtils.setValue2JSONObject(_conferenceInfo, "createuser",
                    String.valueOf(this.host.getHostId()));
            JSONUtils.setValue2JSONObject(_conferenceInfo, "remark", "");
            // meetingcome and remark are fixed values, the same ones editBookedConference sends.
            JSONUtils.setValue2JSONObject(_conferenceInfo, "meetingcome", 1);
            // extInfo is optional. Each key is mapped through ConferenceAttribute.getAttribute,
            // only the four attributes handled below reach the request, and other keys are
            // ignored. Values are written as they are, without any type check.
            if (null != extInfo) {
                Log.d(LOG_TAG, "[create conference] - the extension user info = "
                        + extInfo);
                Object _conferenceExtInfoAttributeValue;
                for (int _index = 0; _index < extInfo.size(); ++_index) {
                    _conferenceExtInfoAttributeValue = extInfo.valueAt(_index);
                    switch (ConferenceAttribute.getAttribute(extInfo
                            .keyAt(_index))) {
                    case CONF_NOTIFYUSINGSMS_EXT: {
                        JSONUtils.setValue2JSONObject(_conferenceInfo,
                                "notifyusingsms",
                                _conferenceExtInfoAttributeValue);
                        break;
                    }
                    // bookedalldialin is dropped unless the new conference is of the booked type.
                    case CONF_BOOKEDALLDIALIN_EXT: {
                        // for booked conference validate
                        if (ConferenceType.CONF_BOOKED == type)
                            JSONUtils.setValue2JSONObject(_conferenceInfo,
                                    "bookedalldialin",
                                    _conferenceExtInfoAttributeValue);
                        break;
                    }
                    case CONF_ISVIDEO: {
                        JSONUtils.setValue2JSONObject(_conferenceInfo,
                                "isvideo", _conferenceExtInfoAttributeValue);
                        break;
                    }
                    case CONF_SESSIONID: {
                        JSONUtils.setValue2JSONObject(_conferenceInfo,
                                "sessionid", _conferenceExtInfoAttributeValue);
                        break;
                    }

                    default:
                        break;
                    }
                }
            }

            JSONArray _conferenceAttendees = new JSONArray();
            // Each attendee is given the new id through ConferenceAttendeeUtils.setConferenceId
            // before it is serialized, so every member entry refers to this conference.
            for (ConferenceAttendee _attendee : attendees) {
                ConferenceAttendeeUtils.setConferenceId(_attendee,
                        _conferenceId);
                _conferenceAttendees.put(_attendee.JSONObject());
            }

            // The server takes the conference under meetingBean and its members under memberList,
            // combined in one object.
            JSONObject _conferenceCombinInfo = new JSONObject();
            JSONUtils.setValue2JSONObject(_conferenceCombinInfo, "meetingBean",
                    _conferenceInfo);
            JSONUtils.setValue2JSONObject(_conferenceCombinInfo, "memberList",
                    _conferenceAttendees);

            Map<String, String> _param = new HashMap<String, String>();
            _param.put("action", "addConference");
            _param.put("amParameters", StringUtils.base64Encode(StringUtils
                    .encrypt(_conferenceCombinInfo.toString())));
            // do the create conference request
            this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                    "IMHttpJsonServlet"), new RequestParams(_param),
                    new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            Log.d(LOG_TAG,
                                    "create conference http request response successful, the response object = "
                                            + responseString);
                            // do the success operate
                            JSONObject _respJSONData = JSONUtils
                                    .toJSONObject(responseString);
                            if (null != _respJSONData) {
                                Integer _code = JSONUtils
                                        .getIntegerFromJSONObject(
                                                _respJSONData, "code");
                                switch (_code) {
                                case 0: {
                                    JSONObject _willCreateConferenceRespData = new JSONObject();
                                    // The id returned here is the one generated above, not a value
                                    // read from the reply.
                                    JSONUtils.setValue2JSONObject(
                                            _willCreateConferenceRespData,
                                            "willCreateConferenceId",
                                            __conferenceId);
                                    JSONUtils
                                            .setValue2JSONObject(
                                                    _willCreateConferenceRespData,
                                                    "inviteSMS",
                                                    JSONUtils.getStringFromJSONObject(
                                                            _respJSONData,
                                                            "meetingTemplate"));
                                    // conferenceestablishtime is parsed by parseHourMinuteDate and
                                    // passed on as epoch milliseconds from Date.getTime.
                                    JSONUtils
                                            .setValue2JSONObject(
                                                    _willCreateConferenceRespData,
                                                    "willCreateConfEstablishtime",
                                                    DateFormatterUtils
                                                            .parseHourMinuteDate(
                                                                    JSONUtils
                                                                            .getStringFromJSONObject(
                                                                                    _respJSONData,
                                                                                    "conferenceestablishtime"))
                                                            .getTime());
                                    // response the create
                                    // confereince result
                                    completionWithDataHandler
                                            .onConferenceOperateCompletion(0,
                                                    null,
                                                    _willCreateConferenceRespData
                                                            .toString());
                                }
                                    break;

                                default: {
                                    // Any non-zero code forwards the server's message with null
                                    // data, so a handler must test the code before reading data.
                                    String _exceptionMsg = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData, "message");
                                    completionWithDataHandler
                                            .onConferenceOperateCompletion(
                                                    _code,
                                                    new Error(_exceptionMsg),
                                                    null);
                                }
                                    break;
                                }
                            } else {
                                // parse request response error
                                Error _error = new Error(
                                        "parse create conference request response error");
                                Log.d(LOG_TAG,
                                        "parse create conference http request response error, the response info = "
                                                + responseString
                                                + " and the error info = "
                                                + _error);
                                completionWithDataHandler
                                        .onConferenceOperateCompletion(
                                                10100,
                                                _error, null);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable error) {
                            Log.d(LOG_TAG,
                                    "create conference http request response error, the error code = "
                                            + statusCode
                                            + ", data = "
                                            + responseString
                                            + " and error info = "
                                            + new Error(error));
                            completionWithDataHandler
                                    .onConferenceOperateCompletion(
                                            (0 == statusCode) ? 999
                                                    : statusCode,
                                            new Error(error), null);
                        }
                    });
        } else { // save the handler as inner error
            this._completionWithDataHandler = completionWithDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        // Returned right after the request is queued. The conference exists on the server only if
        // the handler later gets code 0.
        return _conferenceId;
    }

    /**
     * Updates a booked conference from a SparseArray mapping ConferenceAttribute keys to values.
     * Only attributes present in infos are sent, beside the fixed id, creator, unopened status,
     * enterprise number, remark and meetingcome. infos must not be null. Returns false and fires
     * 10300 when a CONF_TYPE entry names a type other than instant or booked.
     */
    public boolean editBookedConference(
            String conferenceId,
            SparseArray<?> infos,
            final ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler completionWithoutDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            _result = true;
            // Stays null unless infos has a CONF_ATTENDEES entry, and memberList is then left out
            // of the request.
            JSONArray _willEditBookedConferenceAttendees = null;
            // prepare the edit info
            JSONObject _willEditBookedConferenceInfo = new JSONObject();
            JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo, "id",
                    conferenceId);
            JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                    "createuser", String.valueOf(this.host.getHostId()));
            JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                    "status", ConferenceStatus.CONF_STATUS_UNOPENED.getValue());
            JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                    "number",
                    null != this.host.getEnterpriseNumber() ? this.host
                            .getEnterpriseNumber() : "");
            JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                    "remark", "");
            JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                    "meetingcome", 1);
            Object _willEditConferenceAttributeValue;
            // Starts as booked, so without a CONF_TYPE entry the type check after the loop always
            // passes.
            ConferenceType _editBookedConferenceType = ConferenceType.CONF_BOOKED;
            Log.d(LOG_TAG,
                    "[edit booked conference] - the extension user info = "
                            + infos);
            // Values are cast to the type each attribute expects, so a value of the wrong type
            // throws ClassCastException here, before any request is sent.
            for (int _index = 0; _index < infos.size(); ++_index) {
                _willEditConferenceAttributeValue = infos.valueAt(_index);
                switch (ConferenceAttribute.getAttribute(infos.keyAt(_index))) {
                case CONF_ATTENDEES: {
                    _willEditBookedConferenceAttendees = new JSONArray();
                    // The cast to List is unchecked, so a list holding other element types fails
                    // only when this loop reads an element. Each attendee is given the edited
                    // conference's id.
                    for (ConferenceAttendee _attendee : (List<ConferenceAttendee>) _willEditConferenceAttributeValue) {
                        ConferenceAttendeeUtils.setConferenceId(_attendee,
                                conferenceId);
                        _willEditBookedConferenceAttendees.put(_attendee
                                .JSONObject());
                    }
                    break;
                }
                case CONF_BOOKEDALLDIALIN_EXT: {
                    JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                            "bookedalldialin", _willEditConferenceAttributeValue);
                    JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                            "remark", "");
                    break;
                }
                case CONF_CAPACITY: {
                    JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                            "membernumber", _willEditConferenceAttributeValue);
                    break;
                }
                case CONF_DESCRIPTION: {
                    JSONUtils
                            .setValue2JSONObject(_willEditBookedConferenceInfo,
                                    "describes", _willEditConferenceAttributeValue);
                    break;
                }
                // The duration value must be an Integer and goes out as its decimal string, so 45
                // becomes "45".
                case CONF_DURATION: {
                    JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                            "predicttimelength",
                            ((Integer) _willEditConferenceAttributeValue)
                                    .toString());
                    break;
                }
                // The value must be a Date. It is formatted by hourMinuteDate, the same way
                // createConference formats a booked start time.
                case CONF_ESTABLISHTIME: {
                    JSONUtils.setValue2JSONObject(
                            _willEditBookedConferenceInfo,
                            "starttime",
                            DateFormatterUtils
                                    .hourMinuteDate((Date) _willEditConferenceAttributeValue));
                    break;
                }
                case CONF_ISVIDEO: {
                    JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                            "isvideo", _willEditConferenceAttributeValue);
                    break;
                }
                case CONF_NOTIFYUSINGSMS_EXT: {
                    JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                            "notifyusingsms", _willEditConferenceAttributeValue);
                    break;
                }
                case CONF_SESSIONID: {
                    JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                            "sessionid", _willEditConferenceAttributeValue);
                    break;
                }
                // A null or empty topic is replaced by the same host-name default that
                // createConference uses.
                case CONF_TOPIC: {
                    if (null == _willEditConferenceAttributeValue
                            || "".equalsIgnoreCase((String) _willEditConferenceAttributeValue))
                        _willEditConferenceAttributeValue = String
                                .format("%s\u53ec\u5f00\u7684\u7535\u8bdd\u4f1a\u8bae",
                                        this.host.getName());
                    JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                            "title", _willEditConferenceAttributeValue);
                    break;
                }
                // Also kept for the check after the loop. ConferenceType.getType maps the integer
                // to a type, and the raw integer is what gets sent.
                case CONF_TYPE: {
                    _editBookedConferenceType = ConferenceType
                            .getType((Integer) _willEditConferenceAttributeValue);
                    JSONUtils
                            .setValue2JSONObject(_willEditBookedConferenceInfo,
                                    "meetingtype",
                                    _willEditConferenceAttributeValue);
                    break;
                }

                // Unrecognised keys only reset remark, which already holds "", so they leave the
                // request unchanged.
                default: {
                    JSONUtils.setValue2JSONObject(_willEditBookedConferenceInfo,
                            "remark", "");
                    break;
                }
                }
            }

            // do the state validate of instant or booked conference
            if (ConferenceType.CONF_INSTANT == _editBookedConferenceType
                    || ConferenceType.CONF_BOOKED == _editBookedConferenceType) {
                // http request entity body construct
                JSONObject _editBookedConferenceParam = new JSONObject();
                // Reached only for instant or booked types. The edited fields go under
                // meetingBean, and memberList is present only when attendees were supplied.
                JSONUtils.setValue2JSONObject(_editBookedConferenceParam,
                        "meetingBean", _willEditBookedConferenceInfo);
                if (null != _willEditBookedConferenceAttendees)
                    JSONUtils.setValue2JSONObject(_editBookedConferenceParam,
                            "memberList", _willEditBookedConferenceAttendees);

                Map<String, String> _param = new HashMap<String, String>();
                _param.put("action", "updConference");
                _param.put("umParameters", StringUtils.base64Encode(StringUtils
                        .encrypt(_editBookedConferenceParam.toString())));
                // do the edit booked conference request
                this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                        "IMHttpJsonServlet"), new RequestParams(_param),
                        new TextHttpResponseHandler("UTF-8") {
                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, String responseString) {
                                Log.d(LOG_TAG,
                                        "edit booked conference http request response successful, the response object = "
                                                + responseString);
                                // do the success operate
                                JSONObject _respJSONData = JSONUtils
                                        .toJSONObject(responseString);
                                if (null != _respJSONData) {
                                    Integer _code = JSONUtils
                                            .getIntegerFromJSONObject(
                                                    _respJSONData, "code");
                                    switch (_code) {
                                    case 0: {
                                        // response the edit booked
                                        // confereince result
                                        completionWithoutDataHandler
                                                .onConferenceOperateCompletion(
                                                        0, null);
                                    }
                                        break;

                                    default: {
                                        String _exceptionMsg = JSONUtils
                                                .getStringFromJSONObject(
                                                        _respJSONData,
                                                        "message");
                                        completionWithoutDataHandler
                                                .onConferenceOperateCompletion(
                                                        _code, new Error(
                                                                _exceptionMsg));
                                    }
                                        break;
                                    }
                                } else {
                                    // parse request response error
                                    Error _error = new Error(
                                            "parse edit booked conference request response error");
                                    Log.d(LOG_TAG,
                                            "parse edit booked conference http request response error, the response info = "
                                                    + responseString
                                                    + " and the error info = "
                                                    + _error);
                                    completionWithoutDataHandler
                                            .onConferenceOperateCompletion(
                                                    10100,
                                                    _error);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers, String responseString,
                                    Throwable error) {
                                Log.d(LOG_TAG,
                                        "edit booked conference http request response error, the error code = "
                                                + statusCode
                                                + ", data = "
                                                + responseString
                                                + " and error info = "
                                                + new Error(error));
                                completionWithoutDataHandler
                                        .onConferenceOperateCompletion(
                                                (0 == statusCode) ? 999
                                                        : statusCode,
                                                new Error(error));
                            }
                        });
            } else {
                // the conference state is invalid for edit booked
                // conference
                _result = false;

                // save the hander as inner error
                this._completionWithoutDataHandler = completionWithoutDataHandler;
                // _result is reset to false because it was set to true before the loop. The
                // handler gets 10300 through the without-data slot after 500 ms.
                Error _error = new Error(
                        "edit booked conference error, edit info = " + infos);
                Log.d(LOG_TAG, "edit booked conference error, the edit conference id = " + conferenceId + " and the error info = " + _error);
                this.fireInnerError(10300, _error);
            }
        } else { // save the handler as inner error
            this._completionWithoutDataHandler = completionWithoutDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    /**
     * Changes a conference's capacity by the given amount. The sign picks the increase or decrease
     * action and only the magnitude is sent. For example, 5 sends increaseConferenceCapacity with
     * capacity "5", and -5 sends decreaseConferenceCapacity with "5". A capacity of 0 sends
     * nothing and fires 10020.
     */
    public boolean increaseConferenceCapacity(
            String conferenceId,
            int capacity,
            final ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler completionWithoutDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            if (0 != capacity) {
                _result = true;
                JSONObject _willIncreaseOrDecreaseCapacityConfOperateInfo = new JSONObject();
                JSONUtils.setValue2JSONObject(
                        _willIncreaseOrDecreaseCapacityConfOperateInfo,
                        "meetingid", conferenceId);
                // capacity equals its absolute value exactly when it is not negative, and 0 was
                // excluded above. Integer.MIN_VALUE has no positive counterpart, so Math.abs
                // returns it unchanged, it counts as an increase, and "-2147483648" is sent.
                boolean _isConfCapacityWillIncrease = (capacity == Math
                        .abs(capacity)) ? true : false;
                JSONUtils.setValue2JSONObject(
                        _willIncreaseOrDecreaseCapacityConfOperateInfo,
                        "capacity",
                        String.valueOf(Math.abs(capacity)));
                JSONUtils.setValue2JSONObject(
                        _willIncreaseOrDecreaseCapacityConfOperateInfo,
                        "overuser", String.valueOf(this.host.getHostId()));

                Map<String, String> _param = new HashMap<String, String>();
                _param.put(
                        "action",
                        _isConfCapacityWillIncrease ? "increaseConferenceCapacity"
                                : "decreaseConferenceCapacity");
                // The parameter name follows the action: iccParameters for an increase and
                // dccParameters for a decrease.
                _param.put(
                        _isConfCapacityWillIncrease ? "iccParameters"
                                : "dccParameters",
                        StringUtils
                                .base64Encode(StringUtils
                                        .encrypt(_willIncreaseOrDecreaseCapacityConfOperateInfo
                                                .toString())));
                // do the incease or decrease the conference
                // capacity
                // request
                this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                        "IMHttpJsonServlet"), new RequestParams(_param),
                        new TextHttpResponseHandler("UTF-8") {
                            @Override
                            public void onSuccess(int statusCode,
                                    Header[] headers, String responseString) {
                                Log.d(LOG_TAG,
                                        "increase or decrease conference capacity http request response successful, the response object = "
                                                + responseString);
                                // do the success operate
                                JSONObject _respJSONData = JSONUtils
                                        .toJSONObject(responseString);
                                if (null != _respJSONData) {
                                    Integer _code = JSONUtils
                                            .getIntegerFromJSONObject(
                                                    _respJSONData, "code");
                                    switch (_code) {
                                    case 0: {
                                        // response increase the conference
                                        // capacity operate of successful
                                        completionWithoutDataHandler
                                                .onConferenceOperateCompletion(
                                                        0, null);
                                    }
                                        break;

                                    default: {
                                        String _exceptionMsg = JSONUtils
                                                .getStringFromJSONObject(
                                                        _respJSONData,
                                                        "message");
                                        completionWithoutDataHandler
                                                .onConferenceOperateCompletion(
                                                        _code, new Error(
                                                                _exceptionMsg));
                                    }
                                        break;
                                    }
                                } else {
                                    // parse request response error
                                    Error _error = new Error(
                                            "parse increase or decrease conference capacity request response error");
                                    Log.d(LOG_TAG,
                                            "parse increase or decrease conference capacity http request response error, the response info = "
                                                    + responseString
                                                    + " and the error info = "
                                                    + _error);
                                    completionWithoutDataHandler
                                            .onConferenceOperateCompletion(
                                                    10100,
                                                    _error);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                    Header[] headers, String responseString,
                                    Throwable error) {
                                Log.d(LOG_TAG,
                                        "increase or decrease conference capacity http request response error, the error code = "
                                                + statusCode
                                                + ", data = "
                                                + responseString
                                                + " and error info = "
                                                + new Error(error));
                                completionWithoutDataHandler
                                        .onConferenceOperateCompletion(
                                                (0 == statusCode) ? 999
                                                        : statusCode,
                                                new Error(error));
                            }
                        });
            } else { // save the handler as inner error
                // A zero change sends no request. The handler gets 10020 after the delay and the
                // method returns false.
                this._completionWithoutDataHandler = completionWithoutDataHandler;
                this.fireInnerError(10020, new Error(
                        "the conference capacity don't need to modify"));
            }
        } else { // save the handler as inner error
            this._completionWithoutDataHandler = completionWithoutDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    /**
     * Extends a conference by duration, sent as a decimal string with the host id as overuser. No
     * range check is made, so 0 or a negative value reaches the server as given.
     */
    public boolean prolongConferenceDuration(
            String conferenceId,
            int duration,
            final ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler completionWithoutDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            _result = true;
            // prepare the prolong the conference duration info
            JSONObject _willProlongDurationConfOperateInfo = new JSONObject();
            JSONUtils.setValue2JSONObject(_willProlongDurationConfOperateInfo,
                    "meetingid", conferenceId);
            JSONUtils.setValue2JSONObject(_willProlongDurationConfOperateInfo,
                    "duration", String.valueOf(duration));
            JSONUtils.setValue2JSONObject(_willProlongDurationConfOperateInfo,
                    "overuser", String.valueOf(this.host.getHostId()));

            Map<String, String> _param = new HashMap<String, String>();
            _param.put("action", "prolongConferenceDuration");
            _param.put("pcdParameters", StringUtils.base64Encode(StringUtils
                    .encrypt(_willProlongDurationConfOperateInfo.toString())));
            // do the prolong conference duration
            // request
            this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                    "IMHttpJsonServlet"), new RequestParams(_param),
                    new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            Log.d(LOG_TAG,
                                    "prolong conference duration http request response successful, the response object = "
                                            + responseString);
                            // do the success operate
                            JSONObject _respJSONData = JSONUtils
                                    .toJSONObject(responseString);
                            if (null != _respJSONData) {
                                Integer _code = JSONUtils
                                        .getIntegerFromJSONObject(
                                                _respJSONData, "code");
                                switch (_code) {
                                case 0: {
                                    // response the prolong the conference
                                    // duration of successful
                                    completionWithoutDataHandler
                                            .onConferenceOperateCompletion(0,
                                                    null);
                                }
                                    break;

                                default: {
                                    String _exceptionMsg = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData, "message");
                                    // The server's code and message go to the handler as they are,
                                    // and nothing is retried.
                                    completionWithoutDataHandler
                                            .onConferenceOperateCompletion(
                                                    _code,
                                                    new Error(_exceptionMsg));
                                }
                                    break;
                                }
                            } else {
                                // parse request response error
                                Error _error = new Error(
                                        "parse prolong conference duration request response error");
                                Log.d(LOG_TAG,
                                        "parse prolong conference duration http request response error, the response info = "
                                                + responseString
                                                + " and the error info = "
                                                + _error);
                                completionWithoutDataHandler
                                        .onConferenceOperateCompletion(
                                                10100,
                                                _error);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable error) {
                            Log.d(LOG_TAG,
                                    "prolong conference duration http request response error, the error code = "
                                            + statusCode
                                            + ", data = "
                                            + responseString
                                            + " and error info = "
                                            + new Error(error));
                            completionWithoutDataHandler
                                    .onConferenceOperateCompletion(
                                            (0 == statusCode) ? 999
                                                    : statusCode,
                                            new Error(error));
                        }
                    });
        } else { // save the handler as inner error
            this._completionWithoutDataHandler = completionWithoutDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    /**
     * Cancels a booked conference. Its body matches closeConference's, and it even uses the same
     * dmParameters name, so only the action value tells the two requests apart.
     */
    public boolean cancelBookedConference(
            String conferenceId,
            final ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler completionWithoutDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            _result = true;
            // http request entity body construct
            JSONObject _willCancelBookedConfOperateInfo = new JSONObject();
            JSONUtils.setValue2JSONObject(_willCancelBookedConfOperateInfo,
                    "meetingid", conferenceId);
            JSONUtils.setValue2JSONObject(_willCancelBookedConfOperateInfo,
                    "overuser", String.valueOf(this.host.getHostId()));

            Map<String, String> _param = new HashMap<String, String>();
            _param.put("action", "cancelConference");
            _param.put("dmParameters", StringUtils.base64Encode(StringUtils
                    .encrypt(_willCancelBookedConfOperateInfo.toString())));
            // do the cancel booked conference
            // request
            this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                    "IMHttpJsonServlet"), new RequestParams(_param),
                    new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            Log.d(LOG_TAG,
                                    "cancel booked conference http request response successful, the response object = "
                                            + responseString);
                            // do the success operate
                            JSONObject _respJSONData = JSONUtils
                                    .toJSONObject(responseString);
                            if (null != _respJSONData) {
                                Integer _code = JSONUtils
                                        .getIntegerFromJSONObject(
                                                _respJSONData, "code");
                                switch (_code) {
                                case 0: {
                                    // response the cancel booked
                                    // confereince operate of successful
                                    completionWithoutDataHandler
                                            .onConferenceOperateCompletion(0,
                                                    null);
                                }
                                    break;

                                default: {
                                    String _exceptionMsg = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData, "message");
                                    // A non-zero code arrives with the server's message, for
                                    // example when the conference can no longer be cancelled, so
                                    // callers should show the Error text.
                                    completionWithoutDataHandler
                                            .onConferenceOperateCompletion(
                                                    _code,
                                                    new Error(_exceptionMsg));
                                }
                                    break;
                                }
                            } else {
                                // parse request response error
                                Error _error = new Error(
                                        "parse cancel booked conference request response error");
                                Log.d(LOG_TAG,
                                        "parse cancel booked conference http request response error, the response info = "
                                                + responseString
                                                + " and the error info = "
                                                + _error);
                                completionWithoutDataHandler
                                        .onConferenceOperateCompletion(
                                                10100,
                                                _error);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable error) {
                            Log.d(LOG_TAG,
                                    "cancel booked conference http request response error, the error code = "
                                            + statusCode
                                            + ", data = "
                                            + responseString
                                            + " and error info = "
                                            + new Error(error));
                            completionWithoutDataHandler
                                    .onConferenceOperateCompletion(
                                            (0 == statusCode) ? 999
                                                    : statusCode,
                                            new Error(error));
                        }
                    });
        } else { // save the handler as inner error
            this._completionWithoutDataHandler = completionWithoutDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    /**
     * Ends a conference for everyone, with the host id as overuser. The body and parameter name
     * are identical to cancelBookedConference and only the action differs.
     */
    public boolean closeConference(
            String conferenceId,
            final ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler completionWithoutDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            _result = true;
            // http request entity body construct
            JSONObject _willCloseConfOperateInfo = new JSONObject();
            JSONUtils.setValue2JSONObject(_willCloseConfOperateInfo,
                    "meetingid", conferenceId);
            JSONUtils.setValue2JSONObject(_willCloseConfOperateInfo,
                    "overuser", String.valueOf(this.host.getHostId()));

            Map<String, String> _param = new HashMap<String, String>();
            _param.put("action", "closeConference");
            _param.put("dmParameters", StringUtils.base64Encode(StringUtils
                    .encrypt(_willCloseConfOperateInfo.toString())));
            // do the close conference request
            this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                    "IMHttpJsonServlet"), new RequestParams(_param),
                    new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            Log.d(LOG_TAG,
                                    "close conference http request response successful, the response object = "
                                            + responseString);
                            // do the success operate
                            JSONObject _respJSONData = JSONUtils
                                    .toJSONObject(responseString);
                            if (null != _respJSONData) {
                                Integer _code = JSONUtils
                                        .getIntegerFromJSONObject(
                                                _respJSONData, "code");
                                switch (_code) {
                                case 0: {
                                    // response the close
                                    // confereince operate of successful
                                    completionWithoutDataHandler
                                            .onConferenceOperateCompletion(0,
                                                    null);
                                }
                                    break;

                                default: {
                                    String _exceptionMsg = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData, "message");
                                    completionWithoutDataHandler
                                            .onConferenceOperateCompletion(
                                                    _code,
                                                    new Error(_exceptionMsg));
                                }
                                    break;
                                }
                            } else {
                                // parse request response error
                                Error _error = new Error(
                                        "parse close conference request response error");
                                Log.d(LOG_TAG,
                                        "parse close conference http request response error, the response info = "
                                                + responseString
                                                + " and the error info = "
                                                + _error);
                                completionWithoutDataHandler
                                        .onConferenceOperateCompletion(
                                                10100,
                                                _error);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable error) {
                            Log.d(LOG_TAG,
                                    "close conference http request response error, the error code = "
                                            + statusCode
                                            + ", data = "
                                            + responseString
                                            + " and error info = "
                                            + new Error(error));
                            completionWithoutDataHandler
                                    .onConferenceOperateCompletion(
                                            (0 == statusCode) ? 999
                                                    : statusCode,
                                            new Error(error));
                        }
                    });
        } else { // save the handler as inner error
            this._completionWithoutDataHandler = completionWithoutDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    /**
     * Invites the attendees without changing the capacity. The host check happens inside
     * inviteConferenceAttendees, which also gives this method its return value.
     */
    @Deprecated
    public boolean addConferenceAttendees(
            String conferenceId,
            List<ConferenceAttendee> newAttendees,
            final ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithDataHandler completionWithDataHandler) {
        return this.inviteConferenceAttendees(conferenceId, newAttendees,
                completionWithDataHandler);
    }

    /**
     * When capacity is positive, first raises the conference capacity by that amount and invites
     * the attendees only after a code 0 reply. A failed raise is forwarded to the attendee handler
     * with null data and no invitation is sent. A zero or negative capacity just invites. The
     * return value reflects only the first request sent.
     */
    public boolean addConferenceAttendees(
            final String conferenceId,
            final List<ConferenceAttendee> newAttendees,
            int capacity,
            final ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithDataHandler completionWithDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            if (capacity > 0) {
                // increase conference capacity with intelligent
                _result = this
                        .increaseConferenceCapacity(
                                conferenceId,
                                capacity,
                                new ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler() {
                                    @Override
                                    public void onConferenceOperateCompletion(
                                            Integer code, Error error) {
                                        // Runs in the capacity reply callback. The invite's own
                                        // return value is dropped here, so an invalid host at this
                                        // point shows up only as the delayed 10010 through the
                                        // data slot.
                                        if (0 == code) { // increase the
                                                           // conference
                                                           // capacity
                                                           // successful then to
                                                           // invite new
                                                           // conference
                                                           // attendees
                                            ConferenceDriverEngine.this
                                                    .inviteConferenceAttendees(
                                                            conferenceId,
                                                            newAttendees,
                                                            completionWithDataHandler);
                                        } else {
                                            Log.d(LOG_TAG,
                                                    "add conference attendees with intelligent increase the conference capacity error, the conference id = "
                                                            + conferenceId
                                                            + " and the error info = "
                                                            + error);
                                            // The capacity error's code and Error are passed
                                            // through unchanged, so a caller cannot tell whether
                                            // the capacity step or the invite step failed except
                                            // by the message.
                                            completionWithDataHandler
                                                    .onConferenceAttendeeOperateCompletion(
                                                            code, error, null);
                                        }
                                    }
                                });
            } else { // the new conference attendees adding, only invite
                _result = this.inviteConferenceAttendees(conferenceId,
                        newAttendees, completionWithDataHandler);
            }
        } else { // save the handler as inner error
            // An invalid host is reported to the attendee handler through the data slot, with
            // 10010 after 500 ms.
            this._completionWithDataHandler = completionWithDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    /**
     * Removes one attendee, identified by phone number, with the host id as operationuser. Success
     * carries no data.
     */
    public boolean kickoffConferenceAttendee(
            String conferenceId,
            String kickoffAttendeePhone,
            final ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler completionWithoutDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            _result = true;
            // http request entity body construct
            JSONObject _willKickoffConfAttendeeOperateInfo = new JSONObject();
            JSONUtils.setValue2JSONObject(_willKickoffConfAttendeeOperateInfo,
                    "meetingid", conferenceId);
            JSONUtils.setValue2JSONObject(_willKickoffConfAttendeeOperateInfo,
                    "operationuser", String.valueOf(this.host.getHostId()));
            JSONUtils.setValue2JSONObject(_willKickoffConfAttendeeOperateInfo,
                    "userphone", kickoffAttendeePhone);

            Map<String, String> _param = new HashMap<String, String>();
            _param.put("action", "MeetingDeleteMember");
            _param.put(
                    "mdmParameters",
                    StringUtils.base64Encode(StringUtils
                            .encrypt(_willKickoffConfAttendeeOperateInfo
                                    .toString())));
            // do the kickoff the conference attendee
            // request
            this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                    "IMHttpJsonServlet"), new RequestParams(_param),
                    new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            Log.d(LOG_TAG,
                                    "kickoff conference attendee http request response successful, the response object = "
                                            + responseString);
                            // do the success operate
                            JSONObject _respJSONData = JSONUtils
                                    .toJSONObject(responseString);
                            if (null != _respJSONData) {
                                Integer _code = JSONUtils
                                        .getIntegerFromJSONObject(
                                                _respJSONData, "code");
                                switch (_code) {
                                case 0: {
                                    // response the
                                    // kickoff confereince
                                    // attendee operate of
                                    // successful
                                    completionWithoutDataHandler
                                            .onConferenceAttendeeOperateCompletion(
                                                    0, null);
                                }
                                    break;

                                default: {
                                    String _exceptionMsg = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData, "message");
                                    completionWithoutDataHandler
                                            .onConferenceAttendeeOperateCompletion(
                                                    _code,
                                                    new Error(_exceptionMsg));
                                }
                                    break;
                                }
                            } else {
                                // parse request response error
                                Error _error = new Error(
                                        "parse kickoff conference attendee request response error");
                                Log.d(LOG_TAG,
                                        "parse kickoff conference attendee http request response error, the response info = "
                                                + responseString
                                                + " and the error info = "
                                                + _error);
                                completionWithoutDataHandler
                                        .onConferenceAttendeeOperateCompletion(
                                                10100,
                                                _error);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable error) {
                            Log.d(LOG_TAG,
                                    "kickoff conference attendee http request response error, the error code = "
                                            + statusCode
                                            + ", data = "
                                            + responseString
                                            + " and error info = "
                                            + new Error(error));
                            completionWithoutDataHandler
                                    .onConferenceAttendeeOperateCompletion(
                                            (0 == statusCode) ? 999
                                                    : statusCode,
                                            new Error(error));
                        }
                    });
        } else { // save the handler as inner error
            this._completionWithoutDataHandler = completionWithoutDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    /**
     * Asks the server to call one attendee again, identified by phone number, with the host id as
     * operationuser.
     */
    public boolean redialConferenceAttendee(
            String conferenceId,
            String redialAttendeePhone,
            final ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler completionWithoutDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            _result = true;
            // http request entity body construct
            JSONObject _willRedialConfAttendeeOperateInfo = new JSONObject();
            JSONUtils.setValue2JSONObject(_willRedialConfAttendeeOperateInfo,
                    "meetingid", conferenceId);
            JSONUtils.setValue2JSONObject(_willRedialConfAttendeeOperateInfo,
                    "operationuser", String.valueOf(this.host.getHostId()));
            JSONUtils.setValue2JSONObject(_willRedialConfAttendeeOperateInfo,
                    "userphone", redialAttendeePhone);

            Map<String, String> _param = new HashMap<String, String>();
            _param.put("action", "AgainCallUser");
            _param.put(
                    "acuParameters",
                    StringUtils.base64Encode(StringUtils
                            .encrypt(_willRedialConfAttendeeOperateInfo
                                    .toString())));
            // do the redial the conference attendee
            // request
            this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                    "IMHttpJsonServlet"), new RequestParams(_param),
                    new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            Log.d(LOG_TAG,
                                    "redial conference attendee http request response successful, the response object = "
                                            + responseString);
                            // do the success operate
                            JSONObject _respJSONData = JSONUtils
                                    .toJSONObject(responseString);
                            if (null != _respJSONData) {
                                Integer _code = JSONUtils
                                        .getIntegerFromJSONObject(
                                                _respJSONData, "code");
                                switch (_code) {
                                case 0: {
                                    // response the
                                    // redial confereince
                                    // attendee operate of
                                    // successful
                                    completionWithoutDataHandler
                                            .onConferenceAttendeeOperateCompletion(
                                                    0, null);
                                }
                                    break;

                                default: {
                                    String _exceptionMsg = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData, "message");
                                    completionWithoutDataHandler
                                            .onConferenceAttendeeOperateCompletion(
                                                    _code,
                                                    new Error(_exceptionMsg));
                                }
                                    break;
                                }
                            } else {
                                // parse request response error
                                Error _error = new Error(
                                        "parse redial conference attendee request response error");
                                Log.d(LOG_TAG,
                                        "parse redial conference attendee http request response error, the response info = "
                                                + responseString
                                                + " and the error info = "
                                                + _error);
                                completionWithoutDataHandler
                                        .onConferenceAttendeeOperateCompletion(
                                                10100,
                                                _error);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable error) {
                            Log.d(LOG_TAG,
                                    "redial conference attendee http request response error, the error code = "
                                            + statusCode
                                            + ", data = "
                                            + responseString
                                            + " and error info = "
                                            + new Error(error));
                            completionWithoutDataHandler
                                    .onConferenceAttendeeOperateCompletion(
                                            (0 == statusCode) ? 999
                                                    : statusCode,
                                            new Error(error));
                        }
                    });
        } else { // save the handler as inner error
            this._completionWithoutDataHandler = completionWithoutDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    /**
     * Mutes or unmutes one attendee identified by phone number. status is "1" for mute and "0" for
     * unmute.
     */
    public boolean muteConferenceAttendee(
            String conferenceId,
            String muteAttendeePhone,
            boolean isMute,
            final ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler completionWithoutDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            _result = true;
            // http request entity body construct
            JSONObject _muteOrUnmuteConfAttendeeOperateInfo = new JSONObject();
            JSONUtils.setValue2JSONObject(_muteOrUnmuteConfAttendeeOperateInfo,
                    "meetingid", conferenceId);
            JSONUtils.setValue2JSONObject(_muteOrUnmuteConfAttendeeOperateInfo,
                    "operationuser", String.valueOf(this.host.getHostId()));
            JSONUtils.setValue2JSONObject(_muteOrUnmuteConfAttendeeOperateInfo,
                    "userphone", muteAttendeePhone);
            // The boolean goes out as a string digit rather than a JSON boolean, matching the
            // other status fields in this class.
            JSONUtils.setValue2JSONObject(_muteOrUnmuteConfAttendeeOperateInfo,
                    "status", String.valueOf(isMute ? 1 : 0));

            Map<String, String> _param = new HashMap<String, String>();
            _param.put("action", "MeetingStopOrStartSound");
            _param.put(
                    "msossParameters",
                    StringUtils.base64Encode(StringUtils
                            .encrypt(_muteOrUnmuteConfAttendeeOperateInfo
                                    .toString())));
            // do the mute or unmute conference
            // attendee
            // request
            this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                    "IMHttpJsonServlet"), new RequestParams(_param),
                    new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            Log.d(LOG_TAG,
                                    "mute or unmute conference attendee http request response successful, the response object = "
                                            + responseString);
                            // do the success operate
                            JSONObject _respJSONData = JSONUtils
                                    .toJSONObject(responseString);
                            if (null != _respJSONData) {
                                Integer _code = JSONUtils
                                        .getIntegerFromJSONObject(
                                                _respJSONData, "code");
                                switch (_code) {
                                case 0: {
                                    // response the
                                    // mute or unmute confereince
                                    // attendee operate of
                                    // successful
                                    completionWithoutDataHandler
                                            .onConferenceAttendeeOperateCompletion(
                                                    0, null);
                                }
                                    break;

                                default: {
                                    String _exceptionMsg = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData, "message");
                                    completionWithoutDataHandler
                                            .onConferenceAttendeeOperateCompletion(
                                                    _code,
                                                    new Error(_exceptionMsg));
                                }
                                    break;
                                }
                            } else {
                                // parse request response error
                                Error _error = new Error(
                                        "parse mute or unmute conference attendee request response error");
                                Log.d(LOG_TAG,
                                        "parse mute or unmute conference attendee http request response error, the response info = "
                                                + responseString
                                                + " and the error info = "
                                                + _error);
                                completionWithoutDataHandler
                                        .onConferenceAttendeeOperateCompletion(
                                                10100,
                                                _error);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable error) {
                            Log.d(LOG_TAG,
                                    "mute or unmute conference attendee http request response error, the error code = "
                                            + statusCode
                                            + ", data = "
                                            + responseString
                                            + " and error info = "
                                            + new Error(error));
                            completionWithoutDataHandler
                                    .onConferenceAttendeeOperateCompletion(
                                            (0 == statusCode) ? 999
                                                    : statusCode,
                                            new Error(error));
                        }
                    });
        } else { // save the handler as inner error
            this._completionWithoutDataHandler = completionWithoutDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    /**
     * Like muteConferenceAttendee but without a userphone field, so the request names only the
     * conference and the host. status is "1" for mute and "0" for unmute.
     */
    public boolean muteConferenceAllAttendees(
            String conferenceId,
            boolean isMute,
            final ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler completionWithoutDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            _result = true;
            // http request entity body construct
            JSONObject _muteOrUnmuteConfAllAttendeesOperateInfo = new JSONObject();
            JSONUtils.setValue2JSONObject(
                    _muteOrUnmuteConfAllAttendeesOperateInfo, "meetingid",
                    conferenceId);
            JSONUtils.setValue2JSONObject(
                    _muteOrUnmuteConfAllAttendeesOperateInfo, "operationuser",
                    String.valueOf(this.host.getHostId()));
            JSONUtils.setValue2JSONObject(
                    _muteOrUnmuteConfAllAttendeesOperateInfo, "status",
                    String.valueOf(isMute ? 1 : 0));

            Map<String, String> _param = new HashMap<String, String>();
            _param.put("action", "muteOrUnmuteConferenceAllAttendees");
            _param.put(
                    "moucaParameters",
                    StringUtils.base64Encode(StringUtils
                            .encrypt(_muteOrUnmuteConfAllAttendeesOperateInfo
                                    .toString())));
            // do the mute or unmute conference
            // all attendees
            // request
            this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                    "IMHttpJsonServlet"), new RequestParams(_param),
                    new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            Log.d(LOG_TAG,
                                    "mute or unmute conference all attendees http request response successful, the response object = "
                                            + responseString);
                            // do the success operate
                            JSONObject _respJSONData = JSONUtils
                                    .toJSONObject(responseString);
                            if (null != _respJSONData) {
                                Integer _code = JSONUtils
                                        .getIntegerFromJSONObject(
                                                _respJSONData, "code");
                                switch (_code) {
                                case 0: {
                                    // response the
                                    // mute or unmute confereince
                                    // all attendees operate of
                                    // successful
                                    completionWithoutDataHandler
                                            .onConferenceAttendeeOperateCompletion(
                                                    0, null);
                                }
                                    break;

                                default: {
                                    String _exceptionMsg = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData, "message");
                                    completionWithoutDataHandler
                                            .onConferenceAttendeeOperateCompletion(
                                                    _code,
                                                    new Error(_exceptionMsg));
                                }
                                    break;
                                }
                            } else {
                                // parse request response error
                                Error _error = new Error(
                                        "parse mute or unmute conference all attendees request response error");
                                Log.d(LOG_TAG,
                                        "parse mute or unmute conference all attendees http request response error, the response info = "
                                                + responseString
                                                + " and the error info = "
                                                + _error);
                                completionWithoutDataHandler
                                        .onConferenceAttendeeOperateCompletion(
                                                10100,
                                                _error);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable error) {
                            Log.d(LOG_TAG,
                                    "mute or unmute conference all attendees http request response error, the error code = "
                                            + statusCode
                                            + ", data = "
                                            + responseString
                                            + " and error info = "
                                            + new Error(error));
                            completionWithoutDataHandler
                                    .onConferenceAttendeeOperateCompletion(
                                            (0 == statusCode) ? 999
                                                    : statusCode,
                                            new Error(error));
                        }
                    });
        } else { // save the handler as inner error
            this._completionWithoutDataHandler = completionWithoutDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    /**
     * Grants or removes the controller role for one attendee identified by phone number. status is
     * "1" to grant the role and "0" to remove it.
     */
    public boolean setConferenceAttendeeRole(
            String conferenceId,
            String attendeePhone,
            boolean isController,
            final ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithoutDataHandler completionWithoutDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            _result = true;
            // http request entity body construct
            JSONObject _setConfAttendeeRoleOperateInfo = new JSONObject();
            JSONUtils.setValue2JSONObject(_setConfAttendeeRoleOperateInfo,
                    "meetingid", conferenceId);
            JSONUtils.setValue2JSONObject(_setConfAttendeeRoleOperateInfo,
                    "operationuser", String.valueOf(this.host.getHostId()));
            JSONUtils.setValue2JSONObject(_setConfAttendeeRoleOperateInfo,
                    "userphone", attendeePhone);
            JSONUtils
                    .setValue2JSONObject(_setConfAttendeeRoleOperateInfo,
                            "status",
                            String.valueOf(isController ? 1 : 0));

            Map<String, String> _param = new HashMap<String, String>();
            _param.put("action", "MeetingSetupControlUser");
            _param.put(
                    "mscuParameters",
                    StringUtils.base64Encode(StringUtils
                            .encrypt(_setConfAttendeeRoleOperateInfo
                                    .toString())));
            // do the set the conference attendee role
            // request
            this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                    "IMHttpJsonServlet"), new RequestParams(_param),
                    new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            Log.d(LOG_TAG,
                                    "set conference attendee role http request response successful, the response object = "
                                            + responseString);
                            // do the success operate
                            JSONObject _respJSONData = JSONUtils
                                    .toJSONObject(responseString);
                            if (null != _respJSONData) {
                                Integer _code = JSONUtils
                                        .getIntegerFromJSONObject(
                                                _respJSONData, "code");
                                switch (_code) {
                                case 0: {
                                    // response the set
                                    // conference
                                    // attendee role
                                    // operate of
                                    // successful
                                    completionWithoutDataHandler
                                            .onConferenceAttendeeOperateCompletion(
                                                    0, null);
                                }
                                    break;

                                default: {
                                    String _exceptionMsg = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData, "message");
                                    completionWithoutDataHandler
                                            .onConferenceAttendeeOperateCompletion(
                                                    _code,
                                                    new Error(_exceptionMsg));
                                }
                                    break;
                                }
                            } else {
                                // parse request response error
                                Error _error = new Error(
                                        "parse set conference attendee role request response error");
                                Log.d(LOG_TAG,
                                        "parse set conference attendee role http request response error, the response info = "
                                                + responseString
                                                + " and the error info = "
                                                + _error);
                                completionWithoutDataHandler
                                        .onConferenceAttendeeOperateCompletion(
                                                10100,
                                                _error);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable error) {
                            Log.d(LOG_TAG,
                                    "set conference attendee role http request response error, the error code = "
                                            + statusCode
                                            + ", data = "
                                            + responseString
                                            + " and error info = "
                                            + new Error(error));
                            completionWithoutDataHandler
                                    .onConferenceAttendeeOperateCompletion(
                                            (0 == statusCode) ? 999
                                                    : statusCode,
                                            new Error(error));
                        }
                    });
        } else { // save the handler as inner error
            this._completionWithoutDataHandler = completionWithoutDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    public boolean exitConference(
            String conferenceId,
            final ConferenceCompletionHandler.ConferenceCompletionWithoutDataHandler completionWithoutDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            _result = true;
        } else { // save the handler as inner error
            this._completionWithoutDataHandler = completionWithoutDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }

    // PRIVATE METHODS ******************************************************************************************************************************************************************************************************

    private String genHttpRequestUrl(String module, String api) {
        // Joins host, port and api path with ":" and "/", then appends the optional module and api
        // segments, each after a slash. Every caller passes a null module. With the default fields
        // and api IMHttpJsonServlet, the result is the default host followed by
        // :9090/cloudcompany/IMHttpJsonServlet.
        StringBuilder _httpRequestUrl = new StringBuilder(
                new StringBuilder(this._ccsHost).append(":")
                        .append(this._ccsPort).append("/")
                        .append(this._ccsApiPath).toString());
        if (null != module)
            _httpRequestUrl.append("/" + module);
        if (null != api)
            _httpRequestUrl.append("/" + api);
        return _httpRequestUrl.toString();
    }

    /**
     * Reports an early failure to whichever slot holds a handler, 500 ms later on the calling
     * thread's Looper, which new Handler() requires to exist. The data slot is checked first. The
     * slot is read when the runnable runs, not when the error is fired, so a handler stored in the
     * meantime receives this code.
     */
    private void fireInnerError(final int code, final Error error) {
        // call the registered completion handler delayed by half a second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If both slots are filled, only the data handler is called on this run, and the
                // other slot waits for a later run.
                if (null != ConferenceDriverEngine.this._completionWithDataHandler) {
                    ConferenceDriverEngine.this._completionWithDataHandler
                            .onOperateCompletion(code, error, null);
                    // Cleared right after the call so that the same handler is never called twice
                    // by queued runnables.
                    ConferenceDriverEngine.this._completionWithDataHandler = null;
                } else if (null != ConferenceDriverEngine.this._completionWithoutDataHandler) {
                    ConferenceDriverEngine.this._completionWithoutDataHandler
                            .onOperateCompletion(code, error);
                    ConferenceDriverEngine.this._completionWithoutDataHandler = null;
                }
            }
        }, 500);
    }

    /**
     * Sends the invitation for attendees of an existing conference under joinuser. Each attendee
     * object passed in gets the conference id set; a null list throws, an empty one sends an empty
     * joinuser array. On success the caller gets code 0 and the invitation text as inviteSMS.
     */
    private boolean inviteConferenceAttendees(
            String conferenceId,
            List<ConferenceAttendee> newAttendees,
            final ConferenceAttendeeCompletionHandler.ConferenceAttendeeCompletionWithDataHandler completionWithDataHandler) {
        boolean _result = false;
        if (null != this.host && this.host.validate()) {
            _result = true;
            // newAttendees must not be null, because it is iterated. Each attendee gets the
            // conference id before being serialized into the joinuser array.
            JSONArray _conferenceNewAddedAttendees = new JSONArray();
            // prepare the new added conference attendees
            for (ConferenceAttendee _attendee : newAttendees) {
                ConferenceAttendeeUtils.setConferenceId(_attendee,
                        conferenceId);
                _conferenceNewAddedAttendees.put(_attendee.JSONObject());
            }

            // http request entity body construct
            JSONObject _addOpenedConfAttendeesOperateInfo = new JSONObject();
            JSONUtils.setValue2JSONObject(_addOpenedConfAttendeesOperateInfo,
                    "meetingid", conferenceId);
            JSONUtils.setValue2JSONObject(_addOpenedConfAttendeesOperateInfo,
                    "operationuser", String.valueOf(this.host.getHostId()));
            JSONUtils.setValue2JSONObject(_addOpenedConfAttendeesOperateInfo,
                    "joinuser", _conferenceNewAddedAttendees);

            Map<String, String> _param = new HashMap<String, String>();
            _param.put("action", "MeetingJoinMember");
            _param.put(
                    "mjmParameters",
                    StringUtils.base64Encode(StringUtils
                            .encrypt(_addOpenedConfAttendeesOperateInfo
                                    .toString())));
            // do the add opened conference
            // attendees
            // request
            this._asyncHttpClient.post(this.genHttpRequestUrl(null,
                    "IMHttpJsonServlet"), new RequestParams(_param),
                    new TextHttpResponseHandler("UTF-8") {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                String responseString) {
                            Log.d(LOG_TAG,
                                    "add conference attendees http request response successful, the response object = "
                                            + responseString);
                            // do the success operate
                            JSONObject _respJSONData = JSONUtils
                                    .toJSONObject(responseString);
                            if (null != _respJSONData) {
                                Integer _code = JSONUtils
                                        .getIntegerFromJSONObject(
                                                _respJSONData, "code");
                                switch (_code) {
                                case 0: {
                                    JSONObject _addConferenceNewAttendeesRespData = new JSONObject();
                                    // meetingTemplate from the reply is renamed inviteSMS, the key
                                    // that createConference also uses for its invitation text.
                                    JSONUtils
                                            .setValue2JSONObject(
                                                    _addConferenceNewAttendeesRespData,
                                                    "inviteSMS",
                                                    JSONUtils.getStringFromJSONObject(
                                                            _respJSONData,
                                                            "meetingTemplate"));
                                    // response the add
                                    // conference new
                                    // attendee result
                                    completionWithDataHandler
                                            .onConferenceAttendeeOperateCompletion(
                                                    0, null,
                                                    _addConferenceNewAttendeesRespData
                                                            .toString());
                                }
                                    break;

                                default: {
                                    String _exceptionMsg = JSONUtils
                                            .getStringFromJSONObject(
                                                    _respJSONData, "message");
                                    // A non-zero code carries the server's message and null data,
                                    // which addConferenceAttendees passes on unchanged.
                                    completionWithDataHandler
                                            .onConferenceAttendeeOperateCompletion(
                                                    _code,
                                                    new Error(_exceptionMsg),
                                                    null);
                                }
                                    break;
                                }
                            } else {
                                // parse request response error
                                Error _error = new Error(
                                        "parse add conference attendees request response error");
                                Log.d(LOG_TAG,
                                        "parse add conference attendees http request response error, the response info = "
                                                + responseString
                                                + " and the error info = "
                                                + _error);
                                completionWithDataHandler
                                        .onConferenceAttendeeOperateCompletion(
                                                10100,
                                                _error, null);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                String responseString, Throwable error) {
                            Log.d(LOG_TAG,
                                    "add conference attendees http request response error, the error code = "
                                            + statusCode
                                            + ", data = "
                                            + responseString
                                            + " and error info = "
                                            + new Error(error));
                            // Uses the same mapping of status 0 to 999 as every other failure
                            // callback in this class.
                            completionWithDataHandler
                                    .onConferenceAttendeeOperateCompletion(
                                            (0 == statusCode) ? 999
                                                    : statusCode,
                                            new Error(error), null);
                        }
                    });
        } else { // save the handler as inner error
            // This check also runs when addConferenceAttendees calls in from its capacity reply,
            // so the host is checked again at that moment.
            this._completionWithDataHandler = completionWithDataHandler;
            this.fireInnerError(10010,
                    new Error("the conference host = " + host + " error"));
        }
        return _result;
    }
}
