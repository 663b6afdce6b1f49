package com.elravo.audioconverter;

import java.io.File;

/**
 * This class contains two audio convert interfaces.
 */
public class AudioConverterHandler {
	
	/**
	 * This interface is responsible for receiving the audio data convert events.
	 */
	public interface IAudioConverterDataHandler {
		
		/**
		 * From AudioConverterEngine, code 0 comes with a null error and the input file itself. A
		 * null input gives 10100, an Error and a null file.
		 */
		public void onAudioConvertCompletion(Integer completionCode, Error error, File outputAudioData);
		
	}
	
	/**
	 * This interface is responsible for receiving the audio file path convert events.
	 */
	public interface IAudioConverterPathHandler {
		
		/**
		 * The audio file holding path handler interface.
		 * 
		 * @param completionCode, the file convert completion code
		 * @param error, the error information
		 * @param outputAudioFilePath, the format converted audio data file holding path, finally the file should exist
		 * in the local file system.
		 */
		public void onAudioConvertCompletion(Integer completionCode, Error error, String outputAudioFilePath);
		
	}
	
}
