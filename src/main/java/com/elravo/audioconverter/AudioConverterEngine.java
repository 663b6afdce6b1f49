package com.elravo.audioconverter;

import java.io.File;

import com.elravo.audioconverter.AudioConverterHandler.IAudioConverterDataHandler;
import com.elravo.audioconverter.AudioConverterHandler.IAudioConverterPathHandler;

/**
 * This class provide audio converter function, currently support only amr 
 * and wav format.
 */
public class AudioConverterEngine {
	
	/**
	 * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
	 * built instance.
	 */
	private volatile static AudioConverterEngine _singletonInstance;
	/**
	 * Never reassigned in this class, so audioConvert reports success only for AMR input.
	 */
	private AudioContainerType targetAudioType=AudioContainerType.AUDIO_AMR;
	
	private AudioConverterEngine() {
		
	}
	
	/**
	 * Return this AudioConverter engine's singleton instance.
	 */
	public static AudioConverterEngine getInstance() {
		// The unlocked check skips the lock once the instance exists. The second check inside the
		// lock stops two threads that both saw null from creating two instances.
		if (_singletonInstance == null) {
			synchronized (AudioConverterEngine.class) {
				if (_singletonInstance == null) {
					_singletonInstance = new AudioConverterEngine();
				}
			}
		}
		return _singletonInstance;
	}
	
	/**
	 * This method only supports the same type converting.
	 * 
	 * @param inputAudioData, the audio data that need to be converting 
	 * @param originAudioType, the original audio format type
	 * @param audioConvertListener, the audio convert listener interface
	 */
	public void audioConvert(File inputAudioData, AudioContainerType originAudioType, IAudioConverterDataHandler audioConvertListener) {
		
		Integer completionCode;
		Error error;
		File outputAudioData;
		
		// origin audio data check
		if(inputAudioData != null) {
			// Enum constants compare by identity. On a match nothing is converted: the listener,
			// which must be non-null, gets code 0, a null error and the same File it passed in.
			if(targetAudioType == originAudioType) {
				completionCode = Integer.valueOf(0);
				error = null;
				outputAudioData = inputAudioData;
				// same audio format then return the origin audio data directly
				audioConvertListener.onAudioConvertCompletion(completionCode, error, outputAudioData);
			}
			
		} else {
			// 10100 has the same value as ConferenceDriverError.CD_BUSINESS_PARSECCSRESP_ERROR.
			completionCode = Integer.valueOf(10100);
			error = new Error("File convert failed");
			outputAudioData = null;
			audioConvertListener.onAudioConvertCompletion(completionCode, error, outputAudioData);
		}
		
		
	}

	/**
	 * This method only supports the same type converting.
	 * 
	 * @param inputAudioFilePath, the audio file holding path that need to be converting 
	 * @param originAudioType, the original audio format type
	 * @param audioConvertListener, the audio convert listener interface
	 */
	public void audioConvert(String inputAudioFilePath, AudioContainerType originAudioType, IAudioConverterPathHandler audioConvertListener) {
		
		Integer completionCode;
		Error error;
		String outputAudioFilePath;
		
		// origin audio data check
		if(inputAudioFilePath != null) {
			// Same rule as the File overload: on a match the input path is passed back unchanged
			// with code 0.
			if(targetAudioType == originAudioType) {
				completionCode = Integer.valueOf(0);
				error = null;
				outputAudioFilePath = inputAudioFilePath;
				// same audio format then return the origin audio data directly
				audioConvertListener.onAudioConvertCompletion(completionCode, error, outputAudioFilePath);
			}
			
		} else {
			// A null path gives code 10100, an Error and a null output path.
			completionCode = Integer.valueOf(10100);
			error = new Error("File path is nil");
			outputAudioFilePath = null;
			audioConvertListener.onAudioConvertCompletion(completionCode, error, outputAudioFilePath);
		}
		
		
	}	
	
	/**
	 * This method does converting from wav to amr format only. The wav format data(.wav suffix) is aslo known as
	 * pcm format.
	 */
	public void convertWav2Amr(File wavData, IAudioConverterDataHandler audioConvertListener) {
		
	}
	
	/**
	 * This method does converting from amr to wav format only. The wav format data(.wav suffix) is aslo known as
	 * pcm format.
	 */	
	public void convertAmr2Wav(String amrFilepath, IAudioConverterPathHandler audioConvertListener) {
		
		
	}
	
}
