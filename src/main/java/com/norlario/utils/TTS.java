/*
 * Speech-synthesis contract: callback, init, speak text, stop, query playback, destroy.
 */
package com.norlario.utils;

/**
 * 语音合成的接口类
 */
public interface TTS {

    void setCallback(ICallBack callback);

    void init();

    void destroy();

    void playText(String text);

    void stopSpeak();

    boolean isPlaying();

}
