/*
 * Maps each supported audio container to an integer code and a lower-case suffix name, and
 * resolves either form back to a constant. Both lookups log an error and fall back to AUDIO_AMR on
 * null or unknown input instead of throwing, so callers always get a non-null constant.
 */
package com.elravo.audioconverter;

import android.util.Log;

public enum AudioContainerType {

	AUDIO_AMR(0), 
	AUDIO_WAV(1);

    private Integer typeValue;
    private String typeName;

    /**
     * The name is derived from the code: 0 gives "amr" and 1 gives "wav". A new constant needs its
     * own branch here, because getType(String) calls equalsIgnoreCase on the name of each constant
     * it checks.
     */
    private AudioContainerType(Integer typeValue) {
            this.typeValue = typeValue;
            if(typeValue.intValue() == 0) {
                    typeName = "amr";
            } else if(1 == typeValue.intValue()) {
                    typeName = "wav";
            }
    }

    public Integer getValue() {
            return typeValue;
    }

    /**
     * Matching ignores case, so "WAV" or "Wav" yields AUDIO_WAV, while "mp3" logs and yields
     * AUDIO_AMR.
     */
    public static final AudioContainerType getType(String typeName) {
            AudioContainerType _type = AudioContainerType.AUDIO_AMR;

            if(typeName != null) {
                    if(AudioContainerType.AUDIO_AMR.typeName.equalsIgnoreCase(typeName)) {
                            _type = AudioContainerType.AUDIO_AMR;
                    } else if(AudioContainerType.AUDIO_WAV.typeName.equalsIgnoreCase(typeName)) {
                            _type = AudioContainerType.AUDIO_WAV;
                    } else {
                            Log.e(LOG_TAG, "Unrecognized audio file suffix = " + typeName
                                            + " then use the default amr audio");
                    }

            } else {
                    Log.e(LOG_TAG, "Can't init audio container type with name = " + typeName
                                    + " then use the default amr audio");
            }

            return _type;
    }

    /**
     * Compares by intValue, so equal codes match even when held in distinct Integer objects;
     * getType(1) yields AUDIO_WAV, while getType(7) logs and yields AUDIO_AMR.
     */
    public static final AudioContainerType getType(Integer typeValue) {
            AudioContainerType _type = AudioContainerType.AUDIO_AMR;

            if(typeValue != null) {
                    if(AudioContainerType.AUDIO_AMR.typeValue.intValue() == typeValue.intValue()) {
                            _type = AudioContainerType.AUDIO_AMR;
                    } else if(AudioContainerType.AUDIO_WAV.typeValue.intValue() == typeValue.intValue()) {
                            _type = AudioContainerType.AUDIO_WAV;
                    } else {
                            Log.e(LOG_TAG, "Unrecognized audio container type value = " + typeValue
                                            + " then use the default amr audio");
                    }

            } else {
                    Log.e(LOG_TAG, "Can't init audio container type with value = " + typeValue
                                    + " then use the default amr audio");
            }

            return _type;
    }

    private static final String LOG_TAG = AudioContainerType.class.getCanonicalName();
}
